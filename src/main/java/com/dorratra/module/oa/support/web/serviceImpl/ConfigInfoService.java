/*
 * Reads and writes the configInfo row for one systemNo in the SQLite database obtained from
 * DBOpenHelper. The row holds a configuration version and, for both the login top image and the
 * login wait background, a version, a URL and image bytes. Each method opens its own database
 * handle and closes it before returning, so the only state shared between calls is the systemNo
 * and isInsert fields. Readers walk every matching row and keep the last value, falling back to
 * null or 0. updateConfigInfo chooses insert or update from isInsert, so setInsert must come
 * first, while the two image updaters only change an existing row.
 */
package com.dorratra.module.oa.support.web.serviceImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorratra.module.oa.support.web.model.ConfigInfo;
import com.dorratra.module.oa.support.web.model.LoginTopImage;
import com.dorratra.module.oa.support.web.model.LoginWaitBG;
import com.dorratra.module.oa.support.web.util.DBOpenHelper;

public class ConfigInfoService {
	
	/**
	 * 是否进行插入操作：true：插入操作，false：更新操作
	 */
	private boolean isInsert;
	
	/**
	 * isInsert is read only by updateConfigInfo and starts false, so without setInsert(true) that
	 * method issues an update.
	 */
	public void setInsert(boolean isInsert) {
		this.isInsert = isInsert;
	}
	private DBOpenHelper openHelper;
	private Context context;
	/**
	 * systemNo is the key for every read here except getConfigInfoByVersion; the reads pass it
	 * through String.valueOf, so a null field is bound as the text "null".
	 */
	private String systemNo;
	
	/**
	 * Only the helper is built here; each method asks it for a fresh readable or writable
	 * database.
	 */
	public ConfigInfoService(Context context, String systemNo){
		openHelper = new DBOpenHelper(context);
		this.context=context;
		this.systemNo = systemNo;
	}
	
	public String getStringByColumnName(String columnName){
		SQLiteDatabase database = openHelper.getReadableDatabase();
		String result = null;
		Cursor cursor = null;
		try {
			// The column name is joined into the SQL text, so it must name a real configInfo
			// column; an unknown name makes rawQuery throw, which is caught and yields null.
			cursor = database.rawQuery("select " + columnName + 
					" from configInfo where systemNo=?", new String[]{String.valueOf(systemNo)});
			// When several rows share the systemNo, each overwrites result, so the last row
			// returned wins; with none, result stays null.
			while(cursor.moveToNext()){
				result = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
				cursor = null;
			}
			// The database is closed after every call, and the next method reopens it through
			// openHelper.
			if (database != null && database.isOpen()) {
				database.close();
				database = null;
			}
		}
		return result;
	}
	
	
	/**
	 * 根据字段名查询的是否是数值
	 * @param columnName 字段名
	 * @return 数值
	 */
	public int getIntByColumnName(String columnName){
		SQLiteDatabase database = openHelper.getReadableDatabase();
		int result = 0;
		Cursor cursor = null;
		try {
			// This query reads the value from the last configInfo row of the current systemNo.
			// With no rows, or on an error, it returns 0.
			cursor = database.rawQuery("select " + columnName + 
					" from configInfo where systemNo=?", new String[]{String.valueOf(systemNo)});
			while(cursor.moveToNext()){
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
				cursor = null;
			}
			if (database != null && database.isOpen()) {
				database.close();
				database = null;
			}
		}
		return result;
	}

