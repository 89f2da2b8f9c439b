/*
 * Watches one book folder and keeps stored data for its page files in step, ignoring other file
 * types. A non-empty page moved in gets a thumbnail and index. A non-empty page closed after
 * writing always gets a new index, and a new thumbnail unless the existing one is within
 * TIME_SLOT. A deleted or moved-out page has its data removed through deleteFor.
 */
package com.lornevan.enote.notepad.logic.monitor;

import android.os.FileObserver;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.data.BackgroundDataAccess;
import com.lornevan.enote.notepad.logic.monitor.service.MonitorService;

import java.io.File;

public class PageFileObserver extends FileObserver {

	private String monitorPath;

	public static final int MASK = FileObserver.CLOSE_WRITE
			| FileObserver.MOVED_FROM | FileObserver.MOVED_TO
			| FileObserver.DELETE;

	public PageFileObserver(String path) {
		super(path, MASK);
		this.monitorPath = path;
	}

	@Override
	public void onEvent(int event, String path) {
		if (path == null) {
			return;
		}

		// path is relative to the watched folder, so it is resolved against monitorPath.
		File changeFile = new File(monitorPath, path);
		if (!PathDef.isPage(changeFile)) {
			return;
		}
		boolean moveFrom = (event & FileObserver.MOVED_FROM) != 0;
		boolean closeWrite = (event & FileObserver.CLOSE_WRITE) != 0;
		boolean delete = (event & FileObserver.DELETE) != 0;
		boolean moveTo = (event & FileObserver.MOVED_TO) != 0;

		// Empty files are skipped; the return means the other branches are not checked for this
		// event.
		if (moveTo && changeFile.length() > 0) {

			BackgroundDataAccess.createThumbFor(changeFile, true);
			BackgroundDataAccess.createIndexFor(changeFile, MonitorService.PASSWORD);
			return;

		}
		if (closeWrite) {

			if (changeFile.length() == 0) {
				return;
			}
			// Screen values come from DeviceInfo here, while the move-in branch uses whatever
			// device info was last set.
			BackgroundDataAccess.setDeviceInfo(DeviceInfo.windowWidth,
					DeviceInfo.windowHeight, DeviceInfo.screenDensity);
			BackgroundDataAccess.createIndexFor(changeFile, MonitorService.PASSWORD);

			File thumbFile = PathDef.getRelatedThumbFile(changeFile);
			if (thumbFile.exists()) {
				long tp_offset = changeFile.lastModified()
						- thumbFile.lastModified();
				// Example: thumbnail at 1000 and page at 4000 gives 3000, which is within 5000, so
				// the thumbnail is kept.
				if (tp_offset <= IntegrityChecking.TIME_SLOT) {
					return;
				}
			}
			BackgroundDataAccess.createThumbFor(changeFile, true);

		}

		if (delete || moveFrom) {
			BackgroundDataAccess.deleteFor(changeFile, false);
		}

	}

}
