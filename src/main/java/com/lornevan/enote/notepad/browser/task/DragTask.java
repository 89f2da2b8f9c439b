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

        ArrayList<PageInfo> movedPages = new ArrayList<PageInfo>();
        ArrayList<File> tempFiles = new ArrayList<File>();

        // Key order is whatever dragPageData's map provides, so every changed page is first moved to
        // a temporary name and only then to its new name; a target name is then never still in use.
        for (PageInfo pageInfo : taskParam.dragPageData.keySet()) {
            if (isCancelled() == true){
                // Pages already moved aside get their old names back; the widget is notified anyway.
                restorePages(movedPages, tempFiles);
                notifyWidgetUpdateUI();
                return false;
            }
            File oldPageFile = new File(pageInfo.getPagePath());
            File newPageFile = taskParam.dragPageData.get(pageInfo);
            if(!oldPageFile.getName().equals(newPageFile.getName())){
                updateProgressBar(current + 1);
                File tempFile = new File(oldPageFile.getParentFile(), oldPageFile.getName() + ".drag");
                if (tempFile.exists() || !oldPageFile.renameTo(tempFile)) {
                    // The pages moved aside get their old names back; the browser reloads them.
                    restorePages(movedPages, tempFiles);
                    notifyWidgetUpdateUI();
                    return true;
                }
                movedPages.add(pageInfo);
                tempFiles.add(tempFile);
                oldPageList.add(oldPageFile.getPath());
                newPageList.add(newPageFile.getPath());
            }
            current ++;
        }
        for (int i = 0; i < movedPages.size(); i++) {
            File newPageFile = taskParam.dragPageData.get(movedPages.get(i));
            if (newPageFile.exists() || !tempFiles.get(i).renameTo(newPageFile)) {
                // A page whose new name is taken keeps its old one, where that is free.
                File oldPageFile = new File(movedPages.get(i).getPagePath());
                if (!oldPageFile.exists()) {
                    tempFiles.get(i).renameTo(oldPageFile);
                }
            }
        }
        notifyWidgetUpdateUI();
        return true;
    }

    private void restorePages(ArrayList<PageInfo> movedPages, ArrayList<File> tempFiles) {
        for (int i = 0; i < movedPages.size(); i++) {
            tempFiles.get(i).renameTo(new File(movedPages.get(i).getPagePath()));
        }
    }
    private void notifyWidgetUpdateUI(){
        Intent mIntent = new Intent("com.elnovex.widget.enote.update.movepage");
        mIntent.setComponent(new ComponentName("com.elnovex.enote.widget", "com.elnovex.enote.widget.appwidget.WidgetProvider"));
        context.sendBroadcast(mIntent);
    }
}
