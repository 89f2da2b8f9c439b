/*
 * Downloads one HTTP file by splitting it into equal blocks that DownloadThreads fetch in parallel
 * into a preallocated local file, and keeps per-thread byte counts in the filedownlog table keyed
 * by URL and thread id. The constructor probes the URL for size and name and loads any stored
 * counts. download then seeds or reuses those counts, starts one thread per block, and polls every
 * 900 ms to report progress and restart dead threads. Each DownloadThread gets this downloader,
 * and append and update are synchronized so concurrent callers change downloadSize, data and the
 * table one at a time. stop sets a flag read by the polling loop.
 */
package com.dorratra.module.oa.support.web.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorratra.androidfwk.utils.system.DLLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads one file with threadNum DownloadThreads, each fetching one block through a Range
 * request. What each thread has written is kept in the filedownlog table of DBOpenHelper, so a
 * stopped download goes on where it left off.
 */
public class FileDownloader {
	private static final String TAG = "FileDownloader";

	private Context context;
	/**
	 * Opens the database that holds the filedownlog rows read by getData and written by save,
	 * update and delete.
	 */
	private DBOpenHelper dbHelper;
	/** Bytes downloaded so far. */
	private int downloadSize = 0;
	/** Size of the whole file. */
	public int fileSize = 0;
	/** Name the file is saved under. */
	public String fileName;
	/**
	 * One slot per block; threadNum fixes its length, and that length sets how many blocks the
	 * file is split into.
	 */
	private DownloadThread[] threads;
	private File saveFile;
	/** Bytes written by each thread, by thread id (from 1). */
	private Map<Integer, Integer> data = new LinkedHashMap<Integer, Integer>();
	/**
	 * Bytes per thread: fileSize divided by the thread count, rounded up, so the last block may be
	 * shorter.
	 */
	private int block;
	private String downloadUrl;
	/**
	 * Set by stop; it ends the polling loop in download and suppresses later progress calls.
	 */
	private boolean stopped;

	/**
	 * Reads the size (and, when fileName is blank, the name) of the file at downloadUrl.
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, String fileName, int threadNum) {
		try {
			this.context = context;
			this.downloadUrl = downloadUrl;
			this.dbHelper = new DBOpenHelper(context);
			URL url = new URL(this.downloadUrl);
			// The save directory is created here, before any network work.
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			this.threads = new DownloadThread[threadNum];
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", downloadUrl);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();
			DownloadThread.printResponseHeader(conn);
			// Any status other than 200 aborts, so a server answering 206 or a redirect to this
			// first request is treated as a failure.
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				throw new RuntimeException("server no response ");
			}
			// getContentLength gives -1 when the server sends no length; zero or less aborts,
			// since the block split and preallocation need a known size.
			this.fileSize = conn.getContentLength();
			if (this.fileSize <= 0) {
				conn.disconnect();
				throw new RuntimeException("Unkown file size ");
			}
			// A null or blank name is replaced by the name from the response or the URL (see
			// getFileName).
			this.fileName = (fileName == null || "".equals(fileName.trim())) ? getFileName(conn) : fileName;
			conn.disconnect();
			this.saveFile = new File(saveDir, this.fileName);
			Map<Integer, Integer> logdata = getData(downloadUrl);
			// Stored counts are reused only when there is exactly one row per thread; a download
			// recorded with another thread count starts over in download.
			if (logdata.size() == this.threads.length) {
				this.data.putAll(logdata);
				for (int i = 0; i < this.threads.length; i++) {
					// Sums the stored counts so downloadSize, and the first progress report, start
					// from what was already written.
					this.downloadSize += this.data.get(i + 1);
				}
			}
			// Example: fileSize 10 with 3 threads gives 10 % 3 = 1, so block is 4 and the threads
			// start at 0, 4 and 8.
			this.block = (this.fileSize % this.threads.length) == 0 ? this.fileSize / this.threads.length
					: this.fileSize / this.threads.length + 1;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			DLLog.e(TAG, e.toString());
			throw new RuntimeException("don't connection this url", e);
		}
	}

	/** The thread count. */
	public int getThreadSize() {
		return threads.length;
	}

	/** The size of the whole file. */
	public int getFileSize() {
		return fileSize;
	}

	/** Adds len downloaded bytes. */
	protected synchronized void append(int len) {
		downloadSize += len;
	}

	/** Records how far thread threadId has got. */
	protected synchronized void update(int threadId, int pos) {
		// Keeps the in-memory count and the table row in step, so a later restart or a new
		// downloader resumes from pos.
		this.data.put(threadId, pos);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("update filedownlog set downlength=? where downpath=? and threadid=?",
				new Object[] { pos, this.downloadUrl, threadId });
	}

