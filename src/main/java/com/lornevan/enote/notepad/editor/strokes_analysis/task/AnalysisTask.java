/*
 * Runs recognition of the current page off the UI thread. startAnalysis starts a fresh AsyncTask;
 * its background step builds the shared NoteAnalyzer and analyses the strokes of the current
 * page's root node, and its completion calls the callback on the UI thread. cancel stops both the
 * AsyncTask and the analyzer.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.lornevan.enote.notepad.editor.strokes_analysis.analyzer.AnalysisResult;
import com.lornevan.enote.notepad.editor.strokes_analysis.analyzer.NoteAnalyzer;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.elnovex.utils.InkUtils;

import java.util.List;

public class AnalysisTask {

    private Task task;

    /**
     * Set true in the background step and cleared only after a non-null result; cancel acts only
     * while this flag holds.
     */
    private boolean isRunning;

    private Context context;

    public boolean isRunning() {
        return isRunning;
    }

    private CallBack callBack;

    public AnalysisTask(Context context){
        this.context=context;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void cancel(){
        if(task!=null&&isRunning){
            task.cancel(true);
            NoteAnalyzer.getInstance().cancelAnalysis();
        }
    }


    public void startAnalysis(){
        // A new Task is created each time, since an AsyncTask instance can run only once.
        task=new Task();
        task.execute();
    }

    class Task extends AsyncTask<Object,Object,List<AnalysisResult>>{

        @Override
        protected List<AnalysisResult> doInBackground(Object... voids) {
            isRunning=true;
            NoteAnalyzer noteAnalyzer=NoteAnalyzer.getInstance();
            noteAnalyzer.build(context, getCoordinateResolution());
            if(isCancelled()){
                return null;
            }
            List<AnalysisResult> list=noteAnalyzer.analysis(InkUtils.getStrokes(PageModel.curentPageInfo().getRootNode()));
            if(isCancelled()){
                return null;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<AnalysisResult> list) {
            // A null list comes from a cancelled run, and the callback is skipped.
            if(list==null){
                return;
            }
            if(callBack!=null){
                callBack.completeAnalysis();
            }
            isRunning=false;
        }
    }

    private int getCoordinateResolution() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        // The mean of horizontal and vertical dpi, truncated: 300 and 301 give 300.
        return (int) ((xdpi + ydpi) / 2);
    }

    public interface CallBack{
        void completeAnalysis();
    }
}
