/*
 * Shared string keys for a configuration, a minimal configuration, a path and a book name, plus
 * fixed storage folders for paper and template files, record and picture subfolder suffixes, and a
 * default note-name prefix.
 */
package com.lornevan.enote.notepad.utils;

import com.lornevan.enote.notepad.inksdk.NormalNoteConfiguration;

public class DefineSdkConstant {
	
	public static final String KEY_MIN_CONFIGURATION = "minConfiguration";
	
	public static final String KEY_CONFIGURATION = "configuration";
	public static final String KEY_PATH = "path";
	public static final String KEY_BOOK_NAME = "book_name";
	
	public static final String PARPER_PATH = "/storage/emulated/0/mydoc/记事本/.paper/";
	public static final String TEMPLATE_PATH = "/storage/emulated/0/mydoc/记事本/.template/";
	
	public static final String RECORD_PATH = "/record";
	public static final String PIC_PATH = "/picture";
	
	public static final String DEFINE_NOTE_NAME = "手写笔记丨";
	
	/**
	 * This is neither final nor initialised, so it is null until some code assigns it, and every
	 * reader then sees whatever configuration was stored last.
	 */
	public static NormalNoteConfiguration normalNoteConfiguration;
}
