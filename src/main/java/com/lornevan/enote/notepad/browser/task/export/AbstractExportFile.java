package com.lornevan.enote.notepad.browser.task.export;

import java.io.File;

public abstract class AbstractExportFile implements ExportFile{
	
	/**
	 * Stays null until an export finishes its page loop, so a failed or refused export leaves it
	 * null.
	 */
	protected File exportFile=null;
	
	/**
	 * return the file or folder written by the export
	 * 
	 * @return file
	 */
	public File getExportFile() {
		return exportFile;
	}

}
