/*
 * Keeps schedule data in a local SQLite file with three tables: Sched rows, SchedMedia rows linked
 * to a schedule by schedId, and SchedSum per-date counts over a startDate/endDate range. Every
 * query goes through getDatabase, which reopens the connection after closeDb. Writes take maps
 * keyed by column name; the add and update methods run in a transaction, swallow any exception and
 * return 1 on commit or 0 on failure. A non-null flag keeps Sched rows out of deleteScheds and
 * puts them in getSchedsByByLocal; flag '2' hides them from getSchedsByTypeAndDate.
 */
package com.dorratra.module.oa.sched.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.http.beens.Sched;
import com.dorratra.module.oa.sched.entity.SchedMedia;
import com.dorratra.module.oa.sched.entity.SchedSum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SchedDBHelper extends SQLiteOpenHelper {

	private SQLiteDatabase db;
	
	private static final int DB_VERSION = 1;
	/**
	 * DB_NAME is a full path, not a bare name, so the file lives under CommUtil.getDbPath(). The
	 * static block creates the directory first so the file can be made there on first open.
	 */
	private static final String DB_DIR = CommUtil.getDbPath() + "sched/db/";
	private static final String DB_NAME = DB_DIR + "sched.db";
	
	static {
		File f = new File(DB_DIR);
		if(!f.exists()) {
			f.mkdirs();
		}
	}
	
	public SchedDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Opening here runs onCreate when the file is new, so the tables exist before any other
		// method is called.
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the local key; the separate id column holds the schedule id that updates, lookups
		// and flag changes match on.
		db.execSQL("CREATE TABLE IF NOT EXISTS Sched (_id INTEGER PRIMARY KEY AUTOINCREMENT, type VARCHAR, date VARCHAR, id VARCHAR, "
				+ "content NVARCHAR, alertTime VARCHAR, flag VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS SchedMedia (_id INTEGER PRIMARY KEY AUTOINCREMENT, schedId VARCHAR, id VARCHAR, " 
				+ "mediaType VARCHAR, mediaUrl VARCHAR, thumbUrl VARCHAR, flag VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS SchedSum (_id INTEGER PRIMARY KEY AUTOINCREMENT, type VARCHAR, startDate VARCHAR, " 
				+ "endDate VARCHAR, date VARCHAR, sum INTEGER)");
	}

	public Integer addSched(Map<String, String> map) {
		Integer res = 0;
		getDatabase().beginTransaction();
		try {
			// The leading null lets _id autoincrement; the other values bind in table column
			// order, and a missing map key stores NULL.
			getDatabase().execSQL("INSERT into Sched VALUES (null,?,?,?,?,?,?)",
					new Object[] {
							map.get("type"), 
							map.get("date"), 
							map.get("id"),
							map.get("content"),
							map.get("alertTime"),
							map.get("flag")
							});
			getDatabase().setTransactionSuccessful();
			res = 1;
		} catch(Exception e) {
			
		} finally {
			getDatabase().endTransaction();
		}
		return res;
	}
	
	public Integer updateSched(Map<String, String> map) {
		Integer res = 0;
		getDatabase().beginTransaction();
		try {
			// Matches on id, not _id, so every row with that id changes. The result is still 1
			// when no row matched.
			getDatabase().execSQL("UPDATE Sched SET type=?, date=?, content=?, alertTime=?, flag=? where id = ?",
					new Object[] {
							map.get("type"), 
							map.get("date"), 
							map.get("content"),
							map.get("alertTime"),
							map.get("flag"),
							map.get("id"),
							});
			getDatabase().setTransactionSuccessful();
			res = 1;
		} catch(Exception e) {
			
		} finally {
			getDatabase().endTransaction();
		}
		return res;
	}
	
	public Integer addSchedMedia(Map<String, String> map) {
		Integer res = 0;
		getDatabase().beginTransaction();
		try {
			getDatabase().execSQL("insert into SchedMedia VALUES (null,?,?,?,?,?,?)",
					new Object[] {
							map.get("schedId"), 
							map.get("id"), 
							map.get("mediaType"), 
							map.get("mediaUrl"),
							map.get("thumbUrl"),
							map.get("flag")
							});
			getDatabase().setTransactionSuccessful();
			res = 1;
		} catch(Exception e) {
			
		} finally {
			getDatabase().endTransaction();
		}
		return res;
	}
	
	public Integer addSchedSum(Map<String, String> map) {
		Integer res = 0;
		getDatabase().beginTransaction();
		try {
			// sum comes in as a string; the INTEGER column affinity stores numeric text as a
			// number.
			getDatabase().execSQL("insert into SchedSum VALUES (null,?,?,?,?,?)",
					new Object[] {
							map.get("type"), 
							map.get("startDate"), 
							map.get("endDate"), 
							map.get("date"),
							map.get("sum")
							});
			getDatabase().setTransactionSuccessful();
			res = 1;
		} catch(Exception e) {
			
		} finally {
			getDatabase().endTransaction();
		}
		return res;
	}
	
	public Integer addOrUpdateSchedSum(Map<String, String> map) {
		Integer res = 0;
		getDatabase().beginTransaction();
		try {
			// The lookup and the write share one transaction, so the count is checked and changed
			// together.
			Cursor cursor = getDatabase().rawQuery("select * from SchedSum where type = ? and startDate = ? and endDate = ? and date = ?",
					new String[] {
							map.get("type"), 
							map.get("startDate"), 
							map.get("endDate"), 
							map.get("date"),
							});
			String id = "";
			if(cursor.moveToNext()) {
				id = cursor.getString(cursor.getColumnIndex("_id"));
			}
			cursor.close();
			// A found row always has a non-empty _id. In that case the map's sum is ignored and
			// the count rises by one. For example, sum "1" inserts 1, and a second call with the
			// same keys makes it 2.
			if(id != null && id.trim().length() > 0) {
				getDatabase().execSQL("update SchedSum set sum=(sum+1) where type = ? and startDate = ? and endDate = ? and date = ?",
						new String[] {
								map.get("type"), 
								map.get("startDate"), 
								map.get("endDate"), 
								map.get("date"),
								});
			} else {
				getDatabase().execSQL("insert into SchedSum VALUES (null,?,?,?,?,?)",
						new Object[] {
								map.get("type"), 
								map.get("startDate"), 
								map.get("endDate"), 
								map.get("date"),
								map.get("sum")
								});
			}
			getDatabase().setTransactionSuccessful();
			res = 1;
		} catch(Exception e) {
			
		} finally {
			getDatabase().endTransaction();
		}
		return res;
	}
	
	public void deleteScheds(String type, String date) {
		// Rows with a non-null flag survive this delete.
		getDatabase().delete("Sched", "type = ? and date = ? and flag is null", new String[] {type, date});
	}
	
	public void deleteSchedMedia(String id) {
		getDatabase().delete("SchedMedia", "id = ?", new String[] {id});
	}
	
	public void deleteSchedSums(String type, String startDate, String endDate) {
		getDatabase().delete("SchedSum", "type = ? and startDate = ? and endDate = ?", new String[] {type, startDate, endDate});
	}

	public SQLiteDatabase getDatabase() {
		if(db != null){
			if(!db.isOpen()){
				db = getWritableDatabase();
			}
		}else{
			db = getWritableDatabase();
		}
		return db;
	}
	
	public List<Sched> getSchedsByTypeAndDate(String type, String date) {
		// The explicit "flag is null" is needed because flag != '2' is not true when flag is NULL,
		// so unflagged rows would otherwise drop out.
		Cursor cursor = getDatabase().rawQuery("select * from Sched where type = ? and date = ? and (flag != '2' or flag is null)", 
				new String[] {type,date});
		
		return mapSched(cursor);
	}
	
	/**
	 * Only id, title and begin time are filled; type, date and flag stay unset. The id is read
	 * with getInt although the column is VARCHAR. The cursor is closed here, so callers must not
	 * reuse it.
	 */
	private List<Sched> mapSched(Cursor cursor) {
		List<Sched> scheds = new ArrayList<Sched>();
		Sched s = new Sched();
		// Each row gives back what SchedCalendarFragment.saveLocal stored: id, content as the
		// title and alertTime as the begin time.
		while(cursor.moveToNext()){
			s = new Sched();
			s.setId(cursor.getInt(cursor.getColumnIndex("id")));
			s.setTitle(cursor.getString(cursor.getColumnIndex("content")));
			s.setBegintime(cursor.getString(cursor.getColumnIndex("alertTime")));
			scheds.add(s);
		}
		cursor.close();
		return scheds;
	}
	
	public void closeDb() {
		getDatabase().close();
	}
	
	/**
	 * Empty; it only runs once DB_VERSION is raised above the version stored in the file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}

	/**
	 * Each row yields one date and its count. The order is whatever SQLite returns, since there is
	 * no ORDER BY.
	 */
	public List<SchedSum> getSchedSumsByTypeAndDate(String type, String startDate, String endDate) {
		Cursor cursor = getDatabase().rawQuery("select * from SchedSum where type = ? and startDate = ? and endDate = ?",
				new String[] {
				type,
				startDate,
				endDate
		});
		List<SchedSum> sums = new ArrayList<SchedSum>();
		SchedSum s = new SchedSum();
		while(cursor.moveToNext()){
			s = new SchedSum();
			s.setDate(cursor.getString(cursor.getColumnIndex("date")));
			s.setSum(cursor.getInt(cursor.getColumnIndex("sum")));
			sums.add(s);
		}
		cursor.close();
		return sums;
	}
	
	/**
	 * If several rows share the id, the first one returned wins; null means no row.
	 */
	public Sched getSchedById(String id) {
		List<Sched> list = mapSched(getDatabase().rawQuery("SELECT * FROM Sched WHERE id = ?", new String[] {id}));
		if(list.size() > 0){
			return list.get(0);
		}
		return null;
	}
	
	public List<SchedMedia> getSchedMediasBySchedId(String schedId) {
		return mapSchedMedia(getDatabase().rawQuery("SELECT * FROM SchedMedia WHERE schedId = ?", new String[] {schedId}));
	}

	private List<SchedMedia> mapSchedMedia(Cursor cursor) {
		List<SchedMedia> list = new ArrayList<SchedMedia>();
		while(cursor.moveToNext()) {
			SchedMedia m = new SchedMedia();
			m.setId(cursor.getString(cursor.getColumnIndex("id")));
			m.setMediaType(cursor.getString(cursor.getColumnIndex("mediaType")));
			m.setMediaUrl(cursor.getString(cursor.getColumnIndex("mediaUrl")));
			m.setThumbUrl(cursor.getString(cursor.getColumnIndex("thumbUrl")));
			m.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
			list.add(m);
		}
		cursor.close();
		return list;
	}

	public void deleteSchedMediasBySchedId(String schedId) {
		getDatabase().delete("SchedMedia", "schedId = ?", new String[] {schedId});
	}
	
	public List<Sched> getSchedsByByLocal() {
		Cursor cursor = getDatabase().rawQuery("select * from Sched where flag is not null", new String[] {});
		return mapSched(cursor);
	}

	public List<SchedMedia> getSchedMediasLocalBySchedId(String schedId) {
		// Only media with a non-null flag, which updateSchedFlag sets together with its schedule.
		return mapSchedMedia(getDatabase().rawQuery("SELECT * FROM SchedMedia WHERE schedId = ? and flag is not null", new String[] {schedId}));
	}
	
	/**
	 * The three deletes are not wrapped in a transaction, so a failure partway leaves the later
	 * tables untouched.
	 */
	public void deleteAll() {
		getDatabase().delete("Sched", null, null);
		getDatabase().delete("SchedMedia", null, null);
		getDatabase().delete("SchedSum", null, null);
	}
	
	public int updateSchedFlag(String id, String flag) {
		getDatabase().beginTransaction();
		try {
			// Both updates commit together or not at all; SQLite column names ignore case, so
			// SchedId matches schedId.
			getDatabase().execSQL("UPDATE Sched SET flag=? where id = ?", new Object[]{flag, id});
			getDatabase().execSQL("UPDATE SchedMedia SET flag=? where SchedId = ?", new Object[]{flag, id});
			getDatabase().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			getDatabase().endTransaction();
		}
		return 1;
	}
	
}
