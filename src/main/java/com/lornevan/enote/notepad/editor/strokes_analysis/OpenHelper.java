/*
 * Exports text to a document file in the background and then opens that file in an external
 * viewer. exportToWord starts a new ExportTask that reports to the caller's callback; openByWord
 * should follow a successful export, because it opens a fixed file under PathDef.SHARE_PATH.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.editor.strokes_analysis.task.ExportTask;

import java.io.File;

public class OpenHelper {
    private Context context;
    private ExportTask task;

    public OpenHelper(Context ctx) {
        this.context = ctx;
    }

    /**
     * Only the latest task can be cancelled, since each export replaces the field.
     */
    public void cancel() {
        if (null != task) {
            task.cancel(true);
        }
    }

    public void exportToWord(String text, ExportTask.ExportCallBack callBack) {
        task = new ExportTask(context);
        task.setCallBack(callBack);
        task.execute(text);
    }

    public void openByWord() {
        File file = new File(PathDef.SHARE_PATH, "rec.temp_temp.docx");

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.lornevan.enote.enotepad.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/msword");
        ((Activity) context).startActivity(intent);
    }
}
