/*
 * Stores incoming instant messages as rows of one SQLite table through a lazily created singleton.
 * The first getInstance call fixes the context, and its application context is kept so no Activity
 * is retained.
 */
package com.dorratra.androidfwk.utils.xmpp.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;

/**
 * 收到的即时消息的本地保存（数据库 dl_im_message.db，表 dl_im_msg_his）
 */
public class DLMessageManager {

	private static DLMessageManager instance;

	private final SQLiteOpenHelper helper;

	private DLMessageManager(Context context) {
		// Schema version 1 with an empty onUpgrade; a schema change needs a new version and
		// upgrade code.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "dl_im_message.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE dl_im_msg_his (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT, "
						+ "content TEXT, msg_time TEXT, from_subjid TEXT, msg_type INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DLMessageManager getInstance(Context context) {
		if (instance == null) {
			instance = new DLMessageManager(context);
		}
		return instance;
	}

	/**
	 * 保存一条消息，返回行号，失败时返回-1
	 */
	public long saveIMMessage(DLIMMessage message) {
		ContentValues cv = new ContentValues();
		cv.put("msg_id", message.getMsgId());
		cv.put("content", message.getContent());
		cv.put("msg_time", message.getTime());
		cv.put("from_subjid", message.getFromSubJid());
		cv.put("msg_type", message.getMsgType());
		try {
			// msg_id has no unique constraint, so saving the same message twice adds two rows.
			// insert gives -1 on a constraint failure, and errors opening the database are turned
			// into -1 as well.
			return helper.getWritableDatabase().insert("dl_im_msg_his", null, cv);
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
