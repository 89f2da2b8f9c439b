/*
 * Adapts batch task callbacks to a progress display: starting a task records it and opens the
 * display, progress updates it, and both finish and cancellation close it. Subclasses supply the
 * display through the three abstract methods.
 */
package com.lornevan.enote.notepad.browser.msg_notify;

import android.content.Context;

import com.lornevan.enote.notepad.browser.task.BatchTask;
import com.lornevan.enote.notepad.browser.task.TaskManager.TaskMode;

public abstract class AbstractTaskProgressMsgNotify implements BatchTask.Callback
{
    protected Context context;
    protected TaskMode taskMode;
    /**
     * Assigned only in onTaskStart, so it stays null until a task has started; subclasses use it
     * to cancel the running task.
     */
    protected BatchTask task;

    public AbstractTaskProgressMsgNotify(Context context, TaskMode taskMode)
    {
        this.context = context;
        this.taskMode = taskMode;
    }

    @Override
    public void onTaskStart(BatchTask task, int size, String name)
    {
        this.task = task;
        showProgress(size, name);
    }

    @Override
    public void onTaskProgress(BatchTask task, int progress, int id)
    {
        updateProgress(progress);
    }

    @Override
    public void onTaskFinish(BatchTask task, boolean result)
    {
        dismissDialog();
    }

    @Override
    public void OnTaskCancelled(BatchTask task)
    {
        dismissDialog();
    }

    protected abstract void showProgress(int size, String name);

    protected abstract void updateProgress(int progress);

    protected abstract void dismissDialog();
}
