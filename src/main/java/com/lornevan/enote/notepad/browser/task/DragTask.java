package com.lornevan.enote.notepad.browser.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lornevan.enote.notepad.logic.model.been.PageInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Renames page files to their new names and then tells the widget to refresh.
 */
public class DragTask extends BatchTask {

    public DragTask(Context context, TaskManager taskManager, TaskParam taskParam) {
        super(context, taskManager, taskParam);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        int current = 0;
        ArrayList<String> oldPageList = new ArrayList<String>();
        ArrayList<String> newPageList = new ArrayList<String>();

        // Key order is whatever dragPageData's map provides; a target name still in use by another
        // page can make renameTo fail, and the result is not checked.
        for (PageInfo pageInfo : taskParam.dragPageData.keySet()) {
            if (isCancelled() == true){
                // The widget is notified even on cancel, since some pages may already be renamed.
                notifyWidgetUpdateUI();
                return false;
            }
            File oldPageFile = new File(pageInfo.getPagePath());
            File newPageFile = taskParam.dragPageData.get(pageInfo);
            if(!oldPageFile.getName().equals(newPageFile.getName())){
                updateProgressBar(current + 1);
                oldPageFile.renameTo(newPageFile);
                oldPageList.add(oldPageFile.getPath());
                newPageList.add(newPageFile.getPath());
            }
            current ++;
        }
        notifyWidgetUpdateUI();
        return true;
    }
    private void notifyWidgetUpdateUI(){
        Intent mIntent = new Intent("com.elnovex.widget.enote.update.movepage");
        mIntent.setComponent(new ComponentName("com.elnovex.enote.widget", "com.elnovex.enote.widget.appwidget.WidgetProvider"));
        context.sendBroadcast(mIntent);
    }
}