	/**
	 * Runs the download until it completes or stop is called, calling listener with the bytes
	 * downloaded and the file size about once a second. Returns the bytes downloaded.
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		// Sets the file to its full length before any thread starts, so every block offset lies
		// inside the file.
		RandomAccessFile randOut = new RandomAccessFile(this.saveFile, "rw");
		if (this.fileSize > 0) {
			randOut.setLength(this.fileSize);
		}
		randOut.close();
		URL url = new URL(this.downloadUrl);
		// When there is no usable record (first run or a different thread count), every thread
		// restarts at 0 and fresh rows replace any old ones for this URL.
		if (this.data.size() != this.threads.length) {
			this.data.clear();
			for (int i = 0; i < this.threads.length; i++) {
				this.data.put(i + 1, 0);
			}
			this.downloadSize = 0;
			save(this.downloadUrl, this.data);
		}
		for (int i = 0; i < this.threads.length; i++) {
			int downLength = this.data.get(i + 1);
			// A thread starts at its block start plus what it already wrote; for example, with
			// block 4 and thread 2 having written 1 byte, it starts at offset 5.
			this.threads[i] = new DownloadThread(this, url, this.saveFile, this.block, downLength, i + 1,
					this.block * i + downLength, this.fileSize);
			this.threads[i].setPriority(7);
			this.threads[i].start();
		}
		boolean notFinish = true;
		while (notFinish && !stopped) {
			// The sleep sets the reporting rate; notFinish is recomputed from scratch on each
			// pass.
			Thread.sleep(900);
			notFinish = false;
			for (int i = 0; i < this.threads.length; i++) {
				if (this.threads[i] != null && !this.threads[i].isFinish()) {
					notFinish = true;
					// a failed thread starts again from what it had written
					if (this.threads[i].getDownLength() == -1 && !this.threads[i].isAlive()) {
						// The replacement thread resumes from the count held in data, the last
						// value recorded through update.
						int downLength = this.data.get(i + 1);
						this.threads[i] = new DownloadThread(this, url, this.saveFile, this.block, downLength, i + 1,
								this.block * i + downLength, this.fileSize);
						this.threads[i].setPriority(7);
						this.threads[i].start();
					}
				}
			}
			if (listener != null && !stopped) {
				// The reported size is capped at fileSize, so the listener never sees more than
				// the total.
				listener.onDownloadSize(Math.min(this.downloadSize, this.fileSize), this.fileSize);
			}
		}
		if (!notFinish) {
			// Rows are removed only after every thread finished; after stop they stay, so a new
			// downloader for the same URL resumes.
			delete(this.downloadUrl);
		}
		return this.downloadSize;
	}

	/** Stops every thread; what they wrote stays recorded. */
	public void stop() {
		stopped = true;
		if (threads != null) {
			for (DownloadThread thread : threads) {
				if (thread != null) {
					thread.stopThread();
				}
			}
		}
	}

	/**
	 * Takes the name from Content-Disposition when it has a usable one, else from the last path
	 * segment of the URL.
	 */
	private String getFileName(HttpURLConnection conn) {
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition != null) {
			// Example: for attachment; filename="a%20b.apk" the group is a%20b.apk, which decodes
			// to "a b.apk"; if decoding fails, the raw group is kept.
			Matcher m = Pattern.compile(".*filename=\"?([^\";]+)\"?.*", Pattern.CASE_INSENSITIVE).matcher(disposition);
			if (m.find()) {
				String dispName;
				try {
					dispName = URLDecoder.decode(m.group(1), "UTF-8");
				} catch (Exception e) {
					dispName = m.group(1);
				}
				// Drops anything up to the last slash or backslash, so "../x/y.apk" becomes
				// "y.apk"; an empty result, "." and ".." fall through to the URL.
				dispName = dispName.substring(Math.max(dispName.lastIndexOf('/'), dispName.lastIndexOf('\\')) + 1);
				if (dispName.length() > 0 && !".".equals(dispName) && !"..".equals(dispName)) {
					return dispName;
				}
			}
		}
		String path = this.downloadUrl;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = java.util.UUID.randomUUID() + ".tmp";
		}
		return name;
	}

	/**
	 * Returns threadid mapped to downlength for the URL, or an empty map when nothing is stored.
	 */
	private Map<Integer, Integer> getData(String path) {
		Map<Integer, Integer> result = new LinkedHashMap<Integer, Integer>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select threadid, downlength from filedownlog where downpath=?",
				new String[] { path });
		try {
			while (cursor.moveToNext()) {
				result.put(cursor.getInt(0), cursor.getInt(1));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Replaces all rows for the URL inside one transaction, so the table never holds a mix of old
	 * and new rows.
	 */
	private void save(String path, Map<Integer, Integer> map) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from filedownlog where downpath=?", new Object[] { path });
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL("insert into filedownlog(downpath, threadid, downlength) values(?,?,?)",
						new Object[] { path, entry.getKey(), entry.getValue() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void delete(String path) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("delete from filedownlog where downpath=?", new Object[] { path });
	}
}
