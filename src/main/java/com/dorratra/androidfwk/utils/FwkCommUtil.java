/*
 * Holds the app-wide disk cache and a few helpers: the skin package name, the external storage
 * path and recursive deletion. The cache looks up its directory again on every read or write, so
 * it can be declared statically before the Application object exists.
 */
package com.dorratra.androidfwk.utils;

import android.os.Environment;

import com.dorratra.androidfwk.DLApplication;
import com.dorratra.androidfwk.utils.cache.DLDiskCache;

import java.io.File;
import java.io.Serializable;

/**
 * 框架公共工具
 */
public class FwkCommUtil {

	/**
	 * 应用级磁盘缓存（files/dl_cache），重启后仍有效；第一次使用时Application必须已创建
	 */
	public static final DLDiskCache cache = new DLDiskCache(new DLDiskCache.DirProvider() {
		@Override
		public File getDir() {
			// Returning null makes every put, get or remove on this cache throw
			// IllegalStateException until the Application is available.
			DLApplication app = DLApplication.getApplication();
			return app == null ? null : new File(app.getFilesDir(), "dl_cache");
		}
	});

	/**
	 * 皮肤资源所在的包名
	 */
	public static String getSkinPackageName() {
		return "com.dorratra.androidoa.skin1";
	}

	/**
	 * 外部存储根目录
	 */
	public static String getSdCardPathStr() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 删除文件或目录（含其中所有内容）
	 */
	public static void recursionDeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted depth-first before the directory itself, because File.delete fails
		// on a non-empty directory. A null listFiles result (an I/O error) skips straight to
		// deleting the directory. All delete results are ignored.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					recursionDeleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 登录页背景配置（缓存在cache中，按服务器区分）
	 */
	public interface CommLoginBg extends Serializable {
		/**
		 * Extending Serializable lets an implementation go through DLDiskCache.put(String,
		 * Serializable). getAsObject then returns null if the stored class can no longer be
		 * deserialized.
		 */
		int getId();

		void setId(int id);

		String getName();

		void setName(String name);

		byte[] getImagedata();

		void setImagedata(byte[] imagedata);

		int getBeginmonth();

		void setBeginmonth(int beginmonth);

		int getBeginday();

		void setBeginday(int beginday);

		int getEndmonth();

		void setEndmonth(int endmonth);

		int getEndday();

		void setEndday(int endday);

		int getBgtype();

		void setBgtype(int bgtype);

		String getBgcolor();

		void setBgcolor(String bgcolor);

		byte[] getLogo();

		void setLogo(byte[] logo);

		int getVer();

		void setVer(int ver);
	}
}
