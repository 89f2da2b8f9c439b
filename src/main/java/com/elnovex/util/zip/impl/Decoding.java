/*
 * Serves the decrypted data of one zip entry as an input stream. The first read, skip or
 * zero-length read calls ensureData, which loads the entry's bytes, decrypts them through the
 * subclass, and authenticates them before any byte is given out. Every later call then works on
 * the buffer, with mRead as the cursor. Subclasses must set mLength, the end position of the data,
 * before that first call.
 */
package com.elnovex.util.zip.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Decrypts the data of one zip entry, which lies in [mOffset, mLength) of the archive. The whole
 * data is read and decrypted at the first read, then checked with {@link #checkEnd()}.
 */
public abstract class Decoding extends InputStream {
	protected RandomAccessFile mSharedRaf;
	protected int mOffset;
	protected int mLength;

	private byte[] mData;
	private int mRead;

	public Decoding(RandomAccessFile sharedRaf, int offset) {
		mSharedRaf = sharedRaf;
		mOffset = offset;
	}

	protected abstract void decrypt(byte[] buf, int pos, int len) throws IOException;

	/**
	 * @return true when the data read matches its authentication code.
	 */
	protected abstract boolean checkEnd();

	private void ensureData() throws IOException {
		if (mData != null) {
			return;
		}
		// The length is mLength - mOffset, so mLength is an end position rather than a count; if
		// it lies before mOffset the length is clamped to an empty array, which still goes through
		// checkEnd.
		byte[] data = new byte[Math.max(mLength - mOffset, 0)];
		// The file is shared, so the seek and the read must happen under its lock; otherwise
		// another holder of the same lock could move the position in between.
		synchronized (mSharedRaf) {
			mSharedRaf.seek(mOffset);
			mSharedRaf.readFully(data);
		}
		if (data.length > 0) {
			decrypt(data, 0, data.length);
		}
		// A failed check throws before mData is set, so every later read repeats the load, the
		// decryption and the check.
		if (!checkEnd()) {
			throw new IOException("entry authentication failed");
		}
		mData = data;
	}

	@Override
	public int available() throws IOException {
		if (mData == null) {
			// Before the first read this reports the whole entry length without touching the file.
			return Math.max(mLength - mOffset, 0);
		}
		return mData.length - mRead;
	}

	@Override
	public int read() throws IOException {
		ensureData();
		if (mRead >= mData.length) {
			return -1;
		}
		return mData[mRead++] & 0xff;
	}

	@Override
	public int read(byte[] buffer, int off, int len) throws IOException {
		ensureData();
		if (len == 0) {
			return 0;
		}
		int remaining = mData.length - mRead;
		if (remaining <= 0) {
			return -1;
		}
		int n = Math.min(len, remaining);
		System.arraycopy(mData, mRead, buffer, off, n);
		mRead += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		ensureData();
		// A negative n gives 0, and n is limited to the bytes left, so the cast to int cannot
		// overflow.
		long s = Math.max(0, Math.min(n, mData.length - mRead));
		mRead += (int) s;
		return s;
	}
}
