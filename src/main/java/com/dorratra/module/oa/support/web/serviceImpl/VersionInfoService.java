/*
 * Stores and reads per-system version records in the SQLite table versionInfo through a
 * DBOpenHelper. Saving turns a VersionInfo into a VersionInfoSimple. It then inserts a new row
 * when the systemNo is unseen, or updates the existing row. Both paths clear isActived on all rows
 * and mark the saved row active inside one transaction. The getters read only rows with
 * isActived=1, and when several match, the last one the cursor returns wins. Each database method
 * opens its own handle and closes it before returning, so no connection is held between calls.
 */
package com.dorratra.module.oa.support.web.serviceImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorratra.module.oa.support.web.model.ApkInfo;
import com.dorratra.module.oa.support.web.model.ConfigInfo;
import com.dorratra.module.oa.support.web.model.VersionInfo;
import com.dorratra.module.oa.support.web.model.VersionInfoSimple;
import com.dorratra.module.oa.support.web.util.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** 
 * ClassName:VersionInfoService <br/> 
 * Function: 检查版本信息的表操作类. <br/> 
 */
public class VersionInfoService {
	/**
	 * Source of database handles; every method asks it for a fresh readable or writable database
	 * and closes that handle afterwards.
	 */
	private DBOpenHelper openHelper;
	private String systemNo;
	private Context context;

	/**
	 * Leaves systemNo null; only the two-argument constructor sets it.
	 */
	public VersionInfoService(Context context) {
		super();
		this.openHelper = new DBOpenHelper(context);
		this.context = context;
	}

	public VersionInfoService(Context context, String systemNo) {
		super();
		this.openHelper = new DBOpenHelper(context);
		this.context = context;
		this.systemNo = systemNo;
	}

	/**
	 * 保存VersionInfo
	 * 
	 * @param versionInfo
	 *            需要保存的 VersionInfo.
	 */
	public synchronized void saveVersionInfo(VersionInfo versionInfo) {
		// 将 versionInfo 转换为 VersionInfoSimple
		VersionInfoSimple vInfo = new VersionInfoSimple();
		vInfo.setTotalVersion(versionInfo.getTotalVersion());
		// Only the version numbers of the nested APK and config objects are kept. A null ApkInfo
		// or ConfigInfo leaves that field unset, so the insert stores null and the update builder
		// skips it.
		ApkInfo apkInfo = versionInfo.getApkInfo();
		if (apkInfo != null) {
			vInfo.setApkInfo(apkInfo.getApkVersion());
		}
		ConfigInfo configInfo = versionInfo.getConfigInfo();
		if (configInfo != null) {
			vInfo.setConfigInfo(configInfo.getConfigVersion());
		}
		// Null name, number and useim are not copied, leaving those fields as the new
		// VersionInfoSimple created them.
		if (versionInfo.getSystemName() != null) {
			vInfo.setSystemName(versionInfo.getSystemName());
		}
		if (versionInfo.getSystemNo() != null) {
			vInfo.setSystemNo(versionInfo.getSystemNo());
		}
		if (versionInfo.getUseim() != null) {
			vInfo.setUseim(versionInfo.getUseim());
		}

		// Delegates so both overloads share the insert-or-update logic below.
		this.saveVersionInfo(vInfo);
	}

