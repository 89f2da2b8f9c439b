/*
 * Contract for choosing an exporter that matches a batch task mode.
 */
package com.lornevan.enote.notepad.browser.task.export;

import com.lornevan.enote.notepad.browser.task.TaskManager;

public interface ExportFactory {

	
	AbstractExportFile factory(TaskManager.TaskMode mode);
}
