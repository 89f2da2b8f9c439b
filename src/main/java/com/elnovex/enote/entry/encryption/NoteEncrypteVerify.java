/*
 * Answers encryption questions about a note stored as a directory of page files. Pages are picked
 * with EncryptInfo.notePageFilter plus a .note suffix check and, where order matters, sorted by
 * path to give page order. Each check selects one or more pages and hands the actual test to
 * EncryptionHelper.isEncrypted.
 */
package com.elnovex.enote.entry.encryption;

import android.text.TextUtils;

import com.elnovex.enote.shared.encryption.utils.BookInfo;
import com.elnovex.enote.shared.encryption.utils.EncryptInfo;

import java.io.File;
import java.util.Arrays;

public class NoteEncrypteVerify {
	
	public static boolean isEncryptedFirstPage(final String path) {
		boolean ret = false;
		if (TextUtils.isEmpty(path)) {
			return ret;
		}
		File file = new File(path);
		if (null != file && file.exists() && file.isDirectory()) {
			// Only the first .note page in sorted order is tested; later pages are not examined.
			File[] files = file.listFiles(EncryptInfo.notePageFilter);
			if (null != files && files.length > 0) {
				Arrays.sort(files);
				for (File eachF : files) {
					if (null != eachF) {
						String pagePath = eachF.getPath();
						if (isNotePageFile(pagePath)) {
							return EncryptionHelper.isEncrypted(pagePath);
						}
					}
				}
			}
		}
		return ret;
	}

	public static boolean isEncryptedAllPage(final String path) {
		boolean ret = false;
		if (TextUtils.isEmpty(path)) {
			return ret;
		}
		File file = new File(path);
		if (null != file && file.exists() && file.isDirectory()) {
			File[] files = file.listFiles(EncryptInfo.notePageFilter);
			if (null != files && files.length > 0) {
				// Returns true as soon as any page is encrypted, checking pages in unsorted
				// listing order.
				for (File eachF : files) {
					if ((null != eachF) && isNotePageFile(eachF.getPath())) {
						if (EncryptionHelper.isEncrypted(eachF.getPath())) {
							return true;
						}
					}
				}
			}
		}
		return ret;
	}
	
	public static boolean isEncryptedOpenedPage(BookInfo bookInfo, String path) {
		boolean ret = false;
		if (TextUtils.isEmpty(path)) {
			return ret;
		}
		// A null result from getLastOpenedPage is passed on to EncryptionHelper unchanged.
		return EncryptionHelper.isEncrypted(getLastOpenedPage(bookInfo, path));
	}
	
	public static File getLastOpenedPage(BookInfo bookInfo, String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			String lastPageNumber = null;
			if (null == bookInfo) {
				// Without book info the first page is used.
				lastPageNumber = "1";
			} else {
				lastPageNumber = bookInfo.getLastEditorPageNumber();
			}
			int lastPageNo = 0;
			if (!TextUtils.isEmpty(lastPageNumber)) {
				// Page numbers are 1-based; a non-numeric value makes Integer.valueOf throw
				// NumberFormatException.
				lastPageNo = Integer.valueOf(lastPageNumber).intValue() - 1;
			}
			File[] files = file.listFiles(EncryptInfo.notePageFilter);
			if (null != files && files.length > 0) {
				// Indexes that are out of range or negative fall back to 0: with 5 pages, "3"
				// gives index 2, while "9" or "0" give index 0.
				lastPageNo = (lastPageNo < files.length && lastPageNo > 0) ? lastPageNo : 0;
				Arrays.sort(files);
				File f = files[lastPageNo];
				// If the chosen page lacks the .note suffix, null is returned and no other page is
				// tried.
				if ((null != f & isNotePageFile(f.getPath()))) {
					return f;
				}
			}
		}
		return null;
	}
	
	public static File getFirstPage(final String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles(EncryptInfo.notePageFilter);
			String sPath;
			if (null != files && files.length > 0) {
				Arrays.sort(files);
				for (File eachF : files) {
					if (null != eachF) {
						sPath = eachF.getPath();
						 if (isNotePageFile(sPath)) {
							return new File(sPath);
						}
					}
				}
			}
		}
		return null;
	}

	private static boolean isNotePageFile(String path) {
		return path != null && path.endsWith(".note");
	}
}
