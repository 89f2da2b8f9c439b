/*
 * Runs one export in the background: the factory picks an exporter by taskMode, and the exporter
 * receives this task so it can publish progress. Its output file is stored so that onPostExecute
 * passes it to the TaskManager.
 */
package com.lornevan.enote.notepad.browser.task;

import android.content.Context;

import com.lornevan.enote.notepad.browser.task.export.AbstractExportFile;
import com.lornevan.enote.notepad.browser.task.export.ExportFileFactory;

public class ExportActionTask extends BatchTask {

    public ExportActionTask(Context context, TaskManager taskManager, TaskParam taskParam) {
        super(context, taskManager, taskParam);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        AbstractExportFile exportFile = new ExportFileFactory().factory(taskParam.taskMode);
        boolean exported = exportFile.export(context, this, taskParam);
        this.exportFile = exportFile.getExportFile();
        return exported;
    }
}
