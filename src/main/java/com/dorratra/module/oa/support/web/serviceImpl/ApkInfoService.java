/*
 * Reads and writes rows of the apkInfo SQLite table, which hold a package's version, size, URL,
 * update notes and downloaded/installed flags. Every query is scoped by the instance's systemNo: a
 * non-null value matches rows equal to it, and null matches rows whose systemNo column is null.
 * getApkInfo falls back to the null-systemNo row when the instance's own row is absent. When
 * several rows match, the readers keep the last one read. Each method opens its own database
 * handle from the helper and closes it before returning, but the flag setters change nothing until
 * updateApkInfo has created the row.
 */
package com.dorratra.module.oa.support.web.serviceImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorratra.module.oa.support.web.model.ApkInfo;
import com.dorratra.module.oa.support.web.model.VersionInfoSimple;
import com.dorratra.module.oa.support.web.util.DBOpenHelper;

public class ApkInfoService {
	private DBOpenHelper openHelper;  
	private Context context;
	/**
	 * Row key for every query; null selects rows whose systemNo column is null instead of binding
	 * an equality value.
	 */
	private String systemNo;
	
	
	public String getSystemNo() {
		return systemNo;
	}
	/**
	 * Changing it redirects all later reads and writes to another row; the database is not touched
	 * here.
	 */
	public void setSystemNo(String systemNo) {
		this.systemNo = systemNo;
	}
	
	public ApkInfoService(Context context,String systemNo)
    {   
		// Only builds the helper; no database is opened until a method runs.
		openHelper =   new DBOpenHelper(context);  
		this.context = context;
		this.systemNo = systemNo;
    }  

