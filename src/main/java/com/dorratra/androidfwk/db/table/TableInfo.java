/*
 * Derives and caches, per entity class, the table name, the primary key column and the other
 * columns. It reflects over the class and its superclasses to do this. DbUtils uses it to create
 * the table, to turn an entity into ContentValues for insert and update, to decide whether the key
 * still needs assigning, and to rebuild entities from cursor rows. Each instance is built once and
 * then only read, and its column map is unmodifiable.
 */
package com.dorratra.androidfwk.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorratra.androidfwk.db.annotation.Column;
import com.dorratra.androidfwk.db.annotation.Id;
import com.dorratra.androidfwk.db.annotation.Table;
import com.dorratra.androidfwk.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 实体类的表结构：表名、主键、各列。
 * 列为实体及其父类中非static、非transient、类型可保存的字段（@Column给出列名）。
 */
public class TableInfo {

	/**
	 * Holds one TableInfo per class for the life of the process; get is synchronized, so
	 * concurrent first uses build only one.
	 */
	private static final Map<Class<?>, TableInfo> CACHE = new HashMap<Class<?>, TableInfo>();

	private final Class<?> entityType;
	private final String tableName;
	private final ColumnInfo id;
	/** 除主键外的列，列名 -> 列 */
	private final Map<String, ColumnInfo> columns;

	public static synchronized TableInfo get(Class<?> entityType) {
		TableInfo info = CACHE.get(entityType);
		if (info == null) {
			info = new TableInfo(entityType);
			CACHE.put(entityType, info);
		}
		return info;
	}

	private TableInfo(Class<?> entityType) {
		this.entityType = entityType;
		Table table = entityType.getAnnotation(Table.class);
		// Example: with no @Table, nested class com.a.Outer$Inner maps to table com_a_Outer_Inner;
		// an empty name() also falls back to this.
		this.tableName = table != null && table.name().length() > 0 ? table.name()
				: entityType.getName().replace('.', '_').replace('$', '_');

		// 从实体类到Object的继承链
		List<Class<?>> chain = new ArrayList<Class<?>>();
		// Ordered from the entity class up to its topmost superclass below Object.
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(c);
		}

		// 主键：最上层的@Id字段；否则名为id/_id的字段
		Field idField = null;
		// Scanned from the topmost class down, so an @Id in a base class wins over one in a
		// subclass. An @Id on a static, transient or unsupported field is ignored.
		for (int i = chain.size() - 1; i >= 0 && idField == null; i--) {
			for (Field f : chain.get(i).getDeclaredFields()) {
				if (f.getAnnotation(Id.class) != null && isColumnField(f)) {
					idField = f;
					break;
				}
			}
		}
		// This fallback scans from the entity class upward, so the closest id or _id field is
		// used.
		if (idField == null) {
			for (Class<?> c : chain) {
				for (Field f : c.getDeclaredFields()) {
					if (("id".equals(f.getName()) || "_id".equals(f.getName())) && isColumnField(f)) {
						idField = f;
						break;
					}
				}
				if (idField != null) {
					break;
				}
			}
		}
		// Every entity needs a key, since updates, deletes and finds all work by it.
		if (idField == null) {
			throw new DbException("no id field in " + entityType.getName());
		}
		this.id = new ColumnInfo(idField, columnName(idField));

