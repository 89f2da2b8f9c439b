/*
 * Copies one file through streams with an 8 KB buffer, and deletes a file or a directory tree
 * depth first.
 */
package com.dorratra.module.oa.support.web.caj.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copy and delete for the download service.
 */
public class FileUtil {

	/**
	 * Copies source to target, making the target's directory if needed.
	 */
	public static void copyFile(File source, File target) throws IOException {
		File parent = target.getParentFile();
		// If the directory cannot be made, opening the FileOutputStream below throws.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(source);
		try {
			// The target is opened only after the source has opened, so a missing source creates
			// no target file; the nested finally blocks close each stream even when a write
			// throws.
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Deletes the file or the directory at path with everything in it.
	 */
	public static boolean del(String path) {
		return del(new File(path));
	}

	private static boolean del(File file) {
		if (file.isDirectory()) {
			// listFiles returns null on an I/O error, and then only the directory itself is tried.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children go first because File.delete fails on a non-empty directory; their
					// results are ignored, and only the top-level delete is returned.
					del(child);
				}
			}
		}
		return file.delete();
	}
}