	/**
	 * 根据属性查找 值
	 */
	public String getStringByColumnName(String columnName, String value){
		// columnName is spliced into the SQL text, so it must name a real apkInfo column. The
		// value argument is the fallback: with systemNo "A" and no row for "A", the call returns
		// the argument unchanged.
		SQLiteDatabase sdb = openHelper.getReadableDatabase();
    	String resultString = null;
    	
    	//先查找apkinfo表中指定系统的安装包信息
    	Cursor cursor = null;
    	try {
    		cursor = sdb.rawQuery("select " +columnName+ " from apkInfo where systemNo=?",new String[]{systemNo});
			while(cursor.moveToNext()){
				value = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
			if(sdb!=null && sdb.isOpen()){
				sdb.close();
			}
		}
    	
    	//系统编号为空时，查找未指定系统编号的安装包信息
    	if(systemNo==null){
    		// With a null systemNo the first query's outcome is ignored and only null-systemNo
    		// rows count; if none exist the result is null, not the fallback argument.
    		SQLiteDatabase db = openHelper.getReadableDatabase();
    		try {
    			cursor = db.rawQuery("select " +columnName+ " from apkInfo where systemNo is null",null);
    			while(cursor.moveToNext()){
    				resultString = cursor.getString(0);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}finally{
    			if(cursor!=null&&!cursor.isClosed()){
    				cursor.close();
    			}
    			if(db!=null && db.isOpen()){
    				db.close();
    			}
    		}
    		
    	}else{
    		// value now holds the last matching row's string, or the caller's fallback when no row
    		// matched.
    		resultString = value;
    	}
    	return resultString;
	}
	
	
	public int getIntByColumnName(String columnName, int value){
		SQLiteDatabase sdb = openHelper.getReadableDatabase();
    	
    	//先查找apkinfo表中指定系统的安装包信息
    	Cursor cursor = null;
    	// Unlike the string reader, this picks one query up front instead of running both. The
    	// caller's value is the default only when systemNo is set; with systemNo null it is reset
    	// to 0, so a missing row yields 0.
    	if(systemNo==null){
    		SQLiteDatabase db = openHelper.getReadableDatabase();
    		value = 0;
    		try {
    			cursor = db.rawQuery("select " +columnName+ " from apkInfo where systemNo is null",null);
    			while(cursor.moveToNext()){
    				value = cursor.getInt(0);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}finally{
    			if(cursor!=null&&!cursor.isClosed()){
    				cursor.close();
    			}
    			if(db!=null && db.isOpen()){
    				db.close();
    			}
    		}
    		
    	}else{
    		try {
        		cursor = sdb.rawQuery("select " +columnName+ " from apkInfo where systemNo=?",new String[]{systemNo});
    			while(cursor.moveToNext()){
    				// The last matching row wins; no row leaves the caller's default in place.
    				value = cursor.getInt(0);
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}finally{
    			if(cursor!=null&&!cursor.isClosed()){
    				cursor.close();
    			}
    			if(sdb!=null && sdb.isOpen()){
    				sdb.close();
    			}
    		}
    	}
    	
    	return value;
	}
	
	/**
	 * 获取安装包信息的model
	 */
	public ApkInfo getApkInfo(){
		SQLiteDatabase sdb = openHelper.getReadableDatabase();
		Cursor cursor = null;
		boolean isNull = true;
		ApkInfo info = null;
		try {
			cursor = sdb.rawQuery("select * from apkInfo where systemNo=?",new String[]{systemNo});
			// Created only after the query returns, so a failing query leaves info null, while a
			// query with no rows yields an empty ApkInfo.
			info = new ApkInfo();
			while(cursor.moveToNext()){
				isNull = false;
				// Positions 2 to 5, 7 and 8 of select * follow the table's column order, with 0, 1
				// and 6 unused; a stored 1 becomes true and any other value false.
				info.setApkVersion(cursor.getString(2));
				info.setApkSize(cursor.getString(3));
				info.setApkUrl(cursor.getString(4));
				info.setApkUpdateInfo(cursor.getString(5));
				info.setDownload(cursor.getInt(7)==1?true:false);
				info.setInstalled(cursor.getInt(8)==1?true:false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
			if(sdb!=null && sdb.isOpen()){
				sdb.close();
			}
		}
		// isNull stays true when no row matched or the first query failed, so both cases fall
		// through to the null-systemNo row.
		if(isNull){
			SQLiteDatabase db = openHelper.getReadableDatabase();
			// Reset so that a failing fallback query returns null; if no null-systemNo row exists
			// either, an empty ApkInfo is returned.
			info = null;
			try {
				cursor = db.rawQuery("select * from apkInfo where systemNo is null",null);
				info = new ApkInfo();
				while(cursor.moveToNext()){
					info.setApkVersion(cursor.getString(2));
					info.setApkSize(cursor.getString(3));
					info.setApkUrl(cursor.getString(4));
					info.setApkUpdateInfo(cursor.getString(5));
					info.setDownload(cursor.getInt(7)==1?true:false);
					info.setInstalled(cursor.getInt(8)==1?true:false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor!=null&&!cursor.isClosed()){
					cursor.close();
				}
				if(db!=null && db.isOpen()){
					db.close();
				}
			}

		}
		return info;
	}
	
    /** 
     * 更新systemnNo对应的安装包信息
     * @param info ApkInfo
     */  
    public void updateApkInfo(ApkInfo info)
    {   
    	// The row count here decides between insert and update; this read handle is closed before
    	// the write transaction starts.
    	SQLiteDatabase sdb = openHelper.getReadableDatabase();
		Cursor cursor = systemNo==null ? sdb.rawQuery("select * from apkInfo where systemNo is null",null)
				: sdb.rawQuery("select * from apkInfo where systemNo=?",new String[]{systemNo});
		VersionInfoSimple versionModel = new VersionInfoSimple();
		boolean tf = true;
		// tf stays true only when no row matches, meaning an insert is needed.
		if(cursor.getCount()>=1){
			tf = false;
		}
		if(cursor!=null){
			cursor.close();
		}
		if(sdb!=null && sdb.isOpen()){
			sdb.close();
		}
    	
        SQLiteDatabase db = openHelper.getWritableDatabase();  
        db.beginTransaction();  
        try { 
        	// Both the insert and the updates reset isDownload and isInstalled to 0, so newly
        	// stored package data reads as neither downloaded nor installed until the flag setters
        	// run.
        	if(tf){
        		db.execSQL("insert into apkInfo(apkVersion, apkUrl " +
        				", apkUpdateInfo ,isDownload,isInstalled,apkSize,systemNo) values(?,?,?,?,?,?,?)",  
            			new Object[]{ info.getApkVersion(), info.getApkUrl(), info.getApkUpdateInfo(),0,0,
            			info.getApkSize(),systemNo});  
        	}else if(systemNo==null){
        		db.execSQL("update apkInfo set apkVersion=?, apkUrl =?, apkUpdateInfo=? ,isDownload=?,isInstalled=?,apkSize=?  where systemNo is null", 
            			new Object[]{ info.getApkVersion(), info.getApkUrl(), info.getApkUpdateInfo(),0,0,info.getApkSize()});  
        	}else{
        		db.execSQL("update apkInfo set apkVersion=?, apkUrl =?, apkUpdateInfo=? ,isDownload=?,isInstalled=?,apkSize=?  where systemNo=?", 
            			new Object[]{ info.getApkVersion(), info.getApkUrl(), info.getApkUpdateInfo(),0,0,info.getApkSize(),systemNo});  
        	}
            // Reached only if execSQL did not throw; without it endTransaction rolls the write
            // back. Exceptions from execSQL are not caught and reach the caller.
            db.setTransactionSuccessful();  
        } finally {  
            db.endTransaction();  
            if(db!=null && db.isOpen()){
            	db.close();
            }
        }  
    }  
    
    /** 
     * 更新systemNo对应的安装包信息,将标志修改为已下载
     */  
    public void updateApkInfoToDownloaded()
    {   
    	// Marks the row as downloaded only if it already exists; this method never creates a row.
    	SQLiteDatabase sdb = openHelper.getReadableDatabase();
		Cursor cursor = systemNo==null ? sdb.rawQuery("select * from apkInfo where systemNo is null",null)
				: sdb.rawQuery("select * from apkInfo where systemNo=?",new String[]{systemNo});
		VersionInfoSimple versionModel = new VersionInfoSimple();
		boolean tf = true;
		if(cursor.getCount()>=1){
			tf = false;
		}
		if(cursor!=null){
			cursor.close();
		}
		if(sdb!=null && sdb.isOpen()){
			sdb.close();
		}
    	
        SQLiteDatabase db = openHelper.getWritableDatabase();  
        db.beginTransaction();  
        // Ending the transaction without marking it successful leaves the table unchanged when
        // there is no row to flag.
        if(tf){
        	db.endTransaction();  
            if(db!=null && db.isOpen()){
            	db.close();
            }
            return;
    	}
        try {  
    		if(systemNo==null){
    			db.execSQL("update apkInfo set isDownload=1 where systemNo is null");
    		}else{
    			db.execSQL("update apkInfo set isDownload=1 where systemNo=?",  
        			new Object[]{systemNo});  
    		}
            db.setTransactionSuccessful();  
        } finally {  
            db.endTransaction();  
            if(db!=null && db.isOpen()){
            	db.close();
            }
        }  
    }  
    
    /** 
     * 更新systemNo对应的安装包信息,将标志修改为已安装
     */  
    public void updateApkInfoToInstalled()
    {   
    	// Same existence check and early return as updateApkInfoToDownloaded, here setting
    	// isInstalled instead.
    	SQLiteDatabase sdb = openHelper.getReadableDatabase();
		Cursor cursor = systemNo==null ? sdb.rawQuery("select * from apkInfo where systemNo is null",null)
				: sdb.rawQuery("select * from apkInfo where systemNo=?",new String[]{systemNo});
		VersionInfoSimple versionModel = new VersionInfoSimple();
		boolean tf = true;
		if(cursor.getCount()>=1){
			tf = false;
		}
		if(cursor!=null){
			cursor.close();
		}
		if(sdb!=null && sdb.isOpen()){
			sdb.close();
		}
    	
        SQLiteDatabase db = openHelper.getWritableDatabase();  
        db.beginTransaction();  
        if(tf){
        	db.endTransaction();  
            if(db!=null && db.isOpen()){
            	db.close();
            }
            return;
    	}
        try {  
    		if(systemNo==null){
    			db.execSQL("update apkInfo set isInstalled=1 where systemNo is null");
    		}else{
    			db.execSQL("update apkInfo set isInstalled=1 where systemNo=?",  
        			new Object[]{systemNo});  
    		}
            db.setTransactionSuccessful();  
        } finally {  
            db.endTransaction();  
            if(db!=null && db.isOpen()){
            	db.close();
            }
        }  
    }  
    
    /** 
     * 更新systemNo对应的安装包版本号信息
     * @param version 版本号
     */  
    public void updateApkInfoVersion(String version)
    {   		
        // Only apkVersion changes, and the flags keep their values. Unlike the other writers this
        // uses only the systemNo=? filter and skips the existence check. When no row matches,
        // nothing changes and the transaction still commits.
        SQLiteDatabase db = openHelper.getWritableDatabase();  
        db.beginTransaction();  
        try { 
    		db.execSQL("update apkInfo set apkVersion=? where systemNo=?", 
        			new Object[]{version,systemNo});  
            db.setTransactionSuccessful();  
        } finally {  
            db.endTransaction();  
            if(db!=null && db.isOpen()){
            	db.close();
            }
        }  
    }  
}
