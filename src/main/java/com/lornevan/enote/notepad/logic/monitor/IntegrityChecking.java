/*
 * Background thread that brings a page tree's stored data in line with its page files. run lowers
 * its priority, then handles the notebook tree and then the meeting tree. Each pass first deletes
 * stale data (folders whose book is gone, every .idx file, data whose page is gone) and then
 * rebuilds thumbnail and index for pages whose index file is missing or too old. Screen size,
 * density, password and book name are static fields, so the last constructed instance's values
 * apply to every check. setStopFlag ends scanning at the next file checked.
 */
package com.lornevan.enote.notepad.logic.monitor;

import android.util.Log;

import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.data.BackgroundDataAccess;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.FileUtils;
import com.lornevan.enote.notepad.utils.ShowLogUtils;

import java.io.File;

/**
 * 数据完整性检测线程
 */
public class IntegrityChecking extends Thread {

	public static String TAG = IntegrityChecking.class.getSimpleName();

	/**
	 * Reads the "ro.enote.debug" system property through ShowLogUtils with "off" as default; when
	 * true, each checked page is logged.
	 */
	public static final boolean DEBUGABLE = ShowLogUtils.getSystemProperty("ro.enote.debug", "off");

	/**
	 * Defaults that hold until a constructor overwrites them; they are passed to
	 * BackgroundDataAccess.setDeviceInfo before each folder scan.
	 */
	public static int mWidth = 1536;
	public static int mHeight = 1952;
	public static float mDensity = 2.0f;
	public static String mPassword;
	/**
	 * Null scans all of SCAN_ROOT_FOLDER; otherwise only that book's folder is scanned.
	 */
	public static String mBookName = null;

	/**
	 * Tolerance in milliseconds between lastModified times; PageFileObserver uses it too.
	 */
	public static final int TIME_SLOT = 5 * 1000;// 5秒;

	/**
	 * Checked before each entry in every scan loop and at the start of each page check.
	 */
	private boolean stopFlag;

	public IntegrityChecking(int mScreenWidth, int mScreenHeight, float mScreenDensity, String password,
			String bookName) {
		super();
		mWidth = mScreenWidth;
		mHeight = mScreenHeight;
		mDensity = mScreenDensity;
		mPassword = password;
		mBookName = bookName;
	}

	@Override
	public void run() {

		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);// 设置线程优先级

		// Reset here, so a setStopFlag call made before the thread starts has no effect.
		stopFlag = false;
		// 移除废数据
		removeOmissive();
		checkNotepads();

