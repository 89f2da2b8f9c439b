/*
 * Defines the app's storage layout as path constants built from external storage. It maps a page
 * or book under one of the two note roots to its mirror under the matching data folder, and back,
 * and also to generated PDF and picture locations. Each mapping cuts off a root prefix by its
 * length, swaps or keeps the extension, and rebases the remainder on another root; several also
 * create the parent directories of the result. STORAGE_PATH and SCAN_ROOT_FOLDER are public and
 * mutable, so the mappings follow whatever they hold at call time.
 */
package com.lornevan.enote.notepad.app;

import com.lornevan.enote.notepad.utils.FileUtils;
import com.elnovex.osenv.Environment;

import java.io.File;

public class PathDef {
	public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	public static final String MYDOC_STORAGE = Environment.getExternalStorageDirectory().getPath() + "/notes"; 
	public static final String SDCARD_APPFILES = SDCARD + "/appfiles";
	public static final String BOOK_INFO = ".bookinfo";
	public static String SCAN_ROOT_FOLDER = MYDOC_STORAGE + "/记事本/";
	public final static String DATA_FOLDER = SDCARD_APPFILES + "/com.lornevan.enote.notepad/";
	public final static String METTING_DATA_FOLDER = SDCARD_APPFILES+"/com.elnovex.enote.meeting/";
	public final static String BOOK_SORT_FILE = SDCARD_APPFILES + "/com.elnovex.enote.entry/shared_prefsp";
	public static final String SOURCE_FILE_PATH = SDCARD_APPFILES+"/sharedir/";
	public static final String IMAGE_FILE_PATH = SOURCE_FILE_PATH+"word/media/";
	public static final String RELXML_FILE_PATH1 = SOURCE_FILE_PATH+"word/_rels/";
	public static final String SOURCE_FILE_PATH1 = SOURCE_FILE_PATH+"word/";
	public static final String REL_XML_PATH = SOURCE_FILE_PATH1+"document.xml";
	public static final String PHOTO_IMAGE_PATH = MYDOC_STORAGE+"/.insert_temp/camera";
	public static final String INSERT_IMAGE_FILE = MYDOC_STORAGE +"/.insert_temp/crop_file";
	public final static String TEMP_PATH = SDCARD_APPFILES + "/.etemp";
	public final static String RECORDING_PATH = SDCARD_APPFILES+"/.record/recording";
	public final static String MEETING_FOLDER = MYDOC_STORAGE + "/会议本"; //用于会议扫描的根目录
	 
	/**
	 * Defaults to the notepad scan root. getRelatedPdfFile, getRelatedPicFile and GDef's book
	 * paths resolve against its current value.
	 */
	public static String STORAGE_PATH = SCAN_ROOT_FOLDER;
	public static String GENERATE_DIR = "/autogenerate";
	public static String GENERATE_PDF = "/pdf";
	public static String GENERATE_PIC = "/pic";
	public static final String PAGE_EXT_NAME = ".enote";

	public static final String INDEX_EXT_NAME = ".idx";
	public static final String INDEX_XML_EXT_NAME = ".idxml";
	public static final String THUMB_EXT_NAME = ".thumb";
	public static final String SHARE_PATH = MYDOC_STORAGE + File.separator + ".share_temp" + File.separator;
	
	public static final String PIC_EXT_NAME = ".pdf";
	public static final String PDF_EXT_NAME = ".pdf";
	public static String EXPORT_ROOT_FOLDER = SDCARD;
	
	/**
	 * True only for an existing regular file whose name ends in PAGE_EXT_NAME.
	 */
	public static boolean isPage(File f) {
		if (!f.exists() || f.isDirectory())
			return false;
		String name = f.getName();
		if (name.endsWith(PAGE_EXT_NAME))
			return true;
		return false;
	}
	
	//判断是否是书籍配置文件
	public static boolean isData(File f) {
		// Existence is not tested: isDirectory is false for a missing path, so a missing file with
		// a matching suffix still counts.
		if (f.isDirectory())
			return false;
		String name = f.getName();
		if (name.endsWith(INDEX_XML_EXT_NAME) ||
				name.endsWith(INDEX_EXT_NAME) ||
				name.endsWith(THUMB_EXT_NAME))
			return true;
		return false;
	}
	
