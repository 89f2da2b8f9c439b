/*
 * Saves notices into one SQLite table through a lazily created singleton that keeps the
 * application context of the first caller.
 */
package com.dorratra.androidfwk.utils.xmpp.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorratra.androidfwk.utils.xmpp.model.DLNotice;

/**
 * 通知的本地保存（数据库 dl_notice.db，表 dl_notice）
 */
public class DLNoticeManager {

	private static DLNoticeManager instance;

	private final SQLiteOpenHelper helper;

	private DLNoticeManager(Context context) {
		// Version 1 with an empty onUpgrade, so the table is only ever created by onCreate.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), "dl_notice.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE dl_notice (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
						+ "notice_type INTEGER, content TEXT, notice_from TEXT, status INTEGER, notice_time TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DLNoticeManager getInstance(Context context) {
		if (instance == null) {
			instance = new DLNoticeManager(context);
		}
		return instance;
	}

	/**
	 * 保存通知并把新的id设回notice；失败时返回-1
	 */
	public long saveNotice(DLNotice notice) {
		ContentValues cv = new ContentValues();
		cv.put("title", notice.getTitle());
		cv.put("notice_type", notice.getNoticeType());
		cv.put("content", notice.getContent());
		cv.put("notice_from", notice.getFrom());
		cv.put("status", notice.getStatus());
		cv.put("notice_time", notice.getNoticeTime());
		try {
			// Only a successful insert changes the notice; on -1 its id stays as it was. The row
			// id is narrowed to int for setId.
			long id = helper.getWritableDatabase().insert("dl_notice", null, cv);
			if (id != -1) {
				notice.setId((int) id);
			}
			return id;
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
