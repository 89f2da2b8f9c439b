/*
 * Stores user avatar images as SQLite blobs, each with a version number, in three tables:
 * tb_Photos, tb_PrivatePhotos, and tb_ExternalPhotos, which is also keyed by a system number. Each
 * save method first checks whether a row exists, either by counting rows or by reading a stored
 * version, and then updates that row or inserts a new one. The read methods query one blob column
 * and decode it into an ARGB_8888 Bitmap. Every read and save method holds the runtime class's
 * monitor, and most of them close the helper when they finish, so each call reopens the database.
 * Raising the schema version drops all three tables and every stored image with them.
 */
package com.dorratra.module.oa.support.web.serviceImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorratra.module.oa.support.web.util.BASE64Encoder;

/**
 * 
 * @Description: 头像管理
 * 
 */
public class PhotoManager extends SQLiteOpenHelper {

	/**
	 * Database file name passed to the helper; the tables below all live in this one file.
	 */
	public static final String DBNAME = "PhotoDB";

	// 添加用户头像版本号
	public static final int BIG_IMG_VERSION = 1;// 头像为大图version
	/**
	 * These are flag values for the version getters rather than stored versions; the getters
	 * compare only against SMALL_IMG_VERSION.
	 */
	public static final int SMALL_IMG_VERSION = 2;// 头像为小图version
	/**
	 * A zero-length array used only as a monitor; because it is static, every instance shares the
	 * same lock.
	 */
	static final byte[] DB_LOCK = new byte[0];
	BASE64Encoder encoder = new BASE64Encoder();
	public PhotoManager(Context context) {
		// Schema version 3; opening a database created at a lower version runs onUpgrade, which
		// wipes all avatars.
		super(context, DBNAME, null, 3);
	}

	/**
	 * The three tables have the same columns, and tb_ExternalPhotos adds system_no; userId is not
	 * unique, so one row per user depends on the check-then-write steps in the save methods.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 用户头像图片列表
		String sql = "CREATE TABLE tb_Photos (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, bImg BLOB, sImg BLOB, s_version INTEGER, b_version INTEGER);";
		db.execSQL(sql);

		// 用户私人头像图片列表
		sql = "CREATE TABLE tb_PrivatePhotos (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, bImg BLOB, sImg BLOB, s_version INTEGER, b_version INTEGER);";
		db.execSQL(sql);

		// 增加关联的其它系统
		// 用于存放用户在其他关联系统的头像
		sql = "CREATE TABLE tb_ExternalPhotos (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, bImg BLOB, sImg BLOB, s_version INTEGER, b_version INTEGER,system_no TEXT);";
		db.execSQL(sql);

	}

	/**
	 * Drops and recreates the tables whatever oldVersion and newVersion are, so no stored image or
	 * version survives an upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS tb_Photos";
		db.execSQL(sql);
		db.execSQL("DROP TABLE IF EXISTS tb_PrivatePhotos");
		db.execSQL("DROP TABLE IF EXISTS tb_ExternalPhotos");
		onCreate(db);
	}

	/**
	 * 保存用户头像 列表
	 * 
	 * @param user_id
	 *            用户登陆账号
	 * @param bImg
	 *            用户头像 为空时保存空内容
	 * @param ver
	 *            头像版本号
	 * @return 始终为true
	 */
	public boolean saveBigPhoto(String user_id, byte[] bImg, int ver) {
		boolean isExist = false;
		// Holding the class monitor across the existence check and the write stops another save
		// from inserting a second row between them; isExist takes the same monitor again, which
		// Java's reentrant locks allow without blocking.
		synchronized (getClass()) {
			try {
				ContentValues values = new ContentValues();
				// A null image is stored as an empty blob; reading it back gives a non-null
				// zero-length array, which BitmapFactory cannot decode, so getBigPhoto returns
				// null for it.
				values.put("bImg", bImg == null ? new byte[0] : bImg);
				values.put("b_version", ver);
				// isExist closes the helper before it returns, so the getWritableDatabase calls
				// below reopen the database.
				isExist = isExist(user_id);

				if (isExist) {// 数据库已经存在 更新头像版本号和数据
					String[] params = { user_id };
					// Only bImg and b_version change, so a small image already saved in the same
					// row keeps its sImg and s_version.
					this.getWritableDatabase().update("tb_Photos", values,
							"userId=?", params);
				} else {// 插入[用户账号（userId） 版本号（b_version） 用户头像数据（bImg） ]
					SQLiteDatabase db = this.getWritableDatabase();
					// userId is set only when inserting; a row created here has no sImg or
					// s_version until saveSmallPhoto updates it.
					values.put("userId", user_id);
					db.insert("tb_Photos", null, values);
				}
			} catch (Exception e) {
				// Failures are printed and swallowed, and the method still returns true, so
				// callers cannot detect a failed write.
				e.printStackTrace();
			}finally{
				// Closing after every save releases the connection; the next call opens it again.
				close();
			}

		}
		return true;
	}

