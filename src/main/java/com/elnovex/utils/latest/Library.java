/*
 * Copies native .so libraries from app resources into the internal files directory and records
 * each file's absolute path in a JVM system property keyed by library name. load reads that
 * property: an absolute path goes to System.load, and the default bare name goes to
 * System.loadLibrary. So install must run before load for the copied file to be used. A static
 * flag set by callers decides whether is64bits may report a 64-bit build.
 */
package com.elnovex.utils.latest;

import android.content.Context;
import android.os.Build;

import com.elnovex.resource.Res;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Library {

	public static boolean mlibraryArm32;

	/**
	 * Returns true only when the 32-bit flag is unset and the API level is Lollipop or later;
	 * setting the flag forces false on any device.
	 */
	public static boolean is64bits() {
		if (mlibraryArm32)
			return false;
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static void setLibraryArmType(boolean libraryArm32) {
		Library.mlibraryArm32 = libraryArm32;
	}

	/**
	 * install 即安装,可翻译为拷贝两个参数,实际作用就是将res/raw中的文件放到内部存储中
	 * 
	 * @param context
	 *            上下文句柄
	 * @param resourceId
	 *            R.raw.res_id
	 * @param libraryName
	 *            library_name(名称不必和实际名称完全一致,但尽量需要规划命名)
	 * @param libraryVersion
	 *            每次拷贝后唯一标识需要略变版本
	 */
	public static void install(Context context, int resourceId,
			String libraryName, int libraryVersion) {
		InputStream is = context.getResources().openRawResource(resourceId);
		// The version is part of the file name, so a new version writes a new file; for example,
		// "AesHmac" with version 2 gives "AesHmac2.so".
		File file = new File(context.getFilesDir(), libraryName
				+ libraryVersion + ".so");
		try {
			// A file shorter than 64 bytes, including a missing one with length 0, counts as not
			// yet installed and is copied; a longer file is reused as is.
			if (file.length() < 64) {
				IOUtils.copy(file, is);
			}
			System.setProperty(propertyKey(libraryName), file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * install 即安装
	 * 
	 * @param context
	 *            上下文句柄
	 * @param resourcePath
	 *            资源路径,通过Res读取后拷贝到内部存储
	 * @param libraryName
	 *            library_name(名称不必和实际名称完全一致,但尽量需要规划命名)
	 * @param libraryVersion
	 *            每次拷贝后唯一标识需要略变版本
	 */
	public static void install(Context context, String resourcePath,
			String libraryName, int libraryVersion) {
		File file = new File(context.getFilesDir(), libraryName
				+ libraryVersion + ".so");
		if (file.length() < 64) {
			InputStream is = Res.getInputStream(resourcePath, libraryName);
			if (is != null) {
				try {
					IOUtils.copy(file, is);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						IOUtils.closeQuietly(is);
					}
				}
			}

		}
		System.setProperty(propertyKey(libraryName), file.getAbsolutePath());
	}

	/**
	 * 加载动态库 已安装则按绝对路径 System.load(),否则 System.loadLibrary()
	 * 
	 * @param libraryName
	 */
	public static void load(String libraryName) {
		// With no property set, the default is the plain name, which is relative and so takes the
		// loadLibrary branch.
		String path = System.getProperty(propertyKey(libraryName), libraryName);
		File file = new File(path);
		if (file.isAbsolute()) {
			System.load(file.toString());
		} else {
			System.loadLibrary(path);
		}
	}

	private static String propertyKey(String libraryName) {
		// The prefix keeps these keys apart from unrelated system properties.
		return "com.elnovex.library." + libraryName;
	}

}
