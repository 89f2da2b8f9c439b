/*
 * Stores desktop function icons per systemNo in the deskInfo table and reads them back. Each icon
 * is keyed by its position within a system and carries a version, title, image URL, image bytes
 * and a function string. Every method opens a handle from DBOpenHelper and closes it on its normal
 * path, so only the systemNo and helper fields persist between calls. filterFunctionIcons compares
 * the stored rows with a given icon list, deletes the stale ones and trims that list. The writers
 * store icons with or without image bytes, and serchFunctionIcons rebuilds them in position order
 * with decoded bitmaps.
 */
package com.dorratra.module.oa.support.web.serviceImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorratra.module.oa.support.web.model.FunctionIcon;
import com.dorratra.module.oa.support.web.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeskService {
	private DBOpenHelper openHelper;
	private Context context;
	/**
	 * systemNo scopes the writes and getFunctionIconVersion; serchFunctionIcons uses its own
	 * argument, while getFunctionIconsCount, getFunctionIcon and the two column readers ignore
	 * systemNo.
	 */
	private String systemNo;
	
	public String getSystemNo() {
		return systemNo;
	}
	public void setSystemNo(String systemNo) {
		this.systemNo = systemNo;
	}
	public DeskService(Context context, String systemNo){
		openHelper = new DBOpenHelper(context);
		this.context=context;
		this.systemNo = systemNo;
	}
	
	
	
	/********************************辅助查找表信息方**********************************/
	
	public void initTableDesk() {
		
	}
	
	
	public void saveFunctionIcon_NoImage(FunctionIcon functionIcon, boolean isInsert) {
		String sql;
		// The position goes into the SQL text as a number while systemno is bound; the lookup runs
		// in the same transaction as the write, so the choice and the write commit together.
		String querySql = "select * from deskInfo where systemno=? and position=" + functionIcon.getPosition(); 
		SQLiteDatabase database = openHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			Cursor cursor = database.rawQuery(querySql, new String[]{String.valueOf(systemNo)});
			// Example: if a row for this systemNo at position 3 exists, the update rewrites its
			// versionNO, title, imgUrl and function and leaves img untouched; otherwise a new row
			// is inserted without img.
			boolean exists = cursor.getCount() > 0;
			if(exists){
				sql = "update deskInfo set systemNo=?, versionNO=?,position=?,title=?,imgUrl=?,function=? where position=? and systemNo=?";
			}else{
				sql = "insert into deskInfo(systemNo,versionNO,position, title,imgUrl, function) values(?,?,?,?,?,?)";
			}
			// The cursor is closed before the write, once its count has decided between insert and
			// update.
			cursor.close();
			// There are eight values. The update uses all eight; its seventh, the position again, is
			// matched against the position column and the eighth against systemNo. The insert takes
			// only the first six.
			Object[] args = new Object[]{
							systemNo,
								functionIcon.getVersionNO(),
								functionIcon.getPosition(),
								functionIcon.getTitle(),
								functionIcon.getImgUrl(),
								functionIcon.getMethod(),
								functionIcon.getPosition(),
								String.valueOf(systemNo)
						};
			// 插入语句不需要最后一个参数
			database.execSQL(
					sql,
					exists ? args : Arrays.copyOf(args, 6));
			database.setTransactionSuccessful();
		}finally{
			// If execSQL threw, setTransactionSuccessful was skipped and the write is rolled back
			// here.
			database.endTransaction();
		}
		database.close();
	}

	/**
	 * 删除服务器端已不存在或版本号发生变化的图标
	 * @param list
	 */
	public void filterFunctionIcons(List<FunctionIcon> list) {
		// Both passes below read this one cursor of versionNO and position for the current system.
		String querySql = "select versionNO, position from deskInfo where systemno=?"; 
		// The clause starts as "(1=0" so each stale position can be appended as " or position=N"
		// and the statement stays valid. Example: stored positions 1, 2 and 5 against a list
		// holding 1 and 2 give "(1=0 or position=5)"; with nothing appended, nothing is deleted.
		String delSql = "delete from deskInfo where systemno=? and (1=0"; 
		StringBuilder sql = new StringBuilder(delSql);
		SQLiteDatabase database = openHelper.getWritableDatabase();
		Cursor cursor = database.rawQuery(querySql, new String[]{String.valueOf(systemNo)});
		/**
		 * 要删除的位置标志
		 */
		boolean delFlag;
		/**
		 * 本地数据库对应的位置
		 */
		int iconId;
		// First pass: a stored position that matches no list entry's position is appended for
		// deletion.
		while(cursor.moveToNext()){ // 遍历本地数据库数据
			delFlag = true;
			iconId = -1;
			for(int i = 0;i < list.size();i++){
				iconId = cursor.getInt(cursor.getColumnIndex("position"));
				if(list.get(i).getPosition() == iconId){ // 在服务器端存在的不删除
					delFlag = false;
					break;
				}
			}
			if(delFlag){
				sql.append(" or position=" + iconId);
				
			}
		}
		// Rewinding to before the first row lets the second pass walk every row again.
		cursor.moveToPosition(-1);
		while(cursor.moveToNext()){ // 遍历本地数据库数据
			int iconIdIn = -1;
			for(int i = 0;i < list.size();i++){
				String versionNO = cursor.getString(cursor.getColumnIndex("versionNO"));
				iconIdIn = cursor.getInt(cursor.getColumnIndex("position"));
				FunctionIcon functionIcon = list.get(i);
				// Second pass: a position present in both with a different versionNO is deleted
				// and its icon removed from the caller's list. Example: stored position 2 at
				// version "a" against a list entry at position 2, version "b" removes both. Every
				// list entry needs a non-null versionNO, and the break follows the removal so the
				// loop index is never used on the changed list.
				if(!functionIcon.getVersionNO().equals(versionNO) && functionIcon.getPosition() == iconIdIn){ // 版本号发生变化的删除
					sql.append(" or position=" + functionIcon.getPosition());
					list.remove(functionIcon);
					break;
				}
			}
		}
		// systemno is the only bound argument; all positions are already in the text.
		database.execSQL(sql.append(")").toString(), new Object[]{String.valueOf(systemNo)});
		database.close();
	}
	/**
	 * 讲参数信息插入
	 * @param functionIcon
	 */

	public void insertFunctionIcon(FunctionIcon functionIcon) {
		SQLiteDatabase database = openHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			
			// Always inserts, image bytes included, without first checking for an existing row at
			// that position.
			database.execSQL(
				"insert into deskInfo(systemNo,versionNO,position, title,imgUrl, img,function) values(?,?,?,?,?,?,?)",
				new Object[]{
						systemNo,
						functionIcon.getVersionNO(),
						functionIcon.getPosition(),
						functionIcon.getTitle(),
						functionIcon.getImgUrl(),
						functionIcon.getImgByte(),
						functionIcon.getMethod()
				});
			database.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			database.endTransaction();
		}
		database.close();
	}
	
	public List<FunctionIcon> serchFunctionIcons(String systemNo){
		SQLiteDatabase database = openHelper.getReadableDatabase();
		
		// The query filters by the systemNo argument, not the field, so any system's icons can be
		// read.
		Cursor cursor = database.rawQuery("select * from deskInfo where systemNo=? order by position asc", new String[]{String.valueOf(systemNo)});
		List<FunctionIcon> list=new ArrayList<FunctionIcon>();
		while(cursor.moveToNext()){
			FunctionIcon functionIcon = new FunctionIcon();
			// Indexes follow select * order: 0 id, 2 versionNO, 3 position, 4 title, 5 imgUrl, 6
			// img, 7 function; column 1 is not read.
			functionIcon.setId(cursor.getInt(0));
			functionIcon.setVersionNO(cursor.getString(2));
			functionIcon.setPosition(cursor.getInt(3));
			functionIcon.setTitle(cursor.getString(4));
			functionIcon.setImgUrl(cursor.getString(5));
			functionIcon.setMethod(cursor.getString(7));
			byte[] imgByte = cursor.getBlob(6);
			Bitmap bitmap = null;
			// A NULL img, as left by saveFunctionIcon_NoImage, gives a null bitmap, and
			// decodeByteArray also returns null for bytes it cannot decode.
			if(imgByte != null){
				bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
			}
			functionIcon.setImg(bitmap);
			list.add(functionIcon);
		}
		cursor.close();
		if (database != null && database.isOpen()) {
			database.close();
		}
		return list;
	}
	public int getFunctionIconsCount(){
		SQLiteDatabase database = openHelper.getReadableDatabase();
		// Counts rows of every system, not just this systemNo.
		Cursor cursor = database.rawQuery("select count(*) from deskInfo ", null);
		List<FunctionIcon> list=new ArrayList<FunctionIcon>();
		int count=0;
		// count(*) yields exactly one row, so the loop runs once.
		while(cursor.moveToNext()){
			count=cursor.getInt(0);
		}
		cursor.close();
		if (database != null && database.isOpen()) {
			database.close();
		}
		return count;
	}
	
	public FunctionIcon getFunctionIcon(int id){
		SQLiteDatabase database = openHelper.getReadableDatabase();
		
		Cursor cursor = database.rawQuery("select imgUrl,function, img,position from deskInfo where id=?", new String[]{id + ""});
		// Created before the loop, so an unknown id returns an icon with no fields set, id
		// included.
		FunctionIcon functionIcon = new FunctionIcon();
		while(cursor.moveToNext()){
			functionIcon.setId(id);
			functionIcon.setImgUrl(cursor.getString(0));
			functionIcon.setMethod(cursor.getString(1));
			byte[] imgByte = cursor.getBlob(2);
			Bitmap bitmap = null;
			if(imgByte != null){
				bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
			}
			functionIcon.setPosition(cursor.getInt(3));
			functionIcon.setImg(bitmap);
		}
		cursor.close();
		if (database != null && database.isOpen()) {
			database.close();
		}
		return functionIcon;
	}
	
	
	public String getFunctionIconVersion(int id){
		SQLiteDatabase database = openHelper.getReadableDatabase();
		// Returns null when no row has both this id and systemNo.
		Cursor cursor = database.rawQuery("select versionNO from deskInfo where id=? and systemNo=?", new String[]{id + "", String.valueOf(systemNo)});
		String version = null;
		while(cursor.moveToNext()){
			version = cursor.getString(0);
		}
		cursor.close();
		if (database != null && database.isOpen()) {
			database.close();
		}
		return version;
	}
	
	/**
	 * 根据字段名查询字段字符串值
	 * @param columnName 字段名
	 * @return 字符串值
	 */
	public String getStringByColumnName(String columnName){
		SQLiteDatabase database = openHelper.getReadableDatabase();
		String result = null;
		Cursor cursor = null;
		try {
			// There is no systemNo filter, so every deskInfo row is scanned and the last one's
			// value is returned; null on no rows or on an error such as an unknown column.
			cursor = database.rawQuery("select " + columnName + 
					" from deskInfo", null);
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
			// Same scan as getStringByColumnName, read as an int, with 0 when there are no rows or
			// the query fails.
			cursor = database.rawQuery("select " + columnName + 
					" from deskInfo", null);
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
	
	
	/********************************删除表信息方**********************************/
	public void deleteDeskInfoBySystemNo() {
	}
	
	
}
