/*
 * Moves a folder tree to and from a zip archive. unZip streams each entry to a file under the
 * canonical destination root and stops at any name that resolves outside it. zipFile walks the
 * folder recursively through addEntry and names entries by relative path with '/' separators. Both
 * use copy, and both report the outcome as a boolean, printing IOExceptions rather than throwing
 * them.
 */
package com.elnovex.enote.docx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Unpacks a .docx package into a folder and packs a folder back into one.
 */
public class ZipOption {

	/**
	 * Extracts every entry of zipFile under destDir; false on any failure or on an entry that
	 * would land outside destDir.
	 */
	public static boolean unZip(String zipFile, String destDir) {
		ZipInputStream in = null;
		try {
			// The canonical form resolves '..' and links, so the prefix test below compares real
			// paths.
			File dest = new File(destDir).getCanonicalFile();
			in = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(dest, entry.getName()).getCanonicalFile();
				// The separator is appended so that a sibling such as /out/docx2 is not taken as
				// lying inside /out/docx; an entry that resolves to the root itself fails too. A
				// failing entry ends extraction with false, and the files already written stay.
				if (!target.getPath().startsWith(dest.getPath() + File.separator)) {
					return false;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// An archive may list a file without listing its folder first, so parent folders
				// are made here as well.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					// ZipInputStream reads only up to the end of the current entry, so copy stops
					// there and the next getNextEntry carries on.
					copy(in, out);
				} finally {
					out.close();
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Packs everything under srcDir into zipFile, with entry names relative to srcDir.
	 */
	public static boolean zipFile(String srcDir, String zipFile) {
		ZipOutputStream out = null;
		try {
			// The archive file is created, or truncated, before srcDir is checked.
			out = new ZipOutputStream(new FileOutputStream(zipFile));
			File src = new File(srcDir);
			File[] children = src.listFiles();
			// listFiles gives null when srcDir is not a readable folder.
			if (children == null) {
				return false;
			}
			for (File child : children) {
				// Top-level children get an empty prefix, so srcDir's own name never appears in
				// the entry names.
				addEntry(out, child, "");
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// A return inside finally overrides the earlier result, so a failure while
					// closing turns true into false.
					return false;
				}
			}
		}
	}

	private static void addEntry(ZipOutputStream out, File file, String prefix) throws IOException {
		// For srcDir/word/document.xml, the recursion reaches here with prefix "word/" and builds
		// the entry name "word/document.xml".
		String name = prefix + file.getName();
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addEntry(out, child, name + "/");
				}
			}
			// Folders get no entry of their own, so an empty folder does not appear in the
			// archive.
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// Finishes this entry's data before the next putNextEntry.
		out.closeEntry();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