	/**
	 * 保存 VersionInfoSimple
	 * 
	 * @param versionInfo
	 *            需要保存的 VersionInfoSimple.
	 */
	public void saveVersionInfo(VersionInfoSimple versionInfo) {
		// Reads every row once up front to choose between insert and update; this read handle is
		// closed before a writable one is opened.
		SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase
				.rawQuery("select * from versionInfo", null);

		if (cursor.getCount() < 1) {
			// 系统名称为空时,获取上次数据库中的
			if ((versionInfo.getSystemName() == null
					|| "".equals(versionInfo.getSystemName())) && cursor.moveToFirst()) {
				versionInfo.setSystemName(cursor.getString(2));
			}

			cursor.close();
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				sqLiteDatabase.close();
			}
			// 如果VersionInfo 表为空,则插入新数据

			sqLiteDatabase = openHelper.getWritableDatabase();
			// The reset and the insert run in one transaction: if either throws, endTransaction
			// without setTransactionSuccessful rolls both back.
			sqLiteDatabase.beginTransaction();
			try {
				sqLiteDatabase.execSQL("update versionInfo set isActived=0");
				// /添加时置当前为活动
				sqLiteDatabase
						.execSQL(
								"insert into versionInfo(systemNo,useim,systemName, totalVersion , apkInfoVersion ,configInfoVersion,isActived) values(?,?,?,?,?,?,?)",
								new Object[] { versionInfo.getSystemNo(),
										versionInfo.getUseim(),
										versionInfo.getSystemName(),
										versionInfo.getTotalVersion(),
										versionInfo.getApkInfo(),
										versionInfo.getConfigInfo(), 1 });
				sqLiteDatabase.setTransactionSuccessful();
			} finally {
				sqLiteDatabase.endTransaction();
			}
		} else {
			// Stays true only if no row has the same systemNo; the loop breaks at the first match,
			// so the cursor is left on that row.
			boolean isInsert = true;

			// 遍历 VersionInfo 表,寻找是否存在相同的 VersionInfo 数据
			while (cursor.moveToNext()) {
				// Column 1 holds systemNo, the same index getVersionInfoSimple reads it from.
				if (versionInfo.getSystemNo().equals(cursor.getString(1))) {
					isInsert = false;
					break;
				} else {
					isInsert = true;
				}
			}

			// 系统名称为null,或者等于空字符串时
			if ((versionInfo.getSystemName() == null
					|| "".equals(versionInfo.getSystemName())) && !isInsert) {
				// After the loop the cursor position depends on whether a match was found. On a
				// match, column 3 comes from the matching row.
				versionInfo.setSystemName(cursor.getString(3));
			}

			cursor.close();
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				sqLiteDatabase.close();
			}
			// 如果VersionInfo表中没有相同的数据,则插入新数据
			if (isInsert) {
				// Same new-row path as the empty-table branch, used here when the systemNo is new.
				sqLiteDatabase = openHelper.getWritableDatabase();
				sqLiteDatabase.beginTransaction();
				try {
					sqLiteDatabase.execSQL("update versionInfo set isActived=0");
					// /添加时置当前为活动
					sqLiteDatabase
							.execSQL(
									"insert into versionInfo(systemNo,useim,systemName, totalVersion , apkInfoVersion ,configInfoVersion,isActived) values(?,?,?,?,?,?,?)",
									new Object[] { versionInfo.getSystemNo(),
											versionInfo.getUseim(),
											versionInfo.getSystemName(),
											versionInfo.getTotalVersion(),
											versionInfo.getApkInfo(),
											versionInfo.getConfigInfo(), 1 });
					sqLiteDatabase.setTransactionSuccessful();
				} finally {
					sqLiteDatabase.endTransaction();
				}
			} else {
				// VersionInfo表中存在相同的数据,更新数据
				String systemName = versionInfo.getSystemName();
				String totalVersion = versionInfo.getTotalVersion();
				String apkInfoVersion = versionInfo.getApkInfo();
				String configInfoVersion = versionInfo.getConfigInfo();
				String systemNo = versionInfo.getSystemNo();
				String useIm = versionInfo.getUseim();

				// Builds the SET list from non-empty fields only, so blank values never overwrite
				// stored ones. Each value is added to strlist in the same order as its
				// placeholder. Example: only totalVersion "2.1" and systemNo "S1" give "update
				// versionInfo set totalVersion=?,isActived=1 where  systemNo=?" after the trailing
				// comma is cut, with binds ["2.1","S1"].
				String sql = "update versionInfo set ";
				List<String> strlist = new ArrayList<String>();

				if (useIm != null && !"".equals(useIm)) {
					sql += "useim=?,";
					strlist.add(useIm);
				}
				if (systemName != null && !"".equals(systemName)) {
					sql += "systemName=?,";
					strlist.add(systemName);
				}
				if (totalVersion != null && !"".equals(totalVersion)) {
					sql += "totalVersion=?,";
					strlist.add(totalVersion);
				}
				if (apkInfoVersion != null && !"".equals(apkInfoVersion)) {
					sql += "apkInfoVersion=?,";
					strlist.add(apkInfoVersion);
				}
				if (configInfoVersion != null && !"".equals(configInfoVersion)) {
					sql += "configInfoVersion=?,";
					strlist.add(configInfoVersion);
				}
				sql += "isActived=1";
				// /更新条件置为当前为活动
				if (systemNo != null && !"".equals(systemNo)) {
					sql += " where  systemNo=?,";
					strlist.add(systemNo);
				}

				if (!strlist.isEmpty()) {
					sql = sql.substring(0, sql.length() - 1);
					Object[] bindKeys = strlist.toArray();
					sqLiteDatabase = openHelper.getWritableDatabase();
					sqLiteDatabase.beginTransaction();
					try {
						// Clears the flag on all rows first, in the same transaction, so the
						// update that follows is what sets the active row.
						sqLiteDatabase.execSQL("update versionInfo set isActived=0");
						sqLiteDatabase.execSQL(sql, bindKeys);
						sqLiteDatabase.setTransactionSuccessful();
					} finally {
						sqLiteDatabase.endTransaction();
					}
				} else {
					com.dorratra.androidfwk.System.out.println("versionInfoSimple 内容为空 ,更新表versionInfo失败!");
				}
			}
		}
		sqLiteDatabase.close();
	}

	/**
	 * 获取当前活动的系统
	 *
	 * @return 当前活动系统的编号
	 */
	public String getActiveSystemNo() {
		// The loop keeps overwriting the result, so with several active rows the last one returned
		// wins; with none, the empty string is returned.
		SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
		Cursor cursor = sqLiteDatabase
				.rawQuery("select systemNo from versionInfo where isActived=1",
						null);
		String systemNo = "";
		while (cursor.moveToNext()) {
			systemNo = cursor.getString(0);
		}
		cursor.close();
		if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
			sqLiteDatabase.close();
		}
		return systemNo;
	}

	/**
	 * 获得当前 VersionInfoSimple.
	 * 
	 * @return 数据库中保存的最新的VersionInfoSimple的数据
	 */
	public VersionInfoSimple getVersionInfoSimple() {
		SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
		Cursor cursor = null;
		VersionInfoSimple vInfo = null;

		try {
			// If rawQuery throws, vInfo is still null and null is returned. If no row is active,
			// an empty VersionInfoSimple with no fields set comes back.
			cursor = sqLiteDatabase.rawQuery(
					"select * from versionInfo where isActived=1", null);
			vInfo = new VersionInfoSimple();
			while (cursor.moveToNext()) {
				vInfo.setSystemNo(cursor.getString(1));
				vInfo.setUseim(cursor.getString(2));
				vInfo.setSystemName(cursor.getString(3));
				vInfo.setTotalVersion(cursor.getString(4));
				vInfo.setApkInfo(cursor.getString(5));
				vInfo.setConfigInfo(cursor.getString(6));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and caught failure, so the cursor and the database are released
			// either way.
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				sqLiteDatabase.close();
			}
		}

		return vInfo;
	}

	/**
	 * 获取存储数据的字符串
	 */
	public String getStringByColumnName(String columnName) {
		SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
		Cursor cursor = null;
		String result = null;

		try {
			// columnName is spliced into the SQL text rather than bound, since SQLite binds values
			// but not identifiers. An unknown name throws, is caught, and null is returned.
			cursor = sqLiteDatabase.rawQuery("select " + columnName
					+ " from versionInfo where isActived=1", null);
			while (cursor.moveToNext()) {
				result = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				sqLiteDatabase.close();
			}
		}

		return result;
	}

	/**
	 * 获取存储数据的整数
	 */
	public int getIntByColumnName(String columnName) {
		SQLiteDatabase sqLiteDatabase = openHelper.getReadableDatabase();
		Cursor cursor = null;
		int result = 0;

		try {
			// Same lookup as getStringByColumnName but reads column 0 as an int. It returns 0 when
			// no row is active or the query fails, and the last active row wins.
			cursor = sqLiteDatabase.rawQuery("select " + columnName
					+ " from versionInfo where isActived=1", null);
			while (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				sqLiteDatabase.close();
			}
		}

		return result;
	}
}
