/*
 * Keeps one file watcher on the scan root folder and one per book folder, so the app reacts when
 * books appear, move or vanish. Book folders are the subfolders of the root that contain a
 * .bookinfo file, and the per-book watchers are kept in a map keyed by full folder path. When the
 * root watcher sees a create or move-in, it rebuilds and restarts the per-book watchers; a move-in
 * also starts an integrity check. On a delete or move-out it drops that book's watcher and deletes
 * its data folder. As a broadcast receiver, it either starts an integrity check on the running
 * MonitorService or starts that service.
 */
package com.lornevan.enote.notepad.logic.monitor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.FileObserver;
import android.util.Log;

import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.monitor.service.MonitorService;
import com.lornevan.enote.notepad.utils.FileUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PagesObserver extends BroadcastReceiver {

    public static final String TAG = "PagesObserver";
    public static final boolean DEBUGABLE = false;

    /**
     * Watches only the root folder itself, for create, delete and move events.
     */
    private FileObserver bookFoldersObserver;

    /**
     * Keys are folder.getPath() of each book folder; bookRemoved rebuilds the same form from a
     * root-relative name so that remove() finds the entry.
     */
    private Map<String, FileObserver> subFolderObservers;

    /**
     * Builds the observers but starts none of them; startWatching must be called before any event
     * arrives.
     */
    public PagesObserver() {
        bookFoldersObserver = new BookFolderObserver();
        recreateObservers();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null instance means the service has not run onCreate in this process yet, so it is
        // started instead.
        MonitorService service = MonitorService.getInstance();
        Log.d(TAG, "onReceive monitorService=" + service);
        if (service != null) {
            service.startIntegrityChecking();
        } else {
            startPageMonitorService(context);
        }
    }

    private void startPageMonitorService(Context context) {
        Intent serviceIntent = new Intent();
        ComponentName cn = new ComponentName(context.getPackageName(), "com.lornevan.enote.notepad.logic.monitor.service.MonitorService");
        serviceIntent.setComponent(cn);
        // MonitorService copies this extra into its scan book name, so this start passes no book
        // filter.
        serviceIntent.putExtra("path", (String) null);
        // From Android O on, a service started from the background has to be started as a
        // foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public void startWatching() {
        // Stopping first lets repeated calls restart every observer from a known stopped state.
        stopWatching();
        bookFoldersObserver.startWatching();
        startSubFolderObservers();
    }

    public void stopWatching() {
        bookFoldersObserver.stopWatching();
        stopSubFolderObservers();
    }

    private void recreateObservers() {
        Log.d(TAG, "recreateObservers");

        // listFiles returns null when the root is missing or cannot be read; in that case the map
        // is left empty.
        File[] bookFolders = new File(PathDef.SCAN_ROOT_FOLDER).listFiles();
        if (subFolderObservers == null) {
            subFolderObservers = new HashMap<>();
        } else {
            // Old observers are stopped before their references are dropped, so they stop
            // delivering events.
            stopSubFolderObservers();
            subFolderObservers.clear();
        }

        if ( bookFolders == null ) {
            return;
        }

        for (File folder : bookFolders) {
            if ( folder.isFile() ) {
                continue;
            }

            String folderName = folder.getName();
            // Names ending in "." are skipped as well as plain files.
            if (folderName.endsWith(".")) {
                continue;
            }

            File bookFile = new File(folder, ".bookinfo");
            if ( !bookFile.exists() ) {
                continue;
            }

            // Created unstarted; startSubFolderObservers starts it later.
            PageFileObserver pageFileObserver = new PageFileObserver(folder.getPath());
            subFolderObservers.put(folder.getPath(), pageFileObserver);
        }
    }

    private void startSubFolderObservers() {
        Collection<FileObserver> observers = subFolderObservers.values();
        try {
            for (FileObserver observer : observers) {
                observer.startWatching();
            }
        }catch (java.util.ConcurrentModificationException e){
            e.printStackTrace();
        }
    }

    private void stopSubFolderObservers() {
        Collection<FileObserver> observers = subFolderObservers.values();
        try {
            for (FileObserver observer : observers) {
                observer.stopWatching();
            }
        }catch (java.util.ConcurrentModificationException e){
            e.printStackTrace();
        }
    }

    /**
     * Takes the root-relative name from the event; for example "book1" becomes
     * SCAN_ROOT_FOLDER/book1, which matches the map key.
     */
    private void bookRemoved(String bookFolderPath) {

        File bookFolder = new File(PathDef.SCAN_ROOT_FOLDER, bookFolderPath);
        String globalBookId = bookFolder.getPath();
        FileObserver observer = subFolderObservers.remove(globalBookId);
        if (observer != null) {
            observer.stopWatching();
        }

        // PathDef works out the data folder for this book, and FileUtils deletes it.
        FileUtils.removeFolder( PathDef.getBookDataFolder(bookFolder));
    }

    private class BookFolderObserver extends FileObserver {

        public static final int MASK = FileObserver.DELETE | FileObserver.MOVED_FROM |
                FileObserver.MOVED_TO | FileObserver.CREATE;

        public BookFolderObserver() {
            super(PathDef.SCAN_ROOT_FOLDER, MASK);
        }

        @Override
        public void onEvent(int event, String path) {
            // The path is null for events about the watched folder itself, and those are ignored.
            if (path == null) {
                return;
            }

            boolean folderDeleted = (event & FileObserver.DELETE) != 0;
            boolean folderMovedFrom = (event & FileObserver.MOVED_FROM) != 0;

            // A move-in rebuilds the watchers and also starts an integrity check when the service
            // is running; a create only rebuilds them.
            if ((event & FileObserver.MOVED_TO) != 0) {
                recreateObservers();
                startSubFolderObservers();
                MonitorService monitorService = MonitorService.getInstance();
                if (monitorService != null) {
                    monitorService.startIntegrityChecking();
                }
            } else if ((event & FileObserver.CREATE) != 0) {
                recreateObservers();
                startSubFolderObservers();
            }

            // This is checked apart from the branches above, so an event with both a move-in bit
            // and a delete bit does both things.
            if (folderDeleted || folderMovedFrom) {
                Log.d(TAG, "delete book file\u3000path = " + path);
                bookRemoved(path);
            }
        }
    }
}
