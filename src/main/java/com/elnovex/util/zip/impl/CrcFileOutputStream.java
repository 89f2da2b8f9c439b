/*
 * Writes to a file while updating a CRC-32 and a byte count on each write(int) and write(byte[],
 * int, int) call, so both can be read once writing is done.
 */
package com.elnovex.util.zip.impl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * File output that keeps the CRC-32 and the count of the bytes written to it.
 */
public class CrcFileOutputStream extends FileOutputStream {
	private final CRC32 crc = new CRC32();
	private long count;

	public CrcFileOutputStream(File file) throws FileNotFoundException {
		super(file);
	}

	@Override
	public void write(int b) throws IOException {
		super.write(b);
		// The file and the CRC32 both take only the low 8 bits of b.
		crc.update(b);
		count++;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		super.write(b, off, len);
		crc.update(b, off, len);
		count += len;
	}

	public long getCrc() {
		return crc.getValue();
	}

	public long getCount() {
		return count;
	}
}
