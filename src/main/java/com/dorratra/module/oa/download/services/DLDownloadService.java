/*
 * Downloads files on background threads, one Task per URL, and reports to the download page by
 * broadcasts that stay within this app's package. Commands arrive through onStartCommand and are
 * dispatched by handle. The shared tasks map is keyed by URL and guarded by synchronizing on the
 * map itself; it holds every task that has been added and not yet completed or deleted. A Task's
 * thread reads the temp file's length, asks for the rest with a Range header and appends, and on
 * completion it renames the file and removes itself from the map.
 */
package com.dorratra.module.oa.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorratra.module.oa.base.model.DLDownloadFileInfo;
import com.dorratra.module.oa.download.utils.DLDownloadUtils;
import com.dorratra.module.oa.download.utils.data.DLDownloadDataFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 下载服务: takes the download page's commands (action
 * com.dorratra.androidoa.download.services.IDLDownloadService, extra "type": 2 start, 6 add,
 * 3 pause, 5 continue, 4 delete) and tells the page what happens (action
 * com.ydy.download.activities.Activity: 6 added, 0 progress, 1 completed, 4 deleted, 10 the
 * file is there already). A file is written to "<path>.tmp" and renamed when complete; a paused
 * task resumes from the bytes it has.
 */
public class DLDownloadService extends Service {

	/**
	 * Insertion order is kept, so TYPE_START lists tasks in the order they were added. Every
	 * access locks the map because task threads remove entries while commands arrive on the main
	 * thread.
	 */
	private final Map<String, Task> tasks = new LinkedHashMap<String, Task>();

	class Task implements Runnable {
		final DLDownloadFileInfo info;
		final String url;
		final File file;
		/**
		 * These are volatile because the main thread sets them and the download thread reads them
		 * in its loop. A flag takes effect before the next read, so at most one more buffer is
		 * written.
		 */
		volatile boolean paused;
		volatile boolean deleted;
		/**
		 * The thread of the latest start; CONTINUE only starts a new one when this is null or no
		 * longer alive.
		 */
		Thread thread;

		Task(DLDownloadFileInfo info) {
			this.info = info;
			this.url = info.getProperty().getDownloadURL();
			this.file = new File(DLDownloadUtils.getFilePath(info));
		}

		File tempFile() {
			return new File(file.getPath() + ".tmp");
		}

		void start() {
			// Clears a pause flag left by a pause or an error; otherwise the new thread would stop
			// before its first read.
			paused = false;
			thread = new Thread(this, "download");
			thread.start();
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				File temp = tempFile();
				temp.getParentFile().mkdirs();
				// Bytes already on disk from an earlier run, or 0 when the temp file does not
				// exist.
				long done = temp.length();
				conn = (HttpURLConnection) new URL(url).openConnection();
				if (done > 0) {
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				}
				int code = conn.getResponseCode();
				// With done reset to 0 the stream below opens without append and overwrites the
				// temp file. For example, 1000 kept bytes and a 200 answer start the file over.
				if (code != HttpURLConnection.HTTP_PARTIAL) {
					done = 0; // the server sends the whole file again
				}
				if (code >= 400) {
					throw new IOException("HTTP " + code);
				}
				long length = conn.getContentLength();
				// The total is known only when the server sends a length. For example, 1000 kept
				// bytes plus a 206 body of 4000 gives 5000; an unknown length gives -1, which
				// getProgress shows as 0.
				long total = length < 0 ? -1 : done + length;
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(temp, done > 0);
				byte[] buf = new byte[8192];
				long lastTime = System.currentTimeMillis(), lastDone = done;
				int n;
				try {
					while (!paused && !deleted && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						long now = System.currentTimeMillis();
						// Progress goes out at most once every 500 ms. The speed is the bytes
						// since the last report scaled to one second: 65536 bytes in 500 ms gives
						// 131072 bytes/s.
						if (now - lastTime >= 500) {
							sendProgress(this, (done - lastDone) * 1000 / (now - lastTime), done, total);
							lastTime = now;
							lastDone = done;
						}
					}
				} finally {
					out.close();
					in.close();
				}
				// Delete is checked before pause, so a task with both flags set loses its partial
				// file. A paused task keeps its file, so a later start resumes from its length.
				if (deleted) {
					temp.delete();
					return;
				}
				if (paused) {
					return;
				}
				// The final report uses done as the total, so it shows 100 even when the server
				// sent no length.
				sendProgress(this, 0, done, done);
				file.delete();
				if (!temp.renameTo(file)) {
					throw new IOException("cannot rename " + temp);
				}
				synchronized (tasks) {
					tasks.remove(url);
				}
				Intent intent = pageIntent(DLDownloadUtils.TYPE_COMPLETED, url);
				intent.putExtra("file_absolute_path", file.getAbsolutePath());
				sendBroadcast(intent);
			} catch (IOException e) {
				e.printStackTrace();
				// An error leaves the task in the map, marked paused with its temp file kept, so a
				// CONTINUE retries from the bytes already written.
				paused = true;
				Intent intent = pageIntent(DLDownloadUtils.TYPE_ERROR, url);
				intent.putExtra("error_msg", e.toString());
				sendBroadcast(intent);
			} finally {
				if (conn != null) conn.disconnect();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			handle(intent);
		}
		// The system does not restart this service with a null intent after killing it. The tasks
		// held in memory are then gone, while their temp files remain on disk.
		return START_NOT_STICKY;
	}

