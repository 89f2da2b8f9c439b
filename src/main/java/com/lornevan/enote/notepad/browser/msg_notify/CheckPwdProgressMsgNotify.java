/*
 * Shows a password-check dialog while a batch task runs, with no progress readout, and cancels the
 * task when the user backs out of the dialog.
 */
package com.lornevan.enote.notepad.browser.msg_notify;

import android.content.Context;

import com.lornevan.enote.notepad.browser.task.TaskManager.TaskMode;

public class CheckPwdProgressMsgNotify extends AbstractTaskProgressMsgNotify
{
    private PasswordUnifiedCheckDialog progressDialog;
    
    public CheckPwdProgressMsgNotify(Context context, TaskMode taskMode)
    {
        super(context, taskMode);
    }
    
    @Override
    public void showProgress(int size, String name)
    {
        // A new dialog is built on every task start; the size and name arguments are not
        // displayed.
        progressDialog = new PasswordUnifiedCheckDialog(context);
        progressDialog.setOnCancelCheckPwdListener(cancelCheckPwdListener);
        progressDialog.show();
    }
    
    @Override
    public void updateProgress(int progress)
    {
    }
    
    @Override
    public void dismissDialog()
    {
        if(progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }
    
    private PasswordUnifiedCheckDialog.OnCancelCheckPwdListener cancelCheckPwdListener =
            new  PasswordUnifiedCheckDialog.OnCancelCheckPwdListener()
    {
        @Override
        public void cancelCheckPwd()
        {
            // Requests cancellation of the task recorded by onTaskStart.
            task.cancel(true);
        }
    };
}
