/*
 * Displays a TaskProgressDialog while a batch task runs, feeding it the size, name and progress
 * counts, and cancels the task when the dialog's stop button or back key is used.
 */
package com.lornevan.enote.notepad.browser.msg_notify;

import android.content.Context;

import com.lornevan.enote.notepad.browser.task.TaskManager.TaskMode;

public class TaskProgressMsgNotify extends AbstractTaskProgressMsgNotify
{
    private TaskProgressDialog progressDialog;
    
    public TaskProgressMsgNotify(Context context, TaskMode taskMode)
    {
        super(context, taskMode);
    }
    
    @Override
    public void showProgress(int size, String name)
    {
        progressDialog = new TaskProgressDialog(context, taskMode);
        progressDialog.setCancelTaskNotify(cancelTaskNotify);
        // Show comes before the setters because the dialog finds its views in onCreate; the
        // maximum is set before progress so the count text reads 0 of size.
        progressDialog.show();
        progressDialog.setMaxProgress(size);
        progressDialog.setMessage(name);
        progressDialog.setProgress(0);
    }
    
    @Override
    public void updateProgress(int progress)
    {
        progressDialog.setProgress(progress);
    }
    
    @Override
    public void dismissDialog()
    {
        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }
    
    private TaskProgressDialog.OnCancelTaskNotify cancelTaskNotify = new TaskProgressDialog.OnCancelTaskNotify()
    {
        @Override
        public void onCancelTask()
        {
            task.cancel(true);
        }
    };
}
