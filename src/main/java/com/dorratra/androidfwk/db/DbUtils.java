/*
 * Maps entity classes to SQLite tables and runs inserts, updates, deletes and queries on them.
 * create returns one shared DbUtils per absolute database path and rechecks the connection and
 * version on every call. Each operation first goes through table(), which builds the TableInfo and
 * issues CREATE TABLE once per table per open connection. Writes turn entities into ContentValues
 * via TableInfo, reads turn cursor rows back into entities via TableInfo.fromCursor, and
 * Selector/WhereBuilder supply the query text and its bound string arguments. Public methods
 * synchronize on the instance, so calls from several threads on one database run one at a time.
 */
package com.dorratra.androidfwk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorratra.androidfwk.db.sqlite.Selector;
import com.dorratra.androidfwk.db.table.ColumnInfo;
import com.dorratra.androidfwk.db.table.TableInfo;
import com.dorratra.androidfwk.exception.DbException;
import com.dorratra.androidfwk.utils.system.DLLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基于Android SQLite的简单ORM：按实体类（注解见 db.annotation）建表、增删改查。
 * 同一数据库文件共用一个实例；表在第一次使用时创建；所有值都作为SQL参数绑定。
 */
public class DbUtils {

	private static final String TAG = "DbUtils";

	/** 默认数据库名（create(Context)） */
	public static final String DEFAULT_DB_NAME = "dl_default.db";

	/**
	 * One instance per absolute file path, so two create calls naming the same file share the
	 * connection and the createdTables cache.
	 */
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	/**
	 * 数据库版本变化时的回调；没有回调时删除所有表
	 */
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final File dbFile;
	private SQLiteDatabase database;
	/**
	 * Tables already created on the current connection. It is cleared whenever a new connection is
	 * opened or tables are dropped, so the next use re-issues CREATE TABLE IF NOT EXISTS.
	 */
	private final Set<String> createdTables = new HashSet<String>();
	private boolean debug = false;
	/**
	 * Off by default. saveOrUpdateAll then commits each entity on its own, so a failure part way
	 * leaves the earlier rows saved.
	 */
	private boolean allowTransaction = false;

	private DbUtils(File dbFile) {
		this.dbFile = dbFile;
	}

	/**
	 * 应用数据库目录下的默认数据库
	 */
	public static DbUtils create(Context context) {
		return create(context, context.getApplicationContext().getDatabasePath(DEFAULT_DB_NAME).getParent(),
				DEFAULT_DB_NAME, 1, null);
	}

