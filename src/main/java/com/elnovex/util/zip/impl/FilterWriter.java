/*
 * Writes a zip archive to a stream in one pass. The data of each entry is buffered until the entry
 * is closed. writeEntry then picks the method, computes the CRC, or encrypts the data, and
 * compresses it if needed. writeRaw emits the local header and the bytes through out, which keeps
 * mOffset equal to the bytes written so far. The entries written are kept in order so that close
 * can append the central directory, which holds their offsets, and the end record. move copies
 * already-stored bytes from a FilterReader without decoding them, and an entry name can be written
 * only once.
 */
package com.elnovex.util.zip.impl;

import com.elnovex.util.zip.ZipEntry;
import com.elnovex.util.zip.ZipReader;
import com.elnovex.util.zip.ZipWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes a zip archive that {@link FilterReader} reads. The data of an entry is kept until the
 * entry is closed, so its local header is written with the final sizes and CRC, without a data
 * descriptor. AES entries (method 99) are stored encrypted by {@link AESOutputStream}:
 * salt, password verification, encrypted data and authentication code, with the AES extra field.
 */
public class FilterWriter implements ZipWriter {
	private static final int LOCAL_HEADER_SIGNATURE = 0x04034b50;
	private static final int CENTRAL_HEADER_SIGNATURE = 0x02014b50;
	private static final int END_SIGNATURE = 0x06054b50;
	private static final int VERSION = 20;
	private static final int UTF8_FLAG = 0x0800;

	private final OutputStream mOut;
	private final List<ZipEntryImpl> mEntries = new ArrayList<ZipEntryImpl>();
	private final List<String> mNames = new ArrayList<String>();
	/**
	 * Bytes written so far; it gives each local header's offset and the start of the central
	 * directory.
	 */
	private long mOffset;

	/**
	 * Default method for entries that carry none of their own (a negative mCompressionMethod).
	 */
	private int mMethod = ZipEntryImpl.STORED;
	private int mLevel = Deflater.DEFAULT_COMPRESSION;
	private String mPassword;
	private byte[] mComment;

	private ZipEntryImpl mCurrentEntry;
	/**
	 * Buffer for the open entry's uncompressed bytes; it is non-null exactly while mCurrentEntry
	 * is.
	 */
	private ByteArrayOutputStream mCurrentData;
	private boolean mClosed;

	public FilterWriter(OutputStream out) {
		mOut = out;
	}

	@Override
	public void setMethod(int method) {
		if (method != ZipEntryImpl.STORED && method != ZipEntryImpl.DEFLATED && method != ZipEntryImpl.AES) {
			throw new IllegalArgumentException("method = " + method);
		}
		mMethod = method;
	}

	@Override
	public void setLevel(int level) {
		mLevel = level;
	}

	@Override
	public void setPassword(String password) {
		mPassword = password;
	}

	@Override
	public void setComment(String comment) {
		mComment = comment == null ? null : comment.getBytes(java.nio.charset.Charset.forName("UTF-8"));
	}

	private void checkOpen() throws IOException {
		if (mClosed) {
			throw new IOException("zip writer closed");
		}
	}

	@Override
	public void putNextEntry(ZipEntry entry) throws IOException {
		checkOpen();
		if (mCurrentEntry != null) {
			closeEntry();
		}
		// Only names already written are checked; the entry just closed above was written by
		// closeEntry, so it counts.
		if (mNames.contains(entry.getName())) {
			throw new IOException("duplicate entry: " + entry.getName());
		}
		// The cast requires entries of this package's type; any other ZipEntry raises
		// ClassCastException.
		mCurrentEntry = new ZipEntryImpl((ZipEntryImpl) entry);
		mCurrentData = new ByteArrayOutputStream();
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (mCurrentEntry == null) {
			throw new IOException("no entry open");
		}
		mCurrentData.write(b, off, len);
	}

	@Override
	public void closeEntry() throws IOException {
		if (mCurrentEntry == null) {
			return;
		}
		ZipEntryImpl entry = mCurrentEntry;
		byte[] data = mCurrentData.toByteArray();
		// The fields are cleared before writing, so the entry no longer counts as open even if
		// writeEntry throws.
		mCurrentEntry = null;
		mCurrentData = null;
		writeEntry(entry, data);
	}

