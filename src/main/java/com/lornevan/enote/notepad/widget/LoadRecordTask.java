/*
 * Loads the current page's record file off the UI thread and then adds it to an ink browser as an
 * audio node. doInBackground keeps the browser and file in fields that onPostExecute reads later
 * on the main thread.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.os.AsyncTask;

import com.lornevan.enote.notepad.editor.EditController;
import com.lornevan.enote.notepad.editor.audio.AudioUtil;
import com.lornevan.enote.notepad.logic.data.SafeRecordLoader;
import com.lornevan.enote.notepad.logic.model.PageModel;

import java.io.File;

public class LoadRecordTask extends AsyncTask<InkBrowser, Integer, Boolean> {
    private final Context mContext;
    private InkBrowser inkBrowser;
    private EditController mEditController;
    private File recordFile;

    public LoadRecordTask(Context context, EditController editController) {
        this.mContext = context;
        mEditController = editController;
    }

    @Override
    protected Boolean doInBackground(InkBrowser... ink) {
        // Only the first argument is used; executing with no argument throws
        // ArrayIndexOutOfBoundsException.
        inkBrowser = ink[0];
        recordFile = SafeRecordLoader.getInstance().loadRecord(PageModel.curentPageInfo().getPagePath(), AudioUtil.createRecordPath());
        // True only when the loader returned a file with a path and a browser was passed;
        // otherwise no node is added.
        if (recordFile != null && recordFile.getPath() != null && inkBrowser != null) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            if (inkBrowser != null) {
                // Without an edit controller the audio node is added with a null intent instead of
                // the current page intent.
                if (mEditController == null) {
                    inkBrowser.addAudioNode(mContext, true, recordFile.getPath(), null);
                } else {
                    inkBrowser.addAudioNode(mContext, true, recordFile.getPath(), mEditController.createCurPageIntent());
                }
            }
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
    }

}
