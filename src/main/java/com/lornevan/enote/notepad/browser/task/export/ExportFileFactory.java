/*
 * Maps a task mode to a fresh exporter for Word, PNG images or PDF. Each call returns a new
 * instance, so its exportFile starts null.
 */
package com.lornevan.enote.notepad.browser.task.export;

import com.lornevan.enote.notepad.browser.task.TaskManager;

public class ExportFileFactory implements ExportFactory {

	
	@Override
	public AbstractExportFile factory(TaskManager.TaskMode mode) {
	
		if(mode==TaskManager.TaskMode.EXPORT_IMAGE_TO_WORD){
			return new ExportImageToWordFile();
		}
		else if(mode==TaskManager.TaskMode.EXPORT_IMAGE)
		{
			return new ExportIamgeFile();
		}
		else if(mode==TaskManager.TaskMode.EXPORT_PDF)
		{
			return new ExportImageToPdfFile();
		}
		
		else{
			// Any other mode, including null, fails with an unchecked exception.
			throw new RuntimeException("illegal mode parameter:" + mode);
		}
	}

	
}
