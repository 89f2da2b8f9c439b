/*
 * Contract for one export run: write the selected pages and report success as a boolean.
 */
package com.lornevan.enote.notepad.browser.task.export;

import android.content.Context;

import com.lornevan.enote.notepad.browser.task.BatchTask;
import com.lornevan.enote.notepad.browser.task.TaskParam;

public interface ExportFile {

	public boolean export(Context context, BatchTask task, TaskParam param);
	
}
