/*
 * Writes a string into a Word document in the share folder off the UI thread and reports success
 * through the callback on the UI thread.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lornevan.enote.notepad.app.PathDef;
import com.elnovex.enote.docx.Docx;

import java.io.File;

public class ExportTask extends AsyncTask<String,Integer,Boolean> {


    public static final String FILE_NAME="rec.temp_temp.docx";

    private Context context;

    private ExportCallBack callBack;

    public void setCallBack(ExportCallBack callBack) {
        this.callBack = callBack;
    }

    public ExportTask(Context context){
        this.context=context;
    }
    @Override
    protected Boolean doInBackground(String... strings) {
        File file=new File(PathDef.SHARE_PATH,FILE_NAME);
        // Any earlier export under the same fixed name is deleted first, so newDocument starts
        // from no file.
        if(file.exists()){
            file.delete();
        }
        Docx docx=new Docx(context);
        boolean f=docx.newDocument(file.getPath());
        if(!f){
            return false;
        }
        // Only the first argument is written, so execute must be given at least one string; true
        // comes back only if both creating and saving succeed.
        docx.addText(strings[0]);
        return docx.saveDocument();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if(callBack!=null){
            callBack.completeExport(aBoolean);
        }
    }

    public interface ExportCallBack{
        void completeExport(boolean f);
    }
}
