/*
 * Keeps the app's local SQLite schema of five tables and seeds default rows once the schema has
 * been built. SQLiteOpenHelper calls onCreate, or onUpgrade when the stored version differs from
 * VERSION, during the first getReadableDatabase or getWritableDatabase call, and both paths set
 * isCreated on this instance. initVersionInfoTables checks that flag, so it inserts defaults only
 * when this same helper object created or rebuilt the schema. deleteTable and
 * initVersionInfoTables each open the database themselves and close it before returning.
 */
package com.dorratra.module.oa.support.web.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "dlmboa.db";
	private static final int VERSION = 10;
	/**
	 * On Android File.separator is "/", so this is "/sdcard/AxMbTemp/"; initVersionInfoTables puts
	 * it in front of the default apk path.
	 */
	public String SDCARD_DOWNLOADFILE = File.separator + "sdcard" + File.separator + "AxMbTemp" + File.separator;

	private static final String DROP_TABLE_FILEDOWNLOG = "DROP TABLE IF EXISTS filedownlog";
	private static final String DROP_TABLE_CONFIGINFO = "DROP TABLE IF EXISTS configInfo";
	private static final String DROP_TABLE_APKINFO = "DROP TABLE IF EXISTS apkInfo";
	private static final String DROP_TABLE_VERSIONINFO = "DROP TABLE IF EXISTS versionInfo";
	private static final String CREATE_TABLE_VERSIONINFO = "CREATE TABLE IF NOT EXISTS versionInfo  (id integer primary key autoincrement,systemNo varchar(50) ,useim varchar(1),systemName varchar(100), totalVersion varchar(15), apkInfoVersion varchar(15),configInfoVersion varchar(15),isActived integer)";
	private static final String CREATE_TABLE_APKINFO = "CREATE TABLE IF NOT EXISTS apkInfo  (id integer primary key autoincrement, systemNo varchar(50) , apkVersion varchar(15), apkSize varchar(30),apkUrl varchar(200),apkUpdateInfo varchar(2000),path varchar(50),isDownload integer,isInstalled integer)";
	private static final String CREATE_TABLE_CONFIGINFO = "CREATE TABLE IF NOT EXISTS configInfo  (id integer primary key autoincrement, systemNo varchar(50) , configVersion varchar(15), loginTopImageVersion varchar(15),loginTopImageUrl varchar(200),loginTopImage blob,loginWaitBGVersion varchar(15),loginWaitBGUrl varchar(200),loginWaitBG blob,deskInfos varchar(15))";
	private static final String CREATE_TABLE_FILEDOWNLOG = "CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)";
	private Context context;
	/**
	 * Stays false unless onCreate ran in this instance, either directly or through onUpgrade.
	 */
	private boolean isCreated;
	private static final String DROP_TABLE_DESKINFO = "DROP TABLE IF EXISTS deskInfo";
	private static final String CREATE_TABLE_DESKINFO = "CREATE TABLE deskInfo (id INTEGER PRIMARY KEY AUTOINCREMENT, systemNo varchar(50) ,versionNO varchar(15),position INTEGER,title varchar(200),imgUrl TEXT, img blob,function TEXT)";

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
		this.context = context;
	}

	/**
	 * Runs once, inside the first database open, when no database file exists yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_FILEDOWNLOG);
		db.execSQL(CREATE_TABLE_VERSIONINFO);
		db.execSQL(CREATE_TABLE_APKINFO);
		db.execSQL(CREATE_TABLE_CONFIGINFO);
		db.execSQL(CREATE_TABLE_DESKINFO);
		isCreated =  true;
	}

	/**
	 * Any version change drops every table, including tb_Desk, and rebuilds the current schema, so
	 * all stored rows are lost and defaults are seeded again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS tb_Desk");
		db.execSQL(DROP_TABLE_FILEDOWNLOG);
		db.execSQL(DROP_TABLE_VERSIONINFO);
		db.execSQL(DROP_TABLE_APKINFO);
		db.execSQL(DROP_TABLE_CONFIGINFO);
		db.execSQL(DROP_TABLE_DESKINFO);
		onCreate(db);
	}
	
	/**
	 * Removes one system's rows from the four tables that have a systemNo column; filedownlog is
	 * untouched. String.valueOf turns a null argument into the text "null", so rows whose systemNo
	 * is NULL, such as the default versionInfo row, are not matched.
	 */
	public void deleteTable(String systemNo){
		SQLiteDatabase db = getWritableDatabase();
		db.delete("versionInfo", "systemNo=?", new String[] { String.valueOf(systemNo) });
		db.delete("apkInfo", "systemNo=?", new String[] { String.valueOf(systemNo) });
		db.delete("configInfo", "systemNo=?", new String[] { String.valueOf(systemNo) });
		db.delete("deskInfo", "systemNo=?", new String[] { String.valueOf(systemNo) });
		db.close();
	}
	
	// 数据库刚创建时，为空的 versionInfo / apkInfo 表写入默认记录
	public void initVersionInfoTables() {
		// Works in three phases, each with its own database handle: open the database and read the
		// app version, check which tables are empty, then insert defaults. A SQLException while
		// opening ends the method with nothing written.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Cursor cursor_appurl = null;
		Cursor cursor_nameurl = null;
		Cursor cursor_deskinfo = null;
		// These start as true, so if an emptiness query throws, the insert is still attempted.
		boolean versionBool = true;
		boolean apkInfoBool = true;
		boolean configInfoBool = true;
		boolean deskInfoBool = true;
		String version;
		try {
			db = getReadableDatabase();
			com.dorratra.androidfwk.System.out.println("initVersionInfoTables isCreated:"+isCreated);
			version = getAppVersionName(context);
		} catch (SQLException e) {
			e.printStackTrace();
			if (db != null && db.isOpen()) {
				db.close();
			}
			return;
		}
		try {
			// Returning here still runs the finally below, which closes the database.
			if(!isCreated) return;
			cursor = db.rawQuery("select id  from versionInfo", null);
			// A table counts as empty when its cursor has no first row.
			versionBool = !cursor.moveToNext();
			cursor.close();
			cursor_appurl = db.rawQuery("select id  from apkInfo", null);
			apkInfoBool = !cursor_appurl.moveToNext();
			cursor_appurl.close();
			cursor_nameurl = db.rawQuery("select id  from configInfo", null);
			configInfoBool = !cursor_nameurl.moveToNext();
			cursor_nameurl.close();
			cursor_deskinfo = db.rawQuery("select id  from deskInfo", null);
			deskInfoBool = !cursor_deskinfo.moveToNext();
			cursor_deskinfo.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (cursor_appurl != null && !cursor_appurl.isClosed()) {
				cursor_appurl.close();
			}
			if (cursor_nameurl != null && !cursor_nameurl.isClosed()) {
				cursor_nameurl.close();
			}
			if (cursor_deskinfo != null && !cursor_deskinfo.isClosed()) {
				cursor_deskinfo.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		try {
			db = getWritableDatabase();
			com.dorratra.androidfwk.System.out.println(versionBool + "," + apkInfoBool + "," + configInfoBool + "," + deskInfoBool);
			try {
				// Each insert catches its own exception, so one failed insert does not stop
				// setTransactionSuccessful and the other row is still committed.
				db.beginTransaction();
				String sql = "insert into apkInfo (apkVersion,apkUrl,apkUpdateInfo,path,isDownload,isInstalled)values(?,?,?,?,?,?)";
				String versionInfoSql = "insert into versionInfo( useim,systemName, totalVersion, apkInfoVersion, configInfoVersion,isActived)values(?,?,?,?,?,?)";
				if (versionBool) {
					try {
						// For version "2.1" this stores totalVersion and apkInfoVersion "2.1",
						// configInfoVersion "1.00", useim 0 and isActived 1, and leaves systemNo
						// NULL.
						db.execSQL(versionInfoSql, new Object[] { 0, "移动办公系统", version, version, "1.00", 1 });
					} catch (Exception e) {
						e.printStackTrace();
					}
					com.dorratra.androidfwk.System.out.println("versionInfoSql");
				}
				if (apkInfoBool) {
					try {
						// For version "2.1" the stored path becomes
						// "/sdcard/AxMbTemp/DlAndroidMobile2.1.apk", with isDownload and
						// isInstalled both set to 1.
						db.execSQL(sql, new Object[] { version, "/MobileUpgrade/DownLoadFile.aspx?id=340", "",
								SDCARD_DOWNLOADFILE + "DlAndroidMobile" + version + ".apk", 1, 1 });
					} catch (Exception e) {
						e.printStackTrace();
					}
					com.dorratra.androidfwk.System.out.println("apkInfoSql");
				}

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// The outer finally checks isOpen before it closes, so this earlier close does not
				// lead to a second close.
				db.close();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

	}

	/**
	 * Returns "" when the package manager throws or the version name is null or empty, so callers
	 * never receive null.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			com.dorratra.androidfwk.System.out.println("获取当前程序的版本信息出错");
		}
		return versionName;
	}
}