	/**
	 * The method of the entry is the one it was given, else the writer's; AES needs a password,
	 * without one the entry is stored.
	 */
	private void writeEntry(ZipEntryImpl entry, byte[] data) throws IOException {
		// Example: an entry whose mCompressionMethod is -1, on a writer set to AES with a null or
		// empty password, takes AES from the writer and then falls back to STORED.
		int method = entry.mCompressionMethod >= 0 ? entry.mCompressionMethod : mMethod;
		if (method == ZipEntryImpl.AES && (mPassword == null || mPassword.length() == 0)) {
			method = ZipEntryImpl.STORED;
		}
		if (entry.mTime == -1) {
			entry.setTime(System.currentTimeMillis());
		}
		// mSize is always the uncompressed length; mCompressedSize is set below from the bytes
		// actually stored.
		entry.mSize = data.length;
		byte[] stored;
		if (method == ZipEntryImpl.AES) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(data.length + 28);
			AESOutputStream aes = new AESOutputStream(buffer);
			aes.setPassword(mPassword);
			aes.init(entry);
			aes.writeHeader();
			if (data.length > 0) {
				aes.write(data, 0, data.length);
			}
			aes.writeFooter();
			stored = buffer.toByteArray();
		} else {
			CRC32 crc = new CRC32();
			crc.update(data, 0, data.length);
			entry.mCrc = crc.getValue();
			// A plain entry gets no extra field, so an extra field carried over from a source
			// entry is not written.
			entry.mExtra = null;
			stored = method == ZipEntryImpl.DEFLATED ? deflate(data) : data;
		}
		entry.mCompressionMethod = method;
		entry.mCompressedSize = stored.length;
		writeRaw(entry, stored, 0, stored.length);
	}

	private byte[] deflate(byte[] data) {
		// The second argument, nowrap, makes the Deflater produce raw deflate data with no zlib
		// header or trailer, which is the form zip entries hold.
		Deflater deflater = new Deflater(mLevel, true);
		try {
			deflater.setInput(data);
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(data.length / 2, 64));
			byte[] buf = new byte[4096];
			// Once finish has been called, deflate keeps filling buf until all output is out; a
			// 4096-byte buffer may take several rounds.
			while (!deflater.finished()) {
				int n = deflater.deflate(buf);
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// end releases the Deflater's native memory, even if deflating throws.
			deflater.end();
		}
	}

	/**
	 * Writes the local header of the entry followed by its stored bytes, as they are.
	 */
	private void writeRaw(ZipEntryImpl entry, byte[] stored, int off, int len) throws IOException {
		byte[] name = entry.mName.getBytes(java.nio.charset.Charset.forName("UTF-8"));
		byte[] extra = entry.mExtra;
		int extraLen = extra == null ? 0 : extra.length;
		// The UTF-8 flag is always set, because names and the comment are always encoded as UTF-8.
		entry.mFlags |= UTF8_FLAG;
		entry.mNameLen = name.length;
		// The offset is taken before anything is written, so it points at this entry's signature;
		// the central directory uses it.
		entry.mLocalHeaderRelOffset = mOffset;

		// The header is 30 bytes, in little-endian order: signature, version, flags, method, DOS
		// time and date, CRC, compressed size, size, name length and extra length; the sizes and
		// the CRC are cut to 32 bits.
		byte[] header = new byte[30];
		putInt(header, 0, LOCAL_HEADER_SIGNATURE);
		putShort(header, 4, VERSION);
		putShort(header, 6, entry.mFlags);
		putShort(header, 8, entry.mCompressionMethod);
		putShort(header, 10, entry.mTime);
		putShort(header, 12, entry.mDate);
		putInt(header, 14, (int) entry.mCrc);
		putInt(header, 18, (int) entry.mCompressedSize);
		putInt(header, 22, (int) entry.mSize);
		putShort(header, 26, name.length);
		putShort(header, 28, extraLen);
		out(header, 0, header.length);
		out(name, 0, name.length);
		if (extraLen > 0) {
			out(extra, 0, extraLen);
		}
		out(stored, off, len);
		// The entry is recorded only after all of its bytes went out, so a failed write leaves it
		// out of the central directory.
		mEntries.add(entry);
		mNames.add(entry.mName);
	}

	private void out(byte[] b, int off, int len) throws IOException {
		// All archive bytes must pass through here; a direct write to mOut would make every later
		// offset wrong.
		mOut.write(b, off, len);
		mOffset += len;
	}

	@Override
	public void write(String entryName, byte[] buffer) throws IOException {
		write(entryName, buffer, 0, buffer.length);
	}

	@Override
	public void write(String entryName, byte[] b, int off, int len) throws IOException {
		putNextEntry(new ZipEntryImpl(entryName));
		write(b, off, len);
		closeEntry();
	}

	@Override
	public void write(String entryName, File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			putNextEntry(new ZipEntryImpl(entryName));
			copy(in, new byte[8192]);
			closeEntry();
		} finally {
			in.close();
		}
	}

	private void copy(InputStream in, byte[] buffer) throws IOException {
		int n;
		// The loop stops at end of stream, where read returns -1.
		while ((n = in.read(buffer, 0, buffer.length)) > 0) {
			write(buffer, 0, n);
		}
	}

	/**
	 * The bytes are copied as stored in the source archive; a source that is not a zip file read
	 * by {@link FilterReader} is copied through {@link #write(ZipReader, ZipEntry, byte[])}. An
	 * entry this writer already holds under the same name is not copied: the one written here
	 * replaces it.
	 */
	@Override
	public boolean move(ZipReader in, ZipEntry srcEntry, byte[] buffer) throws IOException {
		checkOpen();
		// closeEntry also finishes an entry left open by putNextEntry, so its name is in mNames
		// before the check.
		closeEntry();
		if (mNames.contains(srcEntry.getName())) {
			return false;
		}
		if (!(in instanceof FilterReader) || !(srcEntry instanceof ZipEntryImpl)) {
			return write(in, srcEntry, buffer);
		}
		ZipEntryImpl src = (ZipEntryImpl) srcEntry;
		RandomAccessFile raf = ((FilterReader) in).getRandomAccessFile();
		// The stored size also bounds the copy, so the source entry's compressed size must fit in
		// an int.
		byte[] stored = new byte[(int) src.mCompressedSize];
		synchronized (raf) {
			// The data follows the 30-byte local header, the name and the extra field, so the two
			// lengths are read from the source's own local header at offsets 26 and 28. For
			// example, with a 10-byte name and a 20-byte extra field, the data starts 60 bytes
			// past the header offset.
			raf.seek(src.mLocalHeaderRelOffset + 26);
			int nameLen = readShortLE(raf);
			int extraLen = readShortLE(raf);
			raf.seek(src.mLocalHeaderRelOffset + 30 + nameLen + extraLen);
			raf.readFully(stored);
		}
		ZipEntryImpl entry = new ZipEntryImpl(src);
		// Method, CRC, sizes, flags and extra field come from the source entry, so the bytes stay
		// valid without being decoded again.
		writeRaw(entry, stored, 0, stored.length);
		return true;
	}

	/**
	 * An entry this writer already holds under the same name is not copied.
	 */
	@Override
	public boolean write(ZipReader in, ZipEntry srcEntry, byte[] buffer) throws IOException {
		checkOpen();
		closeEntry();
		if (mNames.contains(srcEntry.getName())) {
			return false;
		}
		InputStream is = in.getInputStream(srcEntry);
		if (is == null) {
			return false;
		}
		try {
			ZipEntryImpl entry = new ZipEntryImpl(srcEntry.getName());
			// Without a source time, the time stays unset and writeEntry stamps the current time.
			if (srcEntry.getTime() != -1) {
				entry.setTime(srcEntry.getTime());
			}
			putNextEntry(entry);
			// At most getSize bytes are copied; a stream that ends sooner ends the entry early,
			// with the shorter data.
			long remaining = srcEntry.getSize();
			while (remaining > 0) {
				int n = is.read(buffer, 0, (int) Math.min(buffer.length, remaining));
				if (n <= 0) {
					break;
				}
				write(buffer, 0, n);
				remaining -= n;
			}
			closeEntry();
		} finally {
			is.close();
		}
		return true;
	}

	private static int readShortLE(RandomAccessFile raf) throws IOException {
		int b0 = raf.read();
		int b1 = raf.read();
		// Little-endian order: bytes 0x34 then 0x12 give 0x1234.
		return (b0 & 0xff) | (b1 & 0xff) << 8;
	}

	/**
	 * Finishes the open entry, writes the central directory and closes the output.
	 */
	@Override
	public void close() throws IOException {
		if (mClosed) {
			return;
		}
		try {
			closeEntry();
			// closeEntry first, so the last open entry goes into the directory and the directory
			// starts after its data.
			long centralStart = mOffset;
			for (ZipEntryImpl entry : mEntries) {
				byte[] name = entry.mName.getBytes(java.nio.charset.Charset.forName("UTF-8"));
				int extraLen = entry.mExtra == null ? 0 : entry.mExtra.length;
				// The 46-byte central header repeats the local fields. Its comment length is 0,
				// the bytes 34 to 41 stay zero, and the local header offset is at 42.
				byte[] header = new byte[46];
				putInt(header, 0, CENTRAL_HEADER_SIGNATURE);
				putShort(header, 4, VERSION);
				putShort(header, 6, VERSION);
				putShort(header, 8, entry.mFlags);
				putShort(header, 10, entry.mCompressionMethod);
				putShort(header, 12, entry.mTime);
				putShort(header, 14, entry.mDate);
				putInt(header, 16, (int) entry.mCrc);
				putInt(header, 20, (int) entry.mCompressedSize);
				putInt(header, 24, (int) entry.mSize);
				putShort(header, 28, name.length);
				putShort(header, 30, extraLen);
				putShort(header, 32, 0);
				putInt(header, 42, (int) entry.mLocalHeaderRelOffset);
				out(header, 0, header.length);
				out(name, 0, name.length);
				if (extraLen > 0) {
					out(entry.mExtra, 0, extraLen);
				}
			}
			// Example: if the directory starts at 5000 and the writer is now at 5230, the
			// directory is 230 bytes.
			long centralSize = mOffset - centralStart;
			int commentLen = mComment == null ? 0 : mComment.length;
			byte[] end = new byte[22];
			// Bytes 4 to 7, the disk numbers, stay zero; the entry count is written twice, as the
			// count on this disk and the total.
			putInt(end, 0, END_SIGNATURE);
			putShort(end, 8, mEntries.size());
			putShort(end, 10, mEntries.size());
			putInt(end, 12, (int) centralSize);
			putInt(end, 16, (int) centralStart);
			if (commentLen == 0 && mOut instanceof CrcFileOutputStream) {
				// the write-completed mark that EoxmlHelper.checkWriteCompleted reads: "EREB", the
				// file's length and the CRC-32 of every byte before the comment length, twice
				out(end, 0, 20);
				int crc = (int) ((CrcFileOutputStream) mOut).getCrc();
				byte[] mark = new byte[20];
				// The mark fills the comment: its first two bytes are the end record's
				// comment-length field, set to 18, the number of mark bytes that follow.
				putShort(mark, 0, 18);
				mark[2] = 'E';
				mark[3] = 'R';
				mark[4] = 'E';
				mark[5] = 'B';
				// mOffset does not yet include the mark, so its 20 bytes are added. For example,
				// 1000 bytes before the mark give 1020, the final file length.
				putInt(mark, 8, (int) mOffset + mark.length);
				putInt(mark, 12, crc);
				putInt(mark, 16, crc);
				out(mark, 0, mark.length);
			} else {
				putShort(end, 20, commentLen);
				out(end, 0, end.length);
				if (commentLen > 0) {
					out(mComment, 0, commentLen);
				}
			}
			mOut.flush();
		} finally {
			// The writer counts as closed and the stream is closed even when writing failed, so a
			// second close does nothing.
			mClosed = true;
			mOut.close();
		}
	}

	private static void putShort(byte[] b, int off, int value) {
		// Little-endian order: putShort(b, 0, 0x1234) stores 0x34 then 0x12; higher bits are
		// dropped.
		b[off] = (byte) value;
		b[off + 1] = (byte) (value >> 8);
	}

	private static void putInt(byte[] b, int off, int value) {
		b[off] = (byte) value;
		b[off + 1] = (byte) (value >> 8);
		b[off + 2] = (byte) (value >> 16);
		b[off + 3] = (byte) (value >> 24);
	}
}
