/*
 * Splits file names into base and extension, deletes single files or directory trees, and builds
 * ACTION_VIEW intents so another app can open a local file. Both intents get their URI from
 * getUri. openFile tries the typed intent first and falls back to the untyped one.
 */
package com.dorratra.androidfwk.utils.xmpp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 文件名处理、删除与用其它应用打开文件
 */
public class DLFileUtils {

	/**
	 * 扩展名（不含'.'），没有时返回""
	 */
	public static String getExtensionName(String filename) {
		if (filename == null) {
			return "";
		}
		int dot = filename.lastIndexOf('.');
		// Example: a.tar.gz gives gz, a. gives an empty string, and .profile gives profile because
		// a dot at index 0 still counts.
		return dot >= 0 && dot < filename.length() - 1 ? filename.substring(dot + 1) : "";
	}

	/**
	 * 去掉扩展名的文件名
	 */
	public static String getFileNameNoEx(String filename) {
		if (filename == null) {
			return null;
		}
		int dot = filename.lastIndexOf('.');
		// dot > 0 keeps a leading-dot name whole: .profile stays .profile, while a.b.c gives a.b.
		return dot > 0 ? filename.substring(0, dot) : filename;
	}

	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// Only regular files are deleted; a directory or a missing path returns false.
		return file.isFile() && file.delete();
	}

	/**
	 * 删除目录及其中所有内容
	 */
	public static void deleteDirAndContents(String path) {
		// path must not be null, since new File(null) throws NullPointerException.
		deleteRecursively(new File(path));
	}

	private static void deleteRecursively(File file) {
		// listFiles returns null for a plain file or an unreadable directory, which ends the
		// recursion. Children go first because a non-empty directory cannot be deleted; failed
		// deletes are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	/**
	 * 按扩展名得到MIME类型，未知时为 *&#47;*
	 */
	private static String getMimeType(String path) {
		// Lowercased with Locale.US because MimeTypeMap matches lowercase extensions, and some
		// default locales change how letters such as i are lowercased.
		String ext = getExtensionName(path).toLowerCase(Locale.US);
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return mime == null ? "*/*" : mime;
	}

	/**
	 * 交给其它应用的文件Uri：N及以后用FileProvider的content://，之前用file://
	 */
	private static Uri getUri(Context context, String path) {
		File file = new File(path);
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, "DlMb.Ui.fileprovider", file) : Uri.fromFile(file);
	}

	/**
	 * 按文件类型打开的Intent
	 */
	public static Intent obtainOpenFileIntent(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The read grant lets the receiving app open the content URI; NEW_TASK allows starting
		// from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(getUri(context, path), getMimeType(path));
		return intent;
	}

	/**
	 * 不限类型（由用户选择应用）打开的Intent
	 */
	public static Intent getAllIntent(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(getUri(context, path), "*/*");
		return intent;
	}

	/**
	 * 用其它应用打开文件；没有能打开该类型的应用时改用不限类型的Intent
	 */
	public static void openFile(String path, Context context) {
		try {
			context.startActivity(obtainOpenFileIntent(context, path));
		} catch (Exception e) {
			// Reached when the typed intent fails, for example with ActivityNotFoundException when
			// no app handles the MIME type; an exception thrown here is not caught.
			context.startActivity(getAllIntent(context, path));
		}
	}
}
