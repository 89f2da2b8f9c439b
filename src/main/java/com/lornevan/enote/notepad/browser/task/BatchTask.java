/*
 * Base for the browser's batch page operations: a subclass implements doInBackground and reports
 * progress through updateProgressBar. This class forwards start, progress, finish and cancel
 * events to an optional Callback on the main thread and reports the outcome to the TaskManager.
 * The progress total comes from selectedNumbers, or from the size of dragPageData when no numbers
 * were selected. On completion, finishTask receives exportFile and exportFileMulti, so a subclass
 * that produces files must set them before doInBackground returns.
 */
package com.lornevan.enote.notepad.browser.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.List;

public abstract class BatchTask extends AsyncTask<Integer, Integer, Boolean> {

    protected Context context;
    protected TaskParam taskParam;

    /**
     * Single result file handed to TaskManager.finishTask; stays null when the subclass sets
     * nothing.
     */
    protected File exportFile;
    protected List<File> exportFileMulti;

    private TaskManager taskManager;
    private Callback callback;

    public BatchTask(Context context, TaskManager taskManager, TaskParam taskParam) {
        this.context = context;
        this.taskManager = taskManager;
        this.taskParam = taskParam;
    }

    public interface Callback {
        void onTaskStart(BatchTask task, int total, String exportName);
        void onTaskProgress(BatchTask task, int current, int total);
        void onTaskFinish(BatchTask task, boolean isSuccess);
        void OnTaskCancelled(BatchTask task);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.OnTaskCancelled(this);
        }
        // The manager is told after the callback and is keyed by this task's mode.
        taskManager.cancelTask(taskParam.taskMode);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback != null) {
            int total = 0;
            if (taskParam.selectedNumbers == null) {
                total = taskParam.dragPageData.size();
            } else {
                total = taskParam.selectedNumbers.length;
            }
            callback.onTaskStart(this, total, taskParam.exportName);
        }
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        taskManager.finishTask(taskParam.taskMode, exportFile, isSuccess, exportFileMulti);
        if (callback != null) {
            callback.onTaskFinish(this, isSuccess);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null) {
            int total = 0;
            if (taskParam.selectedNumbers == null) {
                total = taskParam.dragPageData.size();
            } else {
                total = taskParam.selectedNumbers.length;
            }
            callback.onTaskProgress(this, values[0], total);
        }
    }

    /**
     * Publishes the value as the current position; onProgressUpdate pairs it with the total, which
     * it recomputes each time.
     */
    public void updateProgressBar(int max) {
        publishProgress(max);
    }

    /**
     * Must be set before execute for onTaskStart to be delivered, since onPreExecute runs as soon
     * as the task is executed.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
