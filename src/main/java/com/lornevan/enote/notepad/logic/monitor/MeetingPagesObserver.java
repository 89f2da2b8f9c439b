/*
 * Watches the meeting root folder for book folders appearing or disappearing, and keeps one
 * PageFileObserver per book folder that contains .bookinfo. Creation or move-in rebuilds all
 * per-folder observers; move-in also starts MonitorService's integrity check. Deletion or move-out
 * stops that folder's observer and deletes the book's data folder. The constructor only builds
 * observers, so startWatching must be called before events arrive.
 */
package com.lornevan.enote.notepad.logic.monitor;

import android.os.FileObserver;
import android.util.Log;

import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.monitor.service.MonitorService;
import com.lornevan.enote.notepad.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 该类用于监控会议列表，得到新加入或者删除的笔记
 * 
 * @description 主要用于监控外部修改<br />
 *              1、增加笔记文件夹<br />
 *              2、删除笔记文件夹<br />
 */
public class MeetingPagesObserver {
	public static final String TAG = "PagesObserver";

	/**
	 * Keyed by folder.getPath() from the root listing; bookRemoved looks entries up with new
	 * File(MEETING_FOLDER, name).getPath(), so both forms must give the same string.
	 */
	private Map<String, FileObserver> subFolderObservers;

	private FileObserver bookFoldersObserver;

	public MeetingPagesObserver() {
		bookFoldersObserver = new BookFolderObserver();
		recreateObservers();
	}

	/*
	 * 开始监控
	 */
	public void startWatching() {
		// Stops first so that calling startWatching again does not start observers twice.
		stopWatching();
		bookFoldersObserver.startWatching();
		startSubFolderObservers();
	}

	/*
	 * 停止监控
	 */
	public void stopWatching() {
		bookFoldersObserver.stopWatching();
		stopSubFolderObservers();
	}

	/**
	 * 教材目录删除时,需将其从数据管理中删除
	 * 
	 * @param removeName
	 */
	private void bookRemoved(String removeName) {

		File removeFile = new File(PathDef.MEETING_FOLDER, removeName);
		String removePath = removeFile.getPath();
		FileObserver observer = subFolderObservers.remove(removePath);
		Log.d("Remove", "removepath is " + removePath);
		Log.d("Remove", "remove  is null =" + (observer == null));
		if (observer != null) {
			observer.stopWatching();
		}
		FileUtils.removeFolder(PathDef.getBookDataFolder(removeFile));
	}

	/**
	 * 教材列表修改后需重新创建监听
	 */
	private void recreateObservers() {
		Log.d(TAG, "recreateObservers");
		File rootFolder = new File(PathDef.MEETING_FOLDER);
		File[] subFolders = rootFolder.listFiles();
		// The constructor's call creates the map; later calls stop and drop the old observers
		// before listing the folder again.
		if (subFolderObservers == null) {
			subFolderObservers = new HashMap<String, FileObserver>();
		} else {
			stopSubFolderObservers();
			subFolderObservers.clear();
		}

		if (subFolders == null) {
			return;
		}

		for (File folder : subFolders) {
			// 教材目录下存在.bookinfo文件时才进行监控
			boolean exist = !folder.isFile() && !folder.getName().endsWith(".")
					&& new File(folder, ".bookinfo").exists();
			if (exist) {
				subFolderObservers.put(folder.getPath(), new PageFileObserver(folder.getPath()));

			}
		}
	}

	/*
	 * 开始监控子目录下笔记的变化
	 */
	private void startSubFolderObservers() {
		for (FileObserver observer : subFolderObservers.values()) {
			observer.startWatching();
		}
	}

	/*
	 * 终止监控子目录下笔记的变化
	 */
	private void stopSubFolderObservers() {
		for (FileObserver observer : subFolderObservers.values()) {
			observer.stopWatching();
		}
	}

	/**
	 * BookFolderObserver 监听书籍增加或者的减少
	 */
	private class BookFolderObserver extends FileObserver {

		/**
		 * Only these events on the meeting root itself are reported; changes inside book folders
		 * go to PageFileObserver.
		 */
		public static final int MASK = MOVED_FROM | MOVED_TO | CREATE | DELETE;

		public BookFolderObserver() {
			super(PathDef.MEETING_FOLDER, MASK);
		}

		@Override
		public void onEvent(int event, String path) {
			if (path == null) {
				return;
			}

			// One event mask may carry several bits, so the rebuild branch and the removal branch
			// can both run for it.
			boolean movedFrom = (event & FileObserver.MOVED_FROM) != 0;
			boolean deleted = (event & FileObserver.DELETE) != 0;
			if ((event & FileObserver.MOVED_TO) != 0) {
				recreateObservers();
				startSubFolderObservers();
				// The integrity check starts only on a move-in, and only when a MonitorService
				// instance exists.
				MonitorService instance = MonitorService.getInstance();
				if (instance != null) {
					instance.startIntegrityChecking();
				}
			} else if ((event & FileObserver.CREATE) != 0) {
				recreateObservers();
				startSubFolderObservers();
			}
			if (deleted || movedFrom) {
				Log.d(TAG, "delete book file\u3000path = " + path);
				// path is the entry name relative to the meeting root, which bookRemoved resolves
				// against MEETING_FOLDER.
				bookRemoved(path);
			}
		}

	}
}
