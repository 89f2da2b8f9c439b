/*
 * Static entry point that keeps the impl classes out of callers' code: readers open by path or by
 * file and mode, writers write to a file through CrcFileOutputStream, and entries are made from a
 * name.
 */
package com.elnovex.util.zip;

import com.elnovex.util.zip.impl.CrcFileOutputStream;
import com.elnovex.util.zip.impl.FilterReader;
import com.elnovex.util.zip.impl.FilterWriter;
import com.elnovex.util.zip.impl.ZipEntryImpl;

import java.io.File;
import java.io.IOException;

/**
 * Makes zip readers, writers and entries.
 */
public abstract class ZipFactory {

	public static ZipReader getReader(String name) throws IOException {
		return new FilterReader(name);
	}

	/**
	 * @param mode {@link ZipReader#RECOVERY} reads the local headers from the start of the file,
	 *             for an archive whose central directory is lost.
	 */
	public static ZipReader getReader(File file, int mode) throws IOException {
		return new FilterReader(file, mode);
	}

	/**
	 * Bytes go to the file through a CrcFileOutputStream, which keeps their CRC-32 and count.
	 */
	public static ZipWriter getWriter(File file) throws IOException {
		return new FilterWriter(new CrcFileOutputStream(file));
	}

	public static ZipEntry getZipEntry(String name) {
		return new ZipEntryImpl(name);
	}
}
