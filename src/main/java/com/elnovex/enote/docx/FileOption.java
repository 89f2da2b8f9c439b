/*
 * Static file helpers: one makes sure a folder exists, and one streams a raw app resource into a
 * file in 8 KB blocks.
 */
package com.elnovex.enote.docx;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folder and raw-resource file helpers for the Word exporter.
 */
public class FileOption {

	/**
	 * Creates the folder and its parents if missing.
	 */
	public static boolean creatDest(String path) {
		File dir = new File(path);
		// Returns true when the folder already exists or has just been made, and false when mkdirs
		// fails, for example when the path is an existing plain file.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Writes the raw resource resId to dir/fileName, replacing what is there.
	 */
	public static void copyRawFile(String dir, String fileName, Context context, int resId)
			throws IOException {
		// The resource stream is opened before the try, so if FileOutputStream fails, the finally
		// still closes it; out is still null then and is skipped.
		InputStream in = context.getResources().openRawResource(resId);
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