	void handle(Intent intent) {
		int type = intent.getIntExtra("type", -1);
		String url = intent.getStringExtra("url");
		switch (type) {
		case DLDownloadUtils.TYPE_START:
			// the page has just opened: list the tasks still held
			synchronized (tasks) {
				for (Task task : tasks.values()) {
					sendAdded(task);
				}
			}
			break;
		case DLDownloadUtils.TYPE_ADD:
			DLDownloadFileInfo info = (DLDownloadFileInfo) intent.getSerializableExtra("download_info");
			// An ADD may carry only a url. A bare info is built for it, and the file name is then
			// taken from the URL by DLDownloadUtils.getFileName.
			if (info == null && url != null) {
				info = new DLDownloadFileInfo();
				info.getProperty().setDownloadURL(url);
			}
			if (info != null && info.getProperty().getDownloadURL() != null) {
				addTask(info);
			}
			break;
		case DLDownloadUtils.TYPE_PAUSE:
			Task paused = getTask(url);
			// Only the flag is set; the thread stops after its current read and keeps the temp
			// file.
			if (paused != null) paused.paused = true;
			break;
		case DLDownloadUtils.TYPE_CONTINUE:
			Task continued = getTask(url);
			// A task whose thread is still alive is not started again, so two threads never write
			// the same temp file.
			if (continued != null && (continued.thread == null || !continued.thread.isAlive())) {
				continued.start();
			}
			break;
		case DLDownloadUtils.TYPE_DELETE:
			Task deleted;
			synchronized (tasks) {
				deleted = tasks.remove(url);
			}
			if (deleted != null) {
				deleted.deleted = true;
				// A running thread deletes its own temp file when it sees the flag, so only an
				// idle task's file is removed here. The deleted broadcast is sent even for a URL
				// that is not held.
				if (deleted.thread == null || !deleted.thread.isAlive()) {
					deleted.tempFile().delete();
				}
			}
			sendBroadcast(pageIntent(DLDownloadUtils.TYPE_DELETE, url));
			break;
		default:
			break;
		}
	}

	private Task getTask(String url) {
		synchronized (tasks) {
			return url == null ? null : tasks.get(url);
		}
	}

	private void addTask(DLDownloadFileInfo info) {
		String url = info.getProperty().getDownloadURL();
		// A URL already held is ignored, so a second add never starts a second download.
		if (getTask(url) != null) {
			return;
		}
		Task task = new Task(info);
		// An existing target file stops the add: nothing is queued, and the page receives
		// TYPE_EXIST with the info, whose file URL is set to the existing path.
		if (task.file.exists()) {
			// the page asks whether to look at it, overwrite it or download under a new name
			info.getProperty().setFileURL(task.file.getAbsolutePath());
			Intent intent = pageIntent(DLDownloadUtils.TYPE_EXIST, url);
			intent.putExtra("exist_file+info", info);
			sendBroadcast(intent);
			return;
		}
		synchronized (tasks) {
			tasks.put(url, task);
		}
		DLDownloadUtils.rememberUrl(url);
		sendAdded(task);
		task.start();
	}

	private void sendAdded(Task task) {
		Intent intent = pageIntent(DLDownloadUtils.TYPE_ADD, task.url);
		// is_paused lets a reopened page show a paused or failed task with its continue button.
		intent.putExtra("is_paused", task.paused);
		sendBroadcast(intent);
	}

	private void sendProgress(Task task, long bytesPerSecond, long done, long total) {
		Intent intent = pageIntent(DLDownloadUtils.TYPE_PROCESS, task.url);
		// The speed text is empty when no bytes moved in the interval and on the final report.
		intent.putExtra("process_speed", bytesPerSecond > 0 ? DLDownloadDataFormat.readableFileSize(bytesPerSecond) + "/s" : "");
		intent.putExtra("process_progress", "" + DLDownloadUtils.getProgress(done, total));
		intent.putExtra("file_name", task.file.getName());
		sendBroadcast(intent);
	}

	private Intent pageIntent(int type, String url) {
		Intent intent = new Intent(DLDownloadUtils.ACTION_PAGE);
		intent.setPackage(getPackageName());
		intent.putExtra("type", type);
		if (!TextUtils.isEmpty(url)) {
			intent.putExtra("url", url);
		}
		return intent;
	}

	@Override
	public void onDestroy() {
		// the page closed: running tasks stop, their partial files stay for the next time
		synchronized (tasks) {
			for (Task task : tasks.values()) {
				task.paused = true;
			}
		}
		super.onDestroy();
	}
}
