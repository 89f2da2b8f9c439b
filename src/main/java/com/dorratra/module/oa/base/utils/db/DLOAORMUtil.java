/*
 * Stores and reads DLIMMessage records in a per-user SQLite database through DbUtils. Each
 * operation opens its handle through a getIMDBUtilsInstance overload. The context-only overload
 * derives the folder and file name from the cached system number and the current user; the others
 * take an explicit path and name. Most writes upsert one row per remote user id. The list reads
 * return rows sorted by DLIMMessageComparator.
 */
package com.dorratra.module.oa.base.utils.db;

import android.content.Context;
import android.util.Log;

import com.dorratra.androidfwk.db.DbUtils;
import com.dorratra.androidfwk.db.sqlite.Selector;
import com.dorratra.androidfwk.db.sqlite.WhereBuilder;
import com.dorratra.androidfwk.exception.DbException;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.xmpp.db.DLORMUtil;
import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;
import com.dorratra.androidfwk.utils.xmpp.utils.comparators.DLIMMessageComparator;
import com.dorratra.module.oa.base.utils.CommUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DLOAORMUtil extends DLORMUtil {

	/**
	 * Schema version passed to DbUtils.create; raising it fires the listener below, which drops
	 * the DLIMMessage table, so stored messages are discarded rather than migrated.
	 */
	static int IM_DB_VERSION = 7;
	/**
	 * A null db_path falls back to the app files directory plus "/db/". Each returned handle has
	 * transactions enabled and debug output off.
	 */
	public static DbUtils getIMDBUtilsInstance(Context context, String db_path,
			String db_name) throws DbException {
		try{
			DbUtils db_im = DbUtils.create(context,db_path == null?context.getApplicationContext().getFilesDir().getAbsolutePath() + "/db/":db_path, db_name,
					IM_DB_VERSION,
					new DbUtils.DbUpgradeListener() {
						
						@Override
						public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
							Log.e("删除表", "删除表");
							db.dropTable(DLIMMessage.class);
						}
					});
		db_im.configAllowTransaction(true);
		db_im.configDebug(false);
		return db_im;
		}catch(DbException ex){
			throw ex;
		}
	}
	
	/**
	 * Like the overload above, but the caller supplies the schema version and the upgrade
	 * behaviour in place of IM_DB_VERSION and the drop-table listener.
	 */
	public static DbUtils getIMDBUtilsInstance(Context context, String db_path,
			String db_name, int db_version,DbUtils.DbUpgradeListener mDbUpgradeListener) throws DbException {
		try{
			DbUtils db_im = DbUtils.create(context,db_path == null?context.getApplicationContext().getFilesDir().getAbsolutePath() + "/db/":db_path, db_name,
					db_version,
					mDbUpgradeListener);
			db_im.configAllowTransaction(true);
			db_im.configDebug(false);
		return db_im;
		}catch(DbException ex){
			throw ex;
		}
	}
	
	/**
	 * Upserts each message keyed by its remote user id: findById chooses between save, when there
	 * is no row yet, and an update of the columns named by DLIMMessage.getStringColumsNames(). A
	 * handle is fetched again for every element, and an empty list writes nothing.
	 */
	public static void updateIMRecentlyTalkingMsgs(
			List<DLIMMessage> list, Context context, String db_path, String db_name) throws DbException {

		for (int i = 0; i < list.size(); i++) {
			DLIMMessage model = list.get(i);
			DbUtils db_im = getIMDBUtilsInstance(context, db_path, db_name);
			DLIMMessage info = db_im.findById(DLIMMessage.class,
					model.getDbRemoteUserID());
			if (info == null) {
				db_im.save(model);
			} else {
				db_im.update(model, DLIMMessage.getStringColumsNames());
			}
		}

	}
	
	/**
	 * Returns null when findAll yields null; unlike the context-only overload, rows flagged
	 * isHaveDelete are kept.
	 */
	public static List<DLIMMessage> getIMRecentlyTalkingMsgsOrderByDate(Context context,String db_path, String db_name)
			throws DbException {
		DbUtils db_im = getIMDBUtilsInstance(context, db_path, db_name);
		List<DLIMMessage> result = db_im.findAll(DLIMMessage.class);
		if (result != null) {
			Collections.sort(result, new DLIMMessageComparator());
			return result;
		} else {
			return null;
		}
	}
	
	public static void updateIMRecentlyTalkingMsg(DLIMMessage message,Context context, String db_path, String db_name )
			throws DbException {
		DbUtils db_im = getIMDBUtilsInstance(context, db_path, db_name);
		DLIMMessage info = db_im.findById(DLIMMessage.class,
				message.getDbRemoteUserID());
		if (info == null) {
			db_im.save(message);
		} else {
			db_im.update(message, DLIMMessage.getStringColumsNames());
		}
	}
	
	public static DLIMMessage getImMessage(String dbRemoteUserID,Context context){
		return getIMDBUtilsInstance(context).findById(DLIMMessage.class,
				dbRemoteUserID);
	}
	
	/**
	 * Uses <filesDir>/db/<systemNo>/<userId>/ with file <systemNo>_<userId>_im_message.db; e.g.
	 * systemNo "3" and user "u1" give .../db/3/u1/3_u1_im_message.db, one file per system and user
	 * pair.
	 */
	public static DbUtils getIMDBUtilsInstance(Context context) throws DbException {
		String systemno = FwkCommUtil.cache.getAsString("key_local_cache_systemNo");
		return getIMDBUtilsInstance(context,  context.getApplicationContext().getFilesDir().getAbsolutePath() + "/db/" + systemno +"/" + CommUtil.getCurUser().getUserid() +"/", 
				systemno + "_" + CommUtil.getCurUser().getUserid() + "_im_message.db");
	}
	
	public static void updateIMRecentlyTalkingMsgs(
			List<DLIMMessage> list, Context context) throws DbException {

		for (int i = 0; i < list.size(); i++) {
			DLIMMessage model = list.get(i);
			DbUtils db_im = getIMDBUtilsInstance(context);
			DLIMMessage info = db_im.findById(DLIMMessage.class,
					model.getDbRemoteUserID());
			if (info == null) {
				db_im.save(model);
			} else {
				db_im.update(model, DLIMMessage.getStringColumsNames());
			}
		}

	}
	
	/**
	 * Flagged rows stay stored but are hidden from the list; collecting them first and calling
	 * removeAll avoids changing the list while iterating it.
	 */
	public static List<DLIMMessage> getIMRecentlyTalkingMsgsOrderByDate(Context context)
			throws DbException {
		DbUtils db_im = getIMDBUtilsInstance(context);
		List<DLIMMessage> result = db_im.findAll(DLIMMessage.class);
		if (result != null) {
			List<DLIMMessage> deleted = new ArrayList<DLIMMessage>();
			for (DLIMMessage message:result){
				if (message.isHaveDelete()){
					deleted.add(message);
				}
			}
			result.removeAll(deleted);
			Collections.sort(result, new DLIMMessageComparator());
			return result;
		} else {
			return null;
		}
	}
	
	/**
	 * Any exception is caught and ignored, so a failure midway leaves earlier rows deleted and the
	 * rest in place.
	 */
	public static void ClearIMRecentlyMsgsInDataBase(Context context) {
		  try{
			   DbUtils db_im = getIMDBUtilsInstance(context);
			   List<DLIMMessage> list=db_im.findAll(DLIMMessage.class);
			   for (int i = 0; i < list.size(); i++) {
				db_im.delete(list.get(i));
			}
			   }catch(Exception ex){
						
			}
	}
	
	public static void updateIMRecentlyTalkingMsg(DLIMMessage message,Context context)
			throws DbException {
		DbUtils db_im = getIMDBUtilsInstance(context);
		// The sender system number wins when nonzero; e.g. from 0 and to 12 picks 12.
		int systemNo;
		if (message.getFromsystemno() != 0){
			systemNo = message.getFromsystemno();
		}else{
			systemNo = message.getTosystemno();
		}
		WhereBuilder b;
		// With systemNo 0 both columns must be 0; otherwise a row matches when either column
		// equals systemNo.
		if (systemNo == 0){
			b = WhereBuilder.b().expr("db_fromsystemno", "=", systemNo).and("db_tosystemno", "=", systemNo);
		}else{
			b = WhereBuilder.b().expr("db_fromsystemno", "=", systemNo).or("db_tosystemno", "=", systemNo);
		}
		
		DLIMMessage info = db_im.findFirst(Selector.from(DLIMMessage.class).where("db_userid", "=", message.getUserId()).and(b));
		// Only an existing matching row is updated; this overload never inserts.
		if (info != null) {
			db_im.update(message, DLIMMessage.getStringColumsNames());
		}
	}
}
