/*
 * Builds the on-card download folders from the external storage directory, the current user id and
 * an optional type. It also reports whether the card is mounted and writable. Paths are recomputed
 * on every call, so a change of user moves them at once.
 */
package com.dorratra.module.oa.download.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.dorratra.module.oa.base.utils.model.DLCommonValuesManager;

import java.io.File;
import java.io.IOException;

/**
 * 下载存储工具类: where downloaded files live on the SD card.
 * The root is <external storage>/dlkj/mboa/<userid>/downloads, the same folder the web
 * download service saves to; each download type (the URL's downloadtype) is a folder under it.
 */
public class DLDownloadStorageUtils {

	public static boolean isSDCardPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isSdCardWrittenable() {
		return isSDCardPresent() && Environment.getExternalStorageDirectory().canWrite();
	}

	/**
	 * 当前用户的下载根目录; a user that cannot be read saves under "common".
	 */
	public static String getSDCardDownloadRootDirectory() {
		String userid;
		// Any failure to read the user falls back to the shared "common" folder instead of failing
		// the caller.
		try {
			userid = DLCommonValuesManager.getUserId(); // the user CommUtil.setCurUser saved
		} catch (Exception e) {
			e.printStackTrace();
			userid = null;
		}
		if (TextUtils.isEmpty(userid)) {
			userid = "common";
		}
		// For user u1 the root is <external>/dlkj/mboa/u1/downloads, and type doc adds /doc under
		// it.
		return Environment.getExternalStorageDirectory().toString() + File.separator + "dlkj" + File.separator
				+ "mboa" + File.separator + userid + File.separator + "downloads";
	}

	/**
	 * 某下载类型的目录; with no type the root itself.
	 */
	public static String getSDCardDownloadRootDirectory(String downloadType) {
		if (TextUtils.isEmpty(downloadType)) {
			return getSDCardDownloadRootDirectory();
		}
		return getSDCardDownloadRootDirectory() + File.separator + downloadType;
	}

	/**
	 * 创建下载根目录
	 */
	public static void mkdir() throws IOException {
		File file = new File(getSDCardDownloadRootDirectory());
		// mkdirs also creates missing parents. Only the root is made here, not a type folder, and
		// a failure to create it becomes an IOException.
		if (!file.exists() && !file.mkdirs()) {
			throw new IOException("cannot create " + file);
		}
	}
}