		// LinkedHashMap keeps the column order stable: subclass fields first, then each
		// superclass.
		Map<String, ColumnInfo> map = new LinkedHashMap<String, ColumnInfo>();
		for (Class<?> c : chain) {
			for (Field f : c.getDeclaredFields()) {
				if (f == idField || !isColumnField(f)) {
					continue;
				}
				String name = columnName(f);
				// The first field for a column name wins, so a subclass field hides a superclass
				// field mapped to the same name. A field whose column name equals the key column
				// is dropped.
				if (!name.equals(id.getName()) && !map.containsKey(name)) {
					map.put(name, new ColumnInfo(f, name));
				}
			}
		}
		this.columns = Collections.unmodifiableMap(map);
	}

	private static boolean isColumnField(Field f) {
		int mod = f.getModifiers();
		// Synthetic fields, such as an inner class's reference to its outer instance, are
		// excluded.
		return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
				&& ColumnInfo.isSupported(f.getType());
	}

	private static String columnName(Field f) {
		Column column = f.getAnnotation(Column.class);
		return column != null && column.column().length() > 0 ? column.column() : f.getName();
	}

	public String getTableName() {
		return tableName;
	}

	public ColumnInfo getId() {
		return id;
	}

	public Map<String, ColumnInfo> getColumns() {
		return columns;
	}

	/**
	 * 主键为int/long时自增
	 */
	public boolean isAutoIncrementId() {
		return id.isIntegerType();
	}

	/**
	 * 自增主键尚未分配（值为null或不大于0）
	 */
	public boolean hasUnassignedId(Object entity) {
		// Keys that are not int or long are never treated as unassigned; the caller must always
		// set them.
		if (!isAutoIncrementId()) {
			return false;
		}
		Object v = id.getFieldValue(entity);
		// Example: 0 or -1 count as unassigned and 5 as assigned. The Number cast holds because
		// isAutoIncrementId allows only int and long.
		return v == null || ((Number) v).longValue() <= 0;
	}

	public void setAutoId(Object entity, long rowId) {
		Class<?> t = id.getField().getType();
		// An int key gets the row id narrowed to int, because field.set needs an Integer for an
		// int or Integer field.
		id.setFieldValue(entity, (t == int.class || t == Integer.class) ? (Object) (int) rowId : (Object) rowId);
	}

	public String getCreateTableSql() {
		// Example: a long id plus a String name gives CREATE TABLE IF NOT EXISTS "t" ("id" INTEGER
		// PRIMARY KEY AUTOINCREMENT, "name" TEXT).
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName).append("\" (\"")
				.append(id.getName()).append("\" ");
		if (isAutoIncrementId()) {
			sb.append("INTEGER PRIMARY KEY AUTOINCREMENT");
		} else {
			sb.append(id.getSqlType()).append(" PRIMARY KEY");
		}
		for (ColumnInfo c : columns.values()) {
			sb.append(", \"").append(c.getName()).append("\" ").append(c.getSqlType());
		}
		return sb.append(")").toString();
	}

	/**
	 * 实体的列值；columnNames非空时只取其中列出的非主键列
	 */
	public ContentValues toContentValues(Object entity, boolean withId, String... columnNames) {
		ContentValues cv = new ContentValues();
		if (withId) {
			id.putInto(cv, entity);
		}
		// A null or empty list means all non-key columns; names are matched against column names,
		// not field names.
		List<String> only = columnNames == null || columnNames.length == 0 ? null : java.util.Arrays.asList(columnNames);
		for (ColumnInfo c : columns.values()) {
			if (only == null || only.contains(c.getName())) {
				c.putInto(cv, entity);
			}
		}
		return cv;
	}

	/**
	 * 由游标当前行创建实体
	 */
	@SuppressWarnings("unchecked")
	public <T> T fromCursor(Cursor cursor) {
		try {
			// Entities need a no-argument constructor, which may have any visibility.
			Constructor<?> ctor = entityType.getDeclaredConstructor();
			ctor.setAccessible(true);
			Object entity = ctor.newInstance();
			// Columns absent from the result are left at their constructed values.
			int idx = cursor.getColumnIndex(id.getName());
			if (idx >= 0) {
				id.readFrom(cursor, idx, entity);
			}
			for (ColumnInfo c : columns.values()) {
				idx = cursor.getColumnIndex(c.getName());
				if (idx >= 0) {
					c.readFrom(cursor, idx, entity);
				}
			}
			return (T) entity;
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException("cannot create " + entityType.getName(), e);
		}
	}
}
