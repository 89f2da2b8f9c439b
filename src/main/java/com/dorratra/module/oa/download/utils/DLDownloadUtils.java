/*
 * Holds the constants and helpers shared by the download service and page: the two broadcast
 * actions, the codes of the extra "type", a growing list of task URLs, and the rules for a task's
 * local path. getFilePath picks the folder and getFileName the name. Both are passed through
 * safeName, so the result stays inside the chosen folder. getProgress turns byte counts into a
 * percentage.
 */
package com.dorratra.module.oa.download.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.dorratra.module.oa.base.model.DLDownloadFileInfo;

import java.io.File;

/**
 * 下载工具类: the download service's messages and where a task's file goes.
 */
public class DLDownloadUtils {

	/** Action of the download service's commands (extra "type" picks the command). */
	public static final String ACTION_SERVICE = "com.dorratra.androidoa.download.services.IDLDownloadService";
	/** Action of the download service's broadcasts to the download page. */
	public static final String ACTION_PAGE = "com.ydy.download.activities.Activity";

	/**
	 * TYPE_ADD and TYPE_DELETE serve both as commands to the service and as its replies to the
	 * page.
	 */
	public static final int TYPE_PROCESS = 0;
	public static final int TYPE_COMPLETED = 1;
	public static final int TYPE_START = 2;
	public static final int TYPE_PAUSE = 3;
	public static final int TYPE_DELETE = 4;
	public static final int TYPE_CONTINUE = 5;
	public static final int TYPE_ADD = 6;
	public static final int TYPE_ERROR = 9;
	public static final int TYPE_EXIST = 10;

	/**
	 * URLs the download page's add button queues in turn; filled with each task the service
	 * takes, so the button queues one of them again.
	 */
	public static String[] url = new String[]{null};

	/**
	 * Appends a URL not yet in the list. The starting single-null array is replaced by the first
	 * URL rather than grown, and every change assigns a new array. For example, {null} plus a
	 * gives {a}, then b gives {a, b}, and a again leaves it unchanged. The method is synchronized
	 * so concurrent adds are not lost.
	 */
	public static synchronized void rememberUrl(String taskUrl) {
		for (String u : url) {
			if (taskUrl.equals(u)) return;
		}
		if (url.length == 1 && url[0] == null) {
			url = new String[]{taskUrl};
		} else {
			String[] more = new String[url.length + 1];
			System.arraycopy(url, 0, more, 0, url.length);
			more[url.length] = taskUrl;
			url = more;
		}
	}

	/**
	 * 本地文件名: the task's full name, else its plain name, else the URL's filename parameter,
	 * else the last segment of the URL's path.
	 */
	public static String getFileName(DLDownloadFileInfo info) {
		String name = info.getProperty().getFileFullName();
		name = safeName(name);
		if (name == null) {
			name = safeName(info.getProperty().getFileName());
		}
		String downloadURL = info.getProperty().getDownloadURL();
		Uri uri = Uri.parse(downloadURL);
		if (name == null) {
			name = safeName(uri.getQueryParameter("filename"));
		}
		if (name == null) {
			name = safeName(uri.getLastPathSegment());
		}
		if (name == null) {
			// This is the last resort when every source is empty, "." or "..", so a name always
			// results; it may begin with "-".
			name = String.valueOf(downloadURL.hashCode());
		}
		return name;
	}

	/**
	 * The last part of a name, so it cannot climb out of its folder; null for none, "." or "..".
	 */
	static String safeName(String name) {
		if (TextUtils.isEmpty(name)) return null;
		// getName keeps only what follows the last separator: "a/../b.txt" gives "b.txt", and
		// "../.." gives "..", which is then rejected.
		name = new File(name).getName();
		if (name.length() == 0 || name.equals(".") || name.equals("..")) return null;
		return name;
	}

	/**
	 * 本地保存路径: the task's own folder when it names one, else the folder of the URL's
	 * downloadtype under the download root (the folder the download page refreshes on completion).
	 */
	public static String getFilePath(DLDownloadFileInfo info) {
		String dir = info.getProperty().getFileParentRoot();
		if (TextUtils.isEmpty(dir)) {
			// The downloadtype parameter also passes through safeName, so it names at most one
			// folder level; without one the file goes in the root.
			String type = safeName(Uri.parse(info.getProperty().getDownloadURL()).getQueryParameter("downloadtype"));
			dir = DLDownloadStorageUtils.getSDCardDownloadRootDirectory(type);
		}
		return dir + File.separator + getFileName(info);
	}

	/**
	 * 进度百分比, 0..100; 0 while the total is not known.
	 */
	public static int getProgress(long done, long total) {
		if (total <= 0) return 0;
		// A done count at or above the total gives exactly 100.
		if (done >= total) return 100;
		// Multiplying before dividing keeps the whole percent: 250 of 1000 gives 25. The product
		// overflows a long only above about 9.2e16 bytes done.
		return (int) (done * 100 / total);
	}
}