	public ConfigInfo getConfigInfoByVersion(String version){
		SQLiteDatabase database = openHelper.getReadableDatabase();
		ConfigInfo configInfo=null;
		Cursor cursor = null;
		try {
			// The filter is configVersion alone, not systemNo, so rows of any system carrying that
			// version match.
			cursor = database.rawQuery("select * from configInfo where configVersion=?", 
					new String[]{version});
			// The object is created before the loop, so a version with no rows still returns a
			// non-null, empty ConfigInfo; null comes back only if rawQuery throws first.
			configInfo=new ConfigInfo();
			while(cursor.moveToNext()){
				configInfo.setConfigVersion(version);
				LoginTopImage lmage=new LoginTopImage();
				// Fields are read by position in select *: columns 3 and 4 fill the top image's
				// versionNO and URL, columns 6 and 7 the background's, so the table's column order
				// must stay fixed.
				lmage.setVersionNO(cursor.getString(3));
				lmage.setUrl(cursor.getString(4));
				configInfo.setLoginTopImage(lmage);
				LoginWaitBG bg=new LoginWaitBG();
				bg.setVersionNO(cursor.getString(6));
				bg.setUrl(cursor.getString(7));
				configInfo.setLoginWaitBG(bg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
				cursor = null;
			}
			if (database != null && database.isOpen()) {
				database.close();
				database = null;
			}
		}
		return configInfo; 
		
	}
	public byte[] getLoginTopImage(){
		SQLiteDatabase database = openHelper.getReadableDatabase();
		byte[] result = null;
		Cursor cursor = null;
		try {
			// Returns the bytes last written by updateLoginTopImage for this systemNo, or null
			// when no row matches or the query fails.
			cursor = database.rawQuery("select loginTopImage from configInfo where systemNo=?", 
					new String[]{String.valueOf(systemNo)});
			while(cursor.moveToNext()){
				result = cursor.getBlob(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
				cursor = null;
			}
			if (database != null && database.isOpen()) {
				database.close();
				database = null;
			}
		}
		return result;
		
	}
	public byte[] getLoginWaitBG(){
		SQLiteDatabase database = openHelper.getReadableDatabase();
		byte[] result = null;
		Cursor cursor = null;
		try {
			// Mirrors getLoginTopImage for the loginWaitBG column written by updateLoginWaitBG.
			cursor = database.rawQuery("select loginWaitBG from configInfo where systemNo=?", 
					new String[]{String.valueOf(systemNo)});
			while(cursor.moveToNext()){
				result = cursor.getBlob(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
				cursor = null;
			}
			if (database != null && database.isOpen()) {
				database.close();
				database = null;
			}
		}
		return result;
		
	}
	

	/**
	 * 插入或更新参数信息
	 * @param configInfo
	 */

	public void updateConfigInfo(ConfigInfo configInfo) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			// The update branch changes only a row that already exists for systemNo; with isInsert
			// false and no such row, nothing is written and no error is raised.
			if(isInsert){
				// Both images must be non-null here; a NullPointerException skips
				// setTransactionSuccessful, endTransaction rolls back and the exception reaches
				// the caller.
				database.execSQL(
						"insert into configInfo (configVersion,loginTopImageUrl,loginWaitBGUrl,deskInfos,systemNo)values(?,?,?,?,?)",
						new Object[]{
								configInfo.getConfigVersion(),
								configInfo.getLoginTopImage().getUrl(),
								configInfo.getLoginWaitBG().getUrl(),
								null,
								getSystemNo()
						});
			}else{
				database.execSQL(
					"update configInfo set configVersion=?, loginTopImageUrl=? ,loginWaitBGUrl=?, deskInfos=? where systemNo=?",
					new Object[]{
							configInfo.getConfigVersion(),
							configInfo.getLoginTopImage().getUrl(),
							configInfo.getLoginWaitBG().getUrl(),
							null,
							getSystemNo()
					});
			}
			database.setTransactionSuccessful();
		}finally{
			// endTransaction commits only if setTransactionSuccessful was reached and otherwise
			// rolls back; it must run before close.
			database.endTransaction();
			if(database != null && database.isOpen()){
				database.close();
				database = null;
			}
		}
	}
	
	/**
	 * 讲参数信息插入
	 * @param configInfo
	 */

	public void insertConfigInfo(ConfigInfo configInfo) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		database.beginTransaction();
		String loginTopImageUrl=null;
		String loginWaitBGUrl=null;
		try{
			// Each URL is read in its own try, so a missing LoginTopImage or LoginWaitBG leaves
			// that URL null instead of stopping the insert.
			try {
				loginTopImageUrl=configInfo.getLoginTopImage().getUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				loginWaitBGUrl=configInfo.getLoginWaitBG().getUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}
			database.execSQL(
				"insert into configInfo (configVersion,loginTopImageUrl,loginWaitBGUrl,deskInfos,systemNo)values(?,?,?,?,?)",
				new Object[]{
						configInfo.getConfigVersion(),
						loginTopImageUrl,
						loginWaitBGUrl,
						null,
						getSystemNo()
				});
			database.setTransactionSuccessful();
		}finally{
			database.endTransaction();
			if(database != null && database.isOpen()){
				database.close();
				database = null;
			}
		}
	}
	
	/**
	 * 更新参数信息 Bitmap
	 * @param login
	 */
	public void updateLoginTopImage(LoginTopImage login) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			// Only the top image columns and deskInfos change; the row for systemNo must already
			// exist from an insert, or the update matches nothing.
			database.execSQL(
				"update configInfo set  loginTopImageVersion =?, loginTopImageUrl=? ,loginTopImage=?,deskInfos=? where systemNo=?",
				new Object[]{
						login.getVersionNO(),
						login.getUrl(),
						login.getImageByte(),
						null,
						systemNo
				});
			database.setTransactionSuccessful();
		}finally{
			database.endTransaction();
			if(database != null && database.isOpen()){
				database.close();
				database = null;
			}
		}
	}

	/**
	 * 更新参数信息 Bitmap
	 * @param waitBG
	 */
	public void updateLoginWaitBG(LoginWaitBG waitBG) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			// Same as updateLoginTopImage, but for the wait background's version, URL and bytes.
			database.execSQL(
				"update configInfo set  loginWaitBGVersion =?, loginWaitBGUrl=? ,loginWaitBG=?,deskInfos=? where systemNo=?",
				new Object[]{
						waitBG.getVersionNO(),
						waitBG.getUrl(),
						waitBG.getImageByte(),
						null,
						systemNo
				});
			database.setTransactionSuccessful();
		}finally{
			database.endTransaction();
			if(database != null && database.isOpen()){
				database.close();
				database = null;
			}
		}
	}
	


	/**
	 * Changing systemNo points every later call on this instance at that system's row.
	 */
	public void setSystemNo(String systemNo) {
		this.systemNo = systemNo;
	}

	public String getSystemNo() {
		return systemNo;
	}
}