	/**
	 * The root is tested with contains but removed by its length, so the path is expected to start
	 * with that root; the extension becomes INDEX_EXT_NAME. Example: SCAN_ROOT_FOLDER +
	 * "Book/p1.enote" maps to DATA_FOLDER + "Book/p1.idx", creating DATA_FOLDER/Book if absent.
	 * Paths under neither root give null.
	 */
	public static File getRelatedIndexFile(File f) {
		String fPath = f.getAbsolutePath();
		int fPathIndex = fPath.lastIndexOf(".");
		if (fPath.contains(SCAN_ROOT_FOLDER)) {
			String path = fPath.substring(SCAN_ROOT_FOLDER.length(), fPathIndex) + INDEX_EXT_NAME;
			File res = new File(DATA_FOLDER, path);
			File f2 = res.getParentFile();
			if (!f2.exists()) {
				f2.mkdirs();
			}
			return res;
		} else if(fPath.contains(MEETING_FOLDER)) {
			String path = fPath.substring(MEETING_FOLDER.length(), fPathIndex) + INDEX_EXT_NAME;
			File res = new File(METTING_DATA_FOLDER, path);
			File f2 = res.getParentFile();
			if (!f2.exists()) {
				f2.mkdirs();
			}
			return res;
		} else {
			return null;
		}
	}
	
	/**
	 * Same mapping as getRelatedIndexFile, with INDEX_XML_EXT_NAME as the extension.
	 */
	public static File getRelatedIndexXmlFile(File f) {
		String fPath = f.getAbsolutePath();
		int fPathIndex = fPath.lastIndexOf(".");
		if (fPath.contains(SCAN_ROOT_FOLDER)) {
			String path = fPath.substring(SCAN_ROOT_FOLDER.length(), fPathIndex) + INDEX_XML_EXT_NAME;
			File res = new File(DATA_FOLDER, path);
			File f2 = res.getParentFile();
			if (!f2.exists()) {
				f2.mkdirs();
			}
			return res;
		} else if(fPath.contains(MEETING_FOLDER)) {
			String path = fPath.substring(MEETING_FOLDER.length(), fPathIndex) + INDEX_XML_EXT_NAME;
			File res = new File(METTING_DATA_FOLDER, path);
			File f2 = res.getParentFile();
			if (!f2.exists()) {
				f2.mkdirs();
			}
			return res;
		} else {
			return null;
		}
	}
	
	/**
	 * There is no meeting branch here: the path is cut by SCAN_ROOT_FOLDER's length and rebased on
	 * DATA_FOLDER with THUMB_EXT_NAME.
	 */
	public static File getRelatedThumbFile(File f) {
		String fPath = f.getAbsolutePath();
		int fPathIndex = fPath.lastIndexOf(".");
		String path = fPath.substring(SCAN_ROOT_FOLDER.length(), fPathIndex) + THUMB_EXT_NAME;
		File res = new File(DATA_FOLDER, path);
		File f2 = res.getParentFile();
		if (!f2.exists()) {
			f2.mkdirs();
		}
		return res;
	}
	
	/**
	 * A page's recordings sit in a .recorder folder beside it, in a subfolder named after the page
	 * without its extension. The substring from the last slash keeps that slash, which separates
	 * .recorder from the page name. Example: for /r/Book/p1.enote copied to /r/Book2/p2.enote,
	 * each file x in /r/Book/.recorder/p1 goes to /r/Book2/.recorder/p2/x.
	 */
	public static void CopyRelatedRecordFile(File old, File newF) {
		String oldPath = old.getAbsolutePath();
		int oldNameStartPos = oldPath.lastIndexOf("/");
		String oldRecordFolderName = oldPath.substring(0, oldNameStartPos) 
				+ "/.recorder"
				+ oldPath.substring(oldNameStartPos, oldPath.lastIndexOf("."));
		File[] recordList = new File(oldRecordFolderName).listFiles();
		
		String newPath = newF.getAbsolutePath();
		int newNameStartPos = newPath.lastIndexOf("/");
		String newRecordPath = newPath.substring(0,newNameStartPos);
		String newRecordFileName = newPath.substring(newNameStartPos, newPath.lastIndexOf("."));
		// listFiles gives null when the folder is missing or not a directory, leaving nothing to
		// copy.
		if (recordList == null) return;
		for (int i = 0; i < recordList.length; i++) {
			File record = recordList[i];
			String path = record.getAbsolutePath();
			String newRecordName = newRecordPath + "/.recorder" 
				+ newRecordFileName + path.substring(path.lastIndexOf("/"), path.length());
			File f2 = new File(newRecordName);
			File parent = f2.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			FileUtils.copyFile(record, f2);
		}
		
	}
	