		removeMettingsOmissive();
		checkMettingsNotepads();

	}

	public void setStopFlag() {
		stopFlag = true;
	}

	public void setStartFlag() {
		stopFlag = false;
	}

	/**
	 * 检测笔记真实文件内容和列表，并更新数据信息
	 */
	public void checkNotepads() {
		File rootFolder;
		if (mBookName == null) {
			rootFolder = new File(PathDef.SCAN_ROOT_FOLDER);
		} else {
			rootFolder = new File(PathDef.SCAN_ROOT_FOLDER + "/" + mBookName + "/");
		}
		checkNotepadFolder(rootFolder);
	}

	/**
	 * 递归扫描
	 * 
	 * @param folder
	 */
	private void checkNotepadFolder(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		// Set before the folder's pages so rebuilt thumbnails and indexes use the constructor's
		// screen values.
		BackgroundDataAccess.setDeviceInfo(mWidth, mHeight, mDensity);
		for (File file : files) {
			if (stopFlag) { // 停止标志置位，结束检测
				break;
			}
			if (file.isDirectory()) {
				checkNotepadFolder(file);
			} else if (PathDef.isPage(file)) {
				checkNotepadPage(file);
			}
		}
	}

	/**
	 * 检测页面更新版本
	 * 
	 * @param pageFile
	 */
	private void checkNotepadPage(File pageFile) {
		if (stopFlag) { // 停止标志置位直接返回
			return;
		}

		if (DEBUGABLE) {
			Log.i(TAG, "checkNotepadPage pageFile=" + pageFile);
		}

		// 1.检查索引文件
		File indexFile = PathDef.getRelatedIndexXmlFile(pageFile);
		boolean indexIsExist = false;
		if (indexFile.exists()) {
			// The index counts as current when the page is at most 5000 ms newer, and also when
			// the index is newer. Example: page at 10000 and index at 4000 gives 6000, which is
			// over 5000, so both are rebuilt.
			long tp_offset = pageFile.lastModified() - indexFile.lastModified();
			if (tp_offset <= TIME_SLOT) {
				indexIsExist = true;
			}
		}
		if (indexIsExist) {
			return;
		}

		// 缺索引或者缩略图，就更新之
		EncryptHelper.isEncrypted(pageFile);
		// Both thumbnail and index are rebuilt, although only the index age was checked.
		BackgroundDataAccess.createThumbFor(pageFile, true);
		BackgroundDataAccess.createIndexFor(pageFile, mPassword);
	}

	// ------------------------------------------------------移除废数据
	public void removeOmissive() {
		File file = new File(PathDef.DATA_FOLDER);
		checkDataFolder(file);
	}

	private void checkDataFolder(File folder) {
		File[] files = folder.listFiles();

		if (files == null) {
			return;
		}

		for (File file : files) {
			if (stopFlag) { // 停止标志置位直接返回
				break;
			}
			if (file.isDirectory()) {
				File bookFolder = PathDef.getReallyBookFolder(file);
				if (!bookFolder.exists()) {
					// The return ends the scan of the remaining entries at this level once one
					// orphan data folder is deleted.
					FileUtils.removeFolder(file);
					return;
				} else {
					checkDataFolder(file);
				}
			} else if (PathDef.isData(file)) { // 检查数据文件与标题的关联
				checkDataFile(file);
			}

		}

	}

	/**
	 * 检查数据文件有效性
	 */
	private void checkDataFile(File dataFile) {
		// .idx files are always deleted; other data files go only when their page file no longer
		// exists.
		if (dataFile.getName().endsWith(".idx")) {
			dataFile.delete();
		} else {
			File file = PathDef.getReallyPageFile(dataFile);
			if (!file.exists()) {
				dataFile.delete();
			}
		}
	}

	// ------------------------------------------------------移除废数据
	public void removeMettingsOmissive() {
		// Repeats removeOmissive's logic, with the same early return after removing a folder, on
		// METTING_DATA_FOLDER.
		File file = new File(PathDef.METTING_DATA_FOLDER);
		checkMettingsDataFolder(file);
	}

	private void checkMettingsDataFolder(File folder) {
		File[] files = folder.listFiles();

		if (files == null) {
			return;
		}

		for (File file : files) {
			if (stopFlag) { // 停止标志置位直接返回
				break;
			}
			if (file.isDirectory()) {
				File bookFolder = PathDef.getReallyBookFolder(file);
				if (!bookFolder.exists()) {
					FileUtils.removeFolder(file);
					return;
				} else {
					checkMettingsDataFolder(file);
				}
			} else if (PathDef.isData(file)) { // 检查数据文件与标题的关联
				checkMettingsDataFile(file);
			}

		}

	}

	/**
	 * 检查数据文件有效性
	 */
	private void checkMettingsDataFile(File dataFile) {
		if (dataFile.getName().endsWith(".idx")) {
			dataFile.delete();
		} else {
			File file = PathDef.getReallyPageFile(dataFile);
			if (!file.exists()) {
				dataFile.delete();
			}
		}
	}

	/**
	 * 检测笔记真实文件内容和列表，并更新数据信息
	 */
	public void checkMettingsNotepads() {
		File rootFolder;
		// Ignores mBookName and always scans the whole meeting folder.
		rootFolder = new File(PathDef.MEETING_FOLDER);
		checkMettingsNotepadFolder(rootFolder);
	}

	/**
	 * 递归扫描
	 * 
	 * @param folder
	 */
	private void checkMettingsNotepadFolder(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		BackgroundDataAccess.setDeviceInfo(mWidth, mHeight, mDensity);
		for (File file : files) {
			if (stopFlag) { // 停止标志置位，结束检测
				break;
			}
			if (file.isDirectory()) {
				checkMettingsNotepadFolder(file);
			} else if (PathDef.isPage(file)) {
				checkMettingsNotepadPage(file);
			}
		}
	}

	/**
	 * 检测页面更新版本
	 * 
	 * @param pageFile
	 */
	private void checkMettingsNotepadPage(File pageFile) {
		if (stopFlag) { // 停止标志置位直接返回
			return;
		}

		if (DEBUGABLE) {
			Log.i(TAG, "checkMettingsNotepadPage pageFile=" + pageFile);
		}

		// 1.检查索引文件
		File indexFile = PathDef.getRelatedIndexXmlFile(pageFile);
		boolean indexIsExist = false;
		if (indexFile.exists()) {
			long tp_offset = pageFile.lastModified() - indexFile.lastModified();
			if (tp_offset <= TIME_SLOT) {
				indexIsExist = true;
			}
		}
		if (indexIsExist) {
			return;
		}

		// 缺索引或者缩略图，就更新之
		EncryptHelper.isEncrypted(pageFile);
		BackgroundDataAccess.createThumbFor(pageFile, true);
		BackgroundDataAccess.createIndexFor(pageFile, mPassword);
	}

}
