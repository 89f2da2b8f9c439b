/*
 * Watches one directory for every FileObserver event and passes only deletions to a callback, as
 * directory plus file name.
 */
package com.lornevan.enote.notepad.service;

import android.os.FileObserver;

import java.io.File;

public class SingleFileObserver extends FileObserver {

    static String TAG = SingleFileObserver.class.getSimpleName();
    final boolean isDebug = false;

    static final int MASK = FileObserver.ALL_EVENTS;

    private final String mPath;

    FileObserverCallBack mCallBack;
    SingleFileObserver parent;

    public SingleFileObserver(String path) {
        super(path, MASK);
        mPath = path;

    }

    public void setCallBack(FileObserverCallBack callback) {
        this.mCallBack = callback;
    }

    @Override
    public void onEvent(int event, String path) {
        String node = mPath + File.separator + path;
        // Keeping the low 12 bits drops flag bits such as the directory flag, so a deleted
        // directory still matches DELETE.
        int e = event & 0xFFF;
        switch (e) {
            case FileObserver.DELETE:
            case FileObserver.DELETE_SELF:
                // setCallBack must be called before startWatching, or a deletion finds mCallBack
                // null.
                mCallBack.setStatusForFileObserver(node);
        }
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
    }

    interface FileObserverCallBack {
        void setStatusForFileObserver(String path);
    }
}