	/**
	 * Rebases the whole relative path, extension included, so a book folder maps to the data
	 * folder of the same name.
	 */
	public static File getBookDataFolder(File page) {
		String fPath = page.getAbsolutePath();
		if (fPath.contains(SCAN_ROOT_FOLDER)) {
			String path = fPath.substring(SCAN_ROOT_FOLDER.length());
			return new File(DATA_FOLDER, path);
		} else if(fPath.contains(MEETING_FOLDER)) {
			String path = fPath.substring(MEETING_FOLDER.length());
			return new File(METTING_DATA_FOLDER, path);
		} else {
			return null;
		}
	}
	
	/**
	 * Inverse of getRelatedIndexFile: DATA_FOLDER + "Book/p1.idx" gives SCAN_ROOT_FOLDER +
	 * "Book/p1.enote", and nothing is created on disk.
	 */
	public static File getReallyPageFile(File indexFile) {
		String fPath = indexFile.getAbsolutePath();
		int fPathIndex = fPath.lastIndexOf(".");
		if (fPath.contains(DATA_FOLDER)) {
			String path = fPath.substring(DATA_FOLDER.length(), fPathIndex) + PAGE_EXT_NAME;
			return new File(SCAN_ROOT_FOLDER, path);
		} else if(fPath.contains(METTING_DATA_FOLDER)) {
			String path = fPath.substring(METTING_DATA_FOLDER.length(), fPathIndex) + PAGE_EXT_NAME;
			return new File(MEETING_FOLDER, path);
		} else {
			return null;
		}
	}
	
	/**
	 * Inverse of getBookDataFolder, keeping the relative path as is.
	 */
	public static File getReallyBookFolder(File indexFolder) {
		String fPath = indexFolder.getAbsolutePath();
		if (fPath.contains(DATA_FOLDER)) {
			String path = fPath.substring(DATA_FOLDER.length());
			return new File(SCAN_ROOT_FOLDER, path);
		} else if(fPath.contains(METTING_DATA_FOLDER)) {
			String path = fPath.substring(METTING_DATA_FOLDER.length());
			return new File(MEETING_FOLDER, path);
		} else {
			return null;
		}
	}
	
	/**
	 * The output goes under STORAGE_PATH/autogenerate/pdf with the same relative path and a .pdf
	 * extension; the parent folder is created if absent.
	 */
	public static File getRelatedPdfFile(File f) {
		String fPath = f.getAbsolutePath();
		int fPathIndex = fPath.lastIndexOf(".");
		String path = fPath.substring(STORAGE_PATH.length(), fPathIndex) + PDF_EXT_NAME;
		File res = new File(STORAGE_PATH + GENERATE_DIR + GENERATE_PDF, path);
		File f2 = res.getParentFile();
		if(!f2.exists()) {
			f2.mkdirs();
		}
		return res;
	}
	
	/**
	 * Same as getRelatedPdfFile but under autogenerate/pic, still using PDF_EXT_NAME as the
	 * extension.
	 */
	public static File getRelatedPicFile(File f) {
		String fPath = f.getAbsolutePath();
		int fPathIndex = fPath.lastIndexOf(".");
		String path = fPath.substring(STORAGE_PATH.length(), fPathIndex) + PDF_EXT_NAME;
		File res = new File(STORAGE_PATH + GENERATE_DIR + GENERATE_PIC, path);
		File f2 = res.getParentFile();
		if(!f2.exists()){
			f2.mkdirs();
		}
		return res;
	}
	
	/**
	 * Takes the part after EXPORT_ROOT_FOLDER, swaps its extension for PAGE_EXT_NAME and rebases
	 * it on SCAN_ROOT_FOLDER. Example: EXPORT_ROOT_FOLDER + "/Book/p1.pdf" maps to Book/p1.enote
	 * under the scan root.
	 */
	public static File getPdfReallyFile(File PdfFile) {
		String fPath = PdfFile.getAbsolutePath();
		int fPathIndex = fPath.lastIndexOf(".");
		String path = fPath.substring(EXPORT_ROOT_FOLDER.length(), fPathIndex) + PAGE_EXT_NAME;
		return new File(SCAN_ROOT_FOLDER, path);
	}
	
	public static File getPdfReallyBookFolder(File pdfBookFolder) {
		String fPath = pdfBookFolder.getAbsolutePath();
		String path = fPath.substring(EXPORT_ROOT_FOLDER.length());
		return new File(SCAN_ROOT_FOLDER, path);
	}
	
	/**
	 * A name check only: any non-directory ending in .pdf counts, whether or not it exists.
	 */
	public static boolean isPdfData(File pdf) {
		if (pdf.isDirectory())
			return false;
		String name = pdf.getName();
		if (name.endsWith(PDF_EXT_NAME))
			return true;
		return false;
	}
}