	/**
	 * 打开（必要时创建）dbDir下的dbName；版本与文件中的不同时调用listener
	 */
	public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
			DbUpgradeListener listener) {
		File dir = new File(dbDir);
		// The final exists() covers another thread or process creating the directory between the
		// first check and mkdirs.
		if (!dir.exists() && !dir.mkdirs() && !dir.exists()) {
			throw new DbException("cannot create directory " + dbDir);
		}
		File file = new File(dir, dbName);
		DbUtils db;
		synchronized (INSTANCES) {
			db = INSTANCES.get(file.getAbsolutePath());
			if (db == null) {
				db = new DbUtils(file);
				INSTANCES.put(file.getAbsolutePath(), db);
			}
		}
		// Runs outside the INSTANCES lock; open is synchronized on the instance, so a version
		// change is applied by one caller at a time.
		db.open(dbVersion, listener);
		return db;
	}

	private synchronized void open(int version, DbUpgradeListener listener) {
		// Opens a new connection when none exists, when it was closed, or when the file has been
		// deleted under an open one.
		if (database == null || !database.isOpen() || !dbFile.exists()) {
			if (database != null && database.isOpen()) {
				database.close();
			}
			try {
				database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			} catch (RuntimeException e) {
				throw new DbException("cannot open " + dbFile, e);
			}
			// A new connection may point at a fresh file, so the per-table creation cache can no
			// longer be relied on.
			createdTables.clear();
		}
		int oldVersion = database.getVersion();
		if (oldVersion != version) {
			// SQLite reports version 0 for a newly created file, so a new database is just stamped
			// with the version. Only an existing file with a different version is upgraded or
			// wiped.
			if (oldVersion != 0) {
				if (listener != null) {
					listener.onUpgrade(this, oldVersion, version);
				} else {
					// Without a listener every user table is dropped; table() recreates each one
					// empty on its next use.
					dropAllTables();
				}
			}
			database.setVersion(version);
		}
	}

	/**
	 * 关闭数据库；下次create时重新打开
	 */
	public synchronized void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	private void debugSql(String sql, Object args) {
		if (debug) {
			DLLog.d(TAG, sql + (args == null ? "" : " " + args));
		}
	}

	// ------------------------------------------------------------ 表

	private synchronized TableInfo table(Class<?> entityType) {
		// Creates the table lazily on first use on this connection; CREATE TABLE IF NOT EXISTS
		// does nothing if the file already has the table.
		TableInfo info = TableInfo.get(entityType);
		if (!createdTables.contains(info.getTableName())) {
			String sql = info.getCreateTableSql();
			debugSql(sql, null);
			try {
				database.execSQL(sql);
			} catch (RuntimeException e) {
				throw new DbException(sql, e);
			}
			// Recorded only after execSQL succeeds, so a failed create is attempted again on the
			// next call.
			createdTables.add(info.getTableName());
		}
		return info;
	}

	public synchronized void dropTable(Class<?> entityType) {
		TableInfo info = TableInfo.get(entityType);
		String sql = "DROP TABLE IF EXISTS \"" + info.getTableName() + "\"";
		debugSql(sql, null);
		database.execSQL(sql);
		// Forgetting the table makes the next operation on this entity recreate it.
		createdTables.remove(info.getTableName());
	}

	private void dropAllTables() {
		// Skips SQLite's internal tables, whose names start with sqlite_ (such as sqlite_sequence
		// used by AUTOINCREMENT), because SQLite reserves them.
		Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?",
				new String[]{"table", "sqlite_%"});
		List<String> names = new ArrayList<String>();
		try {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		// Names are collected and the cursor closed before dropping, so no query is open while the
		// schema changes.
		for (String name : names) {
			database.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
		}
		createdTables.clear();
	}

	// ------------------------------------------------------------ 增改删

	/**
	 * 插入；自增主键未赋值时由数据库分配并写回实体。主键已存在时抛出DbException
	 */
	public synchronized void save(Object entity) {
		TableInfo info = table(entity.getClass());
		// True only for an int/long key that is null or not positive. Such entities are inserted
		// without the key column so SQLite assigns one.
		boolean autoId = info.hasUnassignedId(entity);
		ContentValues cv = info.toContentValues(entity, !autoId);
		debugSql("INSERT INTO " + info.getTableName(), cv);
		long rowId;
		try {
			// insertOrThrow raises constraint failures, such as a duplicate primary key, as
			// exceptions instead of returning a -1 row id.
			rowId = database.insertOrThrow("\"" + info.getTableName() + "\"", null, cv);
		} catch (RuntimeException e) {
			throw new DbException("save failed: " + info.getTableName(), e);
		}
		if (autoId) {
			// For an INTEGER PRIMARY KEY the row id is the key. For example, an entity with id 0
			// inserted into a never-used table gets id 1 written back.
			info.setAutoId(entity, rowId);
		}
	}

	/**
	 * 主键已存在则更新全部列，否则插入
	 */
	public synchronized void saveOrUpdate(Object entity) {
		TableInfo info = table(entity.getClass());
		// An unassigned auto key always means insert; otherwise one SELECT on the key decides. For
		// example, a String id "a" not yet stored is inserted, and a second call with the same id
		// updates.
		if (info.hasUnassignedId(entity) || !exists(info, info.getId().getFieldValue(entity))) {
			save(entity);
		} else {
			update(entity);
		}
	}

	public synchronized void saveOrUpdateAll(List<?> entities) {
		runInTransaction(entities);
	}

	/**
	 * Entities are handled by saveOrUpdate in list order. With allowTransaction, an exception
	 * skips setTransactionSuccessful, so endTransaction rolls back every row of the batch.
	 */
	private void runInTransaction(List<?> entities) {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			for (Object entity : entities) {
				saveOrUpdate(entity);
			}
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	/**
	 * 按主键更新；columnNames为空时更新全部非主键列，否则只更新列出的列
	 */
	public synchronized void update(Object entity, String... columnNames) {
		TableInfo info = table(entity.getClass());
		Object id = info.getId().getFieldValue(entity);
		if (id == null) {
			throw new DbException("update: id is null");
		}
		// withId false keeps the key out of SET; column names that match no non-key column are
		// ignored.
		ContentValues cv = info.toContentValues(entity, false, columnNames);
		// Nothing is left to set, for example when only unknown column names were passed, so no
		// UPDATE is issued.
		if (cv.size() == 0) {
			return;
		}
		String where = "\"" + info.getId().getName() + "\" = ?";
		// The key is bound as text through toSqlArg; for example, a long 42 becomes "42".
		String[] args = {ColumnInfo.toSqlArg(id)};
		debugSql("UPDATE " + info.getTableName() + " SET " + cv + " WHERE " + where, id);
		try {
			database.update("\"" + info.getTableName() + "\"", cv, where, args);
		} catch (RuntimeException e) {
			throw new DbException("update failed: " + info.getTableName(), e);
		}
	}

	public synchronized void delete(Object entity) {
		// Only reads the key here; deleteById goes through table() itself.
		TableInfo info = TableInfo.get(entity.getClass());
		deleteById(entity.getClass(), info.getId().getFieldValue(entity));
	}

	public synchronized void deleteById(Class<?> entityType, Object idValue) {
		TableInfo info = table(entityType);
		// A null key deletes nothing, although the table has already been created by table().
		if (idValue == null) {
			return;
		}
		String where = "\"" + info.getId().getName() + "\" = ?";
		debugSql("DELETE FROM " + info.getTableName() + " WHERE " + where, idValue);
		database.delete("\"" + info.getTableName() + "\"", where, new String[]{ColumnInfo.toSqlArg(idValue)});
	}

	// ------------------------------------------------------------ 查询

	private boolean exists(TableInfo info, Object idValue) {
		// A null key can never match a row.
		if (idValue == null) {
			return false;
		}
		Cursor c = database.rawQuery("SELECT 1 FROM \"" + info.getTableName() + "\" WHERE \""
				+ info.getId().getName() + "\" = ? LIMIT 1", new String[]{ColumnInfo.toSqlArg(idValue)});
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * 按主键查询，没有时返回null
	 */
	public synchronized <T> T findById(Class<T> entityType, Object idValue) {
		TableInfo info = table(entityType);
		if (idValue == null) {
			return null;
		}
		List<T> list = query(info, "SELECT * FROM \"" + info.getTableName() + "\" WHERE \""
				+ info.getId().getName() + "\" = ? LIMIT 1", new String[]{ColumnInfo.toSqlArg(idValue)});
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 第一条符合条件的记录，没有时返回null
	 */
	public synchronized <T> T findFirst(Selector selector) {
		TableInfo info = table(selector.getEntityType());
		// limit(1) is set on the caller's Selector, so SQLite returns at most one row.
		List<T> list = query(info, selector.limit(1).toString(), selector.getArgs());
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 全部符合条件的记录（没有时为空列表）
	 */
	public synchronized <T> List<T> findAll(Selector selector) {
		TableInfo info = table(selector.getEntityType());
		return query(info, selector.toString(), selector.getArgs());
	}

	public synchronized <T> List<T> findAll(Class<T> entityType) {
		return findAll(Selector.from(entityType));
	}

	/**
	 * Shared by all finders: runs the SQL with its bound arguments and builds one entity per row.
	 * The cursor is closed even if fromCursor throws.
	 */
	private <T> List<T> query(TableInfo info, String sql, String[] args) {
		debugSql(sql, java.util.Arrays.toString(args));
		List<T> result = new ArrayList<T>();
		Cursor c;
		try {
			c = database.rawQuery(sql, args);
		} catch (RuntimeException e) {
			throw new DbException(sql, e);
		}
		try {
			while (c.moveToNext()) {
				result.add(info.<T>fromCursor(c));
			}
		} finally {
			c.close();
		}
		return result;
	}
}
