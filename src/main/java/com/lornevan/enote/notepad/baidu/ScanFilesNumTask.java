/*
 * Counts the files in an audio directory on a background thread, then reports the number under
 * RECORD_COUNT through BaiduAgent.onEventCount, bucketed by the given type.
 */
package com.lornevan.enote.notepad.baidu;

import android.content.Context;
import android.os.AsyncTask;

import com.lornevan.enote.notepad.editor.audio.AudioUtil;

public class ScanFilesNumTask extends AsyncTask<Void, Void, Void> {
    private int fileNum;
    private final String mStrAudioDir;
    private final Context mContext;
    private final int mType;
    private final boolean mIsDelete;

    public ScanFilesNumTask(Context context, String strAudioDir, int type, boolean isDelete) {
        mContext = context;
        mStrAudioDir = strAudioDir;
        mType = type;
        mIsDelete = isDelete;
    }

    @Override
    protected Void doInBackground(Void... params) {
        fileNum = AudioUtil.scanFilesNum(mStrAudioDir);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A count of zero is reported only when mIsDelete is set; a nonzero count is always
        // reported.
        if (mIsDelete || fileNum != 0) {
            BaiduAgent.onEventCount(mContext, BaiduAgent.RECORD_COUNT, fileNum,
                    mType);
        }
    }
}