	/**
	 * 保存用户头像 列表
	 * 
	 * @param user_id
	 *            用户登陆账号
	 * @param sImg
	 *            用户头像 为空时保存空内容
	 * @param ver
	 *            头像版本号
	 * @return 始终为true
	 */
	public boolean saveSmallPhoto(String user_id, byte[] sImg, int ver) {
		boolean isExist = false;
		synchronized (getClass()) {
			try {
				ContentValues values = new ContentValues();
				// This mirrors saveBigPhoto but writes the small-image columns of the same
				// tb_Photos row, so big and small saves for one user share a row.
				values.put("sImg", sImg == null ? new byte[0] : sImg);
				values.put("s_version", ver);
				isExist = isExist(user_id);

				if (isExist) {// 数据库已经存在 更新头像版本号和数据
					String[] params = { user_id };
					this.getWritableDatabase().update("tb_Photos", values,
							"userId=?", params);
				} else {// 插入[用户账号（userId） 版本号（s_version） 用户头像数据（sImg） ]
					SQLiteDatabase db = this.getWritableDatabase();
					values.put("userId", user_id);
					db.insert("tb_Photos", null, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				close();
			}
		}
		return true;
	}

	/**
	 * @Title: isExist
	 * @Description: 用户头像是否已经存在
	 * @param userName
	 *            用户账号
	 * @return 结果是否存在
	 * 
	 */
	public boolean isExist(String userName) {

		boolean isExist = false;
		synchronized (getClass()) {
			SQLiteDatabase db = this.getReadableDatabase();
			String[] params = { userName };
			// count(*) always returns exactly one row; for example, two rows for the same userId
			// give 2, which still counts as existing.
			Cursor cursor = db.rawQuery("select count(*) from tb_Photos where userId=?", params);
			bb: if (cursor.moveToNext()) {
				int row = cursor.getInt(0);
				if (row > 0) {
					isExist = true;
				}
			}
			cursor.close();
			// The helper is closed while the lock is still held, so a caller that goes on to write
			// must reopen the database.
			close();
		}

		return isExist;
	}

	/**
	 * 
	 * @Title: getVersion
	 * @Description: 获取保存用戴头像的版本
	 * @param user_id
	 *            用户账号
	 * @param flag
	 *            为SMALL_IMG_VERSION时获取小头像版本，否则获取大头像版本
	 * @return 版本号
	 * 
	 */
	public int getVersion(String user_id, int flag) {

		// Returns 0 when no row matches, so a missing user and a stored version of 0 look the same
		// to callers.
		int ver = 0;
		synchronized (getClass()) {
			SQLiteDatabase db = this.getReadableDatabase();
			String[] columns = new String[1];
			// A flag other than SMALL_IMG_VERSION reads b_version.
			if (flag == SMALL_IMG_VERSION)
				columns[0] = "s_version";
			else
				columns[0] = "b_version";
			String selection = "userId=?";
			String[] selectionArgs = { user_id };
			Cursor cursor = db.query("tb_Photos", columns, selection,
					selectionArgs, null, null, null);
			// The labeled break only leaves the if block, so when duplicate rows exist the first
			// one returned decides the version.
			bb: if (cursor.moveToNext()) {
				ver = cursor.getInt(0);
				break bb;
			}
			cursor.close();
			close();
		}
		return ver;
	}

	/**
	 * 
	 * @Title: getSmallPhoto
	 * @Description: 获取保存用户对应的小头像数据
	 * 
	 * @param userName
	 *            用户账号
	 * @return 小头像Bitmap数据
	 * 
	 */
	public Bitmap getSmallPhoto(String userName) {
		Bitmap bm = null;
		synchronized (getClass()) {
			// a is taken before opening the database and a1 before decoding, so the two printed
			// figures cover those two steps separately.
			long a=com.dorratra.androidfwk.System.currentTimeMillis();
				SQLiteDatabase db = this.getReadableDatabase();
			com.dorratra.androidfwk.System.out.println("-----------------decodeToBmp >" + (com.dorratra.androidfwk.System.currentTimeMillis() - a));
			String[] columns = { "sImg" };
			String selection = "userId=?";
			String[] selectionArgs = { userName };
			Cursor cursor = db.query("tb_Photos", columns, selection,
					selectionArgs, null, null, null);
			// There is no finally block here, so this early return must close the cursor and the
			// helper itself.
			if (!cursor.moveToNext()) {
				cursor.close();
				close();
				return null;
			}
			// The blob is copied out as an array before the cursor closes, so decoding below works
			// without the database.
			byte[] b = cursor.getBlob(0);

			cursor.close();
			close();
			long a1=com.dorratra.androidfwk.System.currentTimeMillis();
			if (b != null) {
				BitmapFactory.Options bitmapOptions =new BitmapFactory.Options();
				/*以ARGB_8888格式解码图片*/
				bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// decodeByteArray returns null for empty or undecodable bytes, so a stored
				// placeholder comes back as a null Bitmap.
				bm = BitmapFactory.decodeByteArray(b, 0, b.length,bitmapOptions);
			} 
			
			com.dorratra.androidfwk.System.out.println("-----------------decodeToBmp >" + (com.dorratra.androidfwk.System.currentTimeMillis() - a1));
		}
		return bm;
	}

	/**
	 * 
	 * @Title: getBigPhoto
	 * @Description: 获取保存用户对应的大头像数据
	 * 
	 * 
	 * @param user_id
	 *            用户账号
	 * @return 大头像Bitmap数据
	 * 
	 */
	public Bitmap getBigPhoto(String user_id) {
		Bitmap image = null;
		synchronized (getClass()) {
			long a=com.dorratra.androidfwk.System.currentTimeMillis();
			SQLiteDatabase db = this.getReadableDatabase();
			com.dorratra.androidfwk.System.out.println("-----------------decodeToBmp >" + (com.dorratra.androidfwk.System.currentTimeMillis() - a));
			String[] columns = { "bImg" };
			String selection = "userId=?";
			String[] selectionArgs = { user_id };
			Cursor cursor = db.query("tb_Photos", columns, selection,
					selectionArgs, null, null, null);
			// This follows the same path as getSmallPhoto but reads bImg; a missing row and an
			// empty blob both end in null.
			if (!cursor.moveToNext()) {
				cursor.close();
				close();
				return null;
			}
			byte[] b = cursor.getBlob(0);

			cursor.close();
			close();

			long a1=com.dorratra.androidfwk.System.currentTimeMillis();
			if (b != null) {
				BitmapFactory.Options bitmapOptions =new BitmapFactory.Options();
				/*以ARGB_8888格式解码图片*/
				bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;;
				image = BitmapFactory.decodeByteArray(b, 0, b.length, bitmapOptions);
			} 
			
			com.dorratra.androidfwk.System.out.println("-----------------decodeToBmp >" + (com.dorratra.androidfwk.System.currentTimeMillis() - a1));
			
		}
		return image;
	}

	/**
	 * 保存私人头像 列表
	 * @param user_id
	 *            用户登陆账号
	 * @param sImg
	 * 			  私人头像文件流
	 * @param ver
	 *            头像版本号
	 * @return 头像为空时为false，否则为true
	 */
	public boolean savePrivateSmallPhoto(String user_id, byte[] sImg, int ver) {
		synchronized (getClass()) {
			// A null image is rejected with false before any database access, whereas
			// saveSmallPhoto stores an empty blob instead.
			if (sImg == null) {
				return false;
			}
			try {
				ContentValues values = new ContentValues();
				values.put("sImg", sImg);
				values.put("s_version", ver);
				// DB_LOCK is taken inside the class monitor, so every path that nests both locks
				// acquires them in the same order.
				synchronized (DB_LOCK) {
					// Existence is inferred from the version: a missing row reads as 0, so only a
					// positive stored s_version leads to an update and any other value leads to an
					// insert.
					int version = getPrivateVersion(user_id, SMALL_IMG_VERSION);
					if (version > 0) {// 数据库已经存在 更新头像版本号和数据
						String[] params = { user_id };
						this.getWritableDatabase().update(
								"tb_PrivatePhotos", values, "userId=?",
								params);
					} else {// 插入[用户账号（userId） 版本号（s_version） 用户头像数据（sImg） ]
						SQLiteDatabase db = this
								.getWritableDatabase();
						values.put("userId", user_id);
						db.insert("tb_PrivatePhotos",
								null, values);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				close();
			}
		}
		return true;
	}

	/**
	 * 获取保存用戴*私人头像*的版本
	 * 
	 * @param user_id
	 *            用户账号
	 * @param flag
	 *            为SMALL_IMG_VERSION时获取小头像版本，否则获取大头像版本
	 * @return 版本号
	 * 
	 */
	public int getPrivateVersion(String user_id, int flag) {

		// This works like getVersion against tb_PrivatePhotos: it returns 0 when no row exists and
		// otherwise the first row's value.
		int ver = 0;
		synchronized (getClass()) {
			SQLiteDatabase db = this.getReadableDatabase();
			String[] columns = new String[1];
			if (flag == SMALL_IMG_VERSION)
				columns[0] = "s_version";
			else
				columns[0] = "b_version";
			String selection = "userId=?";
			String[] selectionArgs = { user_id };
			Cursor cursor = db.query("tb_PrivatePhotos", columns,
					selection, selectionArgs, null, null, null);
			bb: if (cursor.moveToNext()) {
				ver = cursor.getInt(0);
				break bb;
			}
			cursor.close();
			close();
		}
		return ver;
	}

	/**
	 * 获取保存用户对应的*私人小头像*数据
	 * 
	 * @param userName
	 *            用户账号
	 * @return 小头像Bitmap数据
	 * 
	 */
	public Bitmap getPrivateSmallPhoto(String userName) {
		Bitmap bm = null;
		synchronized (getClass()) {
			long a=com.dorratra.androidfwk.System.currentTimeMillis();
			SQLiteDatabase db = this.getReadableDatabase();
			com.dorratra.androidfwk.System.out.println("-----------------decodeToBmp >" + (com.dorratra.androidfwk.System.currentTimeMillis() - a));
			String[] columns = { "sImg" };
			String selection = "userId=?";
			String[] selectionArgs = { userName };
			Cursor cursor = db.query("tb_PrivatePhotos", columns,
					selection, selectionArgs, null, null, null);
			// An unknown user returns null here, and the helper is closed before the return.
			if (!cursor.moveToNext()) {
				cursor.close();
				close();
				return null;
			}
			byte[] b = cursor.getBlob(0);

			cursor.close();
			close();
			
			long a1=com.dorratra.androidfwk.System.currentTimeMillis();
			if (b != null) {
				BitmapFactory.Options bitmapOptions =new BitmapFactory.Options();
				/*以ARGB_8888格式解码图片*/
				bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;;
				bm = BitmapFactory.decodeByteArray(b, 0, b.length,bitmapOptions);
			} 
			
			com.dorratra.androidfwk.System.out.println("-----------------decodeToBmp >" + (com.dorratra.androidfwk.System.currentTimeMillis() - a1));

		}
		return bm;
	}
	
	/*********************************增加关联的其它系统START**********************************/
	/**
	 * 用于存放来自其他关联系统的用户头像 
	 * 
	 * 保存用户头像 列表
	 * @param user_id
	 *            用户登陆账号
	 * @param systemId
	 * 			  系统编号
	 * @param bImg
	 *            用户头像
	 * @param ver
	 *            头像版本号
	 * @return 头像为空时为false，否则为true
	 */
	public synchronized boolean saveExternalBigPhoto(String user_id,
			String systemId, byte[] bImg, int ver) {
		// The synchronized modifier locks this instance first, then the class monitor, then
		// DB_LOCK inside, so the three locks are always taken in that order.
		synchronized (getClass()) {
			SQLiteDatabase db = null;
			try {
				if (bImg == null) {
					return false;
				}
				
				ContentValues values = new ContentValues();
				values.put("bImg", bImg);
				// The big-image save writes b_version, and the existence check below reads both
				// versions, so big and small saves keep separate version values in one row.
				values.put("b_version", ver);
				values.put("system_no", systemId);

				synchronized (DB_LOCK) {
					// The row counts as existing if either version is positive; for example,
					// s_version 0 and b_version 5 give max 5, which leads to an update. A row with
					// both versions at 0 is inserted again.
					int version = Math.max(getExternalVersion(user_id, systemId, SMALL_IMG_VERSION),
							getExternalVersion(user_id, systemId, BIG_IMG_VERSION));
					if (version > 0) {// 数据库已经存在 更新头像版本号和数据
						// Rows are matched on both userId and system_no, so one user can hold a
						// separate avatar for each system.
						String[] params = { user_id, systemId };
						db = this.getWritableDatabase();
						db.update("tb_ExternalPhotos", values,
								"userId=? AND system_no=?", params);
					} else {// 插入[用户账号（userId） 版本号（s_version） 用户头像数据（bImg） ]
						db = this.getWritableDatabase();
						values.put("userId", user_id);
						db.insert("tb_ExternalPhotos", null, values);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(db != null) {
					if(db.isOpen()) {
						
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * This mirrors saveExternalBigPhoto but writes sImg and s_version; because the existence check
	 * still reads both versions, a row created by a big save is updated here rather than
	 * duplicated.
	 */
	public synchronized boolean saveExternalSmallPhoto(String user_id,
			String systemId, byte[] sImg, int ver) {
		synchronized (getClass()) {
			SQLiteDatabase db = null;
			try {
				if (sImg == null) {
					return false;
				}
				
				ContentValues values = new ContentValues();
				values.put("sImg", sImg);
				values.put("s_version", ver);
				values.put("system_no", systemId);

				synchronized (DB_LOCK) {
					int version = Math.max(getExternalVersion(user_id, systemId, SMALL_IMG_VERSION),
							getExternalVersion(user_id, systemId, BIG_IMG_VERSION));
					if (version > 0) {// 数据库已经存在 更新头像版本号和数据
						String[] params = { user_id, systemId };
						db = this.getWritableDatabase();
						db.update("tb_ExternalPhotos", values,
								"userId=? AND system_no=?", params);
					} else {// 插入[用户账号（userId） 版本号（s_version） 用户头像数据（sImg） ]
						db = this.getWritableDatabase();
						values.put("userId", user_id);
						db.insert("tb_ExternalPhotos", null, values);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(db != null) {
					if(db.isOpen()) {
						
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * 获取保存用戴头像的版本
	 * @param user_id
	 *            用户账号
	 * @param systemId
	 * 			  系统编号
	 * @param flag
	 *            为SMALL_IMG_VERSION时获取小头像版本，否则获取大头像版本
	 * @return 版本号
	 * 
	 */
	public synchronized int getExternalVersion(String user_id, String systemId, int flag) {
		// Returns 0 when no row matches the userId and system_no pair; each call closes the
		// helper, so the save methods reopen it after their two version lookups.
		synchronized (getClass()) {
			int ver = 0;
			SQLiteDatabase db = this.getReadableDatabase();
			String[] columns = new String[1];
			if (flag == SMALL_IMG_VERSION)
				columns[0] = "s_version";
			else
				columns[0] = "b_version";
			String selection = "userId=? AND system_no=?";
			String[] selectionArgs = { user_id, systemId };
			Cursor cursor = db.query("tb_ExternalPhotos", columns,
					selection, selectionArgs, null, null, null);
			bb: if (cursor.moveToNext()) {
				ver = cursor.getInt(0);
				break bb;
			}
			cursor.close();
			close();
			return ver ;
		}
		
	}
	
	/**
	 * 获取保存用户对应的大头像数据
	 * @param user_id
	 *            用户账号
	 * @param systemId
	 * 			  系统编号
	 * @return 大头像Bitmap数据
	 * 
	 */
	public synchronized  Bitmap getExternalBigPhoto(String user_id, String systemId) {
		// This follows the tb_Photos read path, filtered by system number as well; it returns null
		// for a missing row and for bytes that fail to decode.
		synchronized (getClass()) {
			Bitmap image = null;
			long a=com.dorratra.androidfwk.System.currentTimeMillis();
			SQLiteDatabase db = this.getReadableDatabase();
			com.dorratra.androidfwk.System.out.println("-----------------decodeToBmp >" + (com.dorratra.androidfwk.System.currentTimeMillis() - a));
			String[] columns = { "bImg" };
			String selection = "userId=? AND system_no=?";
			String[] selectionArgs = { user_id, systemId };
			Cursor cursor = db.query("tb_ExternalPhotos", columns,
					selection, selectionArgs, null, null, null);
			if (!cursor.moveToNext()) {
				cursor.close();
				close();
				return null;
			}
			byte[] b = cursor.getBlob(0);
			cursor.close();
			close();

			long a1=com.dorratra.androidfwk.System.currentTimeMillis();
			if(b !=null) {
				BitmapFactory.Options bitmapOptions =new BitmapFactory.Options();
				/*以ARGB_8888格式解码图片*/
				bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;;
				image = BitmapFactory.decodeByteArray(b, 0, b.length,bitmapOptions);
			}
			 com.dorratra.androidfwk.System.out.println("-----------------decodeToBmp >" + (com.dorratra.androidfwk.System.currentTimeMillis() - a1));

			return image;
		}
	}
	
	/**
	 * Same as getExternalBigPhoto, but reads the sImg column of the matching row.
	 */
	public synchronized Bitmap getExternalSmallPhoto(String user_id, String systemId) {
		synchronized (getClass()) {
			Bitmap bm = null;
			long a=com.dorratra.androidfwk.System.currentTimeMillis();
			SQLiteDatabase db = this.getReadableDatabase();
			com.dorratra.androidfwk.System.out.println("-----------------decodeToBmp >" + (com.dorratra.androidfwk.System.currentTimeMillis() - a));
			String[] columns = { "sImg" };
			String selection = "userId=? AND system_no=?";
			String[] selectionArgs = { user_id, systemId };
			Cursor cursor = db.query("tb_ExternalPhotos", columns,
					selection, selectionArgs, null, null, null);
			if (!cursor.moveToNext()) {
				cursor.close();
				close();
				return null;
			}
			byte[] b = cursor.getBlob(0);

			cursor.close();
			close();
			
			long a1=com.dorratra.androidfwk.System.currentTimeMillis();
			if (b != null) {
				BitmapFactory.Options bitmapOptions =new BitmapFactory.Options();
				/*以ARGB_8888格式解码图片*/
				bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;;
				bm = BitmapFactory.decodeByteArray(b, 0, b.length,bitmapOptions);
			} 
			com.dorratra.androidfwk.System.out.println("-----------------decodeToBmp >" + (com.dorratra.androidfwk.System.currentTimeMillis() - a1));
			return bm;
		}
	}
	/*********************************增加关联的其它系统END**********************************/
	
	
}
