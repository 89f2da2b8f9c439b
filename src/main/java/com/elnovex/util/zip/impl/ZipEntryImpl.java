package com.elnovex.util.zip.impl;

import com.elnovex.util.zip.ZipEntry;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A class representation of a {@code ZipEntry}.
 */
public class ZipEntryImpl implements ZipEntry, Cloneable {
	/**
	 * Compression method for uncompressed entries.
	 */
	public static final int STORED = 0;
	/**
	 * Compression method for compressed entries.
	 */
	public static final int DEFLATED = 8;

	public static final int AES = 99;

	/**
	 * DOS date used for times before 1980: month 1 (bit 5) and day 1.
	 */
	private static final int DEF_DATE = 1 << 5 | 1;

	private static final int DEF_YEAR = 1980;
	/**
	 * The entry's name.
	 */
	String mName;
	/**
	 * The entry's extra data.
	 */
	byte[] mExtra;
	/**
	 * The entry's compressed size
	 */
	long mCompressedSize = -1;
	/**
	 * The entry's crc
	 */
	long mCrc = -1;
	/**
	 * The entry's uncompressed size
	 */
	long mSize = -1;
	/**
	 * The entry's compression method
	 */
	int mCompressionMethod = -1;

	int mTime = -1;
	/**
	 * The entry's modification Date
	 */
	int mDate = -1;
	/**
	 * Cached file name length
	 */
	int mNameLen = -1;
	/**
	 * The entry's comment.
	 */
	String mComment;

	int mFlags = 0;

	/**
	 * Offset of LOC
	 */
	long mLocalHeaderRelOffset = -1;

	ZipEntryImpl(LeHeaderReader lehr,InputStream in) throws IOException {
		byte[] data = lehr.centralHeader;
		// Fills the shared 46-byte buffer of the reader, so each call overwrites the previous
		// entry's raw header bytes.
		myReadFully(in,data);
		// 33639248 is 0x02014b50, the central directory signature "PK\1\2" read little-endian.
		if(toInt(data,0) != 33639248){
			throw new IOException("Central Directory Entry not found");
		}

		mFlags = toShort(data, 8);
		mCompressionMethod = toShort(data, 10);
		mTime = toShort(data, 12);
		mDate = toShort(data, 14);
		mCrc = toInt(data, 16) & 0xFFFFFFFFL;
		// toInt returns a signed int, so sizes and CRC are masked to their unsigned 32-bit
		// values.
		mCompressedSize = toInt(data, 20) & 0xFFFFFFFFL;
		mSize = toInt(data, 24) & 0xFFFFFFFFL;
		mNameLen = toShort(data, 28);
		int extraLen = toShort(data, 30);
		int commentLen = toShort(data, 32);
		// The header fields between offset 34 and 42 are not read.
		mLocalHeaderRelOffset = toInt(data, 42) & 0xFFFFFFFFL;
		// Name, extra and comment follow the fixed header in name, extra, comment order in the
		// central directory record.
		byte[] name = new byte[mNameLen];
		myReadFully(in,name);
		byte[] comment = null;
		if (extraLen > 0) {
			mExtra = new byte[extraLen];
			myReadFully(in,mExtra);
		}
		if (commentLen > 0) {
			comment = new byte[commentLen];
			myReadFully(in,comment);
		}
		// Bit 11 marks a UTF-8 encoded name
		if((mFlags & 1 << 11) != 0){
			mName = new String(name, 0, name.length, "UTF-8");
		}else{
			// Names without the UTF-8 flag are decoded as GBK, not as code page 437.
			mName = new String(name, 0, name.length, "GBK");
		}
		if(comment != null){
			mComment = new String(comment, 0, comment.length, "UTF-8");
		}else{
			mComment = null;
		}
	}

	public ZipEntryImpl(ZipEntryImpl ze) {
		mName = ze.mName;
		mComment = ze.mComment;
		mTime = ze.mTime;
		mSize = ze.mSize;
		mCompressedSize = ze.mCompressedSize;
		mCrc = ze.mCrc;
		mCompressionMethod = ze.mCompressionMethod;
		mDate = ze.mDate;
		mExtra = ze.mExtra;
		mFlags = ze.mFlags;
		mNameLen = ze.mNameLen;
		mLocalHeaderRelOffset = ze.mLocalHeaderRelOffset;
	}

	public ZipEntryImpl(String name) {
		if (name == null) {
			throw new NullPointerException("entry name = null");
		}
		if (name.length() > 0xFFFF) {
			throw new IllegalArgumentException("name length > 0xffff");
		}

		this.mName = name;
	}

	ZipEntryImpl(byte[] data, long loc) throws IOException {
		// 67324752 is 0x04034b50, the local file header signature "PK\3\4" read little-endian.
		if(toInt(data,0) != 67324752){
			throw new IOException("Local File Header not found");
		}

		mFlags = toShort(data, 6);
		mCompressionMethod = toShort(data, 8);
		mTime = toShort(data, 10);
		mDate = toShort(data, 12);
		mCrc = toInt(data, 14) & 0xFFFFFFFFL;
		mCompressedSize = toInt(data, 18) & 0xFFFFFFFFL;
		mSize = toInt(data, 22) & 0xFFFFFFFFL;
		mNameLen = toShort(data, 26);
		// The position of the local header is supplied by the caller instead of being read from
		// the header.
		mLocalHeaderRelOffset = loc;
		int extraLen = toShort(data, 28);
		// Name and extra follow the 30-byte local header.
		byte[] name = Arrays.copyOfRange(data, 30, 30 + mNameLen);
		if (extraLen > 0) {
			mExtra = Arrays.copyOfRange(data, 30 + mNameLen, 30 + mNameLen + extraLen);
		}
		if((mFlags & 1 << 11) != 0){
			mName = new String(name, 0, name.length, "UTF-8");
		}else{
			mName = new String(name, 0, name.length, "GBK");
		}
		mComment = null;
	}

	/**
	 * @return the comment of this {@code ZipEntry}.
	 */
	@Override
	public String getComment() {
		return mComment;
	}

	/**
	 * @return the compressed size of this {@code ZipEntry}.
	 */
	@Override
	public long getCompressedSize() {
		return mCompressedSize;
	}

	/**
	 * @return the CRC checksum of this {@code ZipEntry}.
	 */
	@Override
	public long getCrc() {
		return mCrc;
	}

	/**
	 * @return the extra bytes for this {@code ZipEntry}.
	 */
	@Override
	public byte[] getExtra() {
		return mExtra;
	}

	/**
	 * @return the compression method of this {@code ZipEntry}.
	 */
	@Override
	public int getMethod() {
		return mCompressionMethod;
	}

	/**
	 * @return the name of this {@code ZipEntry}.
	 */
	@Override
	public String getName() {
		return mName;
	}

	/**
	 * @return the uncompressed size of this {@code ZipEntry}.
	 */
	@Override
	public long getSize() {
		return mSize;
	}

	public int getFlags(){
		return mFlags;
	}

	/**
	 * @return the time associated with this {@code ZipEntry}.
	 */
	@Override
	public long getTime() {
		// Only the time is checked; a set mTime with mDate still -1 yields negative bit fields.
		if (mTime != -1) {
			GregorianCalendar cal = new GregorianCalendar();
			cal.set(Calendar.MILLISECOND, 0);
			int day = mDate;
			int time = mTime;
			// Worked example: mDate 0x5A21 gives year 1980+45=2025, month 1 (0-based 0), day 1;
			// mTime 0x6000 gives 12:00:00. Seconds are stored halved, hence the left shift.
			cal.set(1980 + (day >> 9 & 0x7f), (day >> 5 & 0xf) - 1, day & 0x1f, time >> 11 & 0x1f, time >> 5 & 0x3f, (time & 0x1f) << 1);
			return cal.getTime().getTime();
		}
		return -1;
	}

	/**
	 * @return true if this {@code ZipEntry} is a directory.
	 */
	@Override
	public boolean isDirectory() {
		// Throws for an empty name, because charAt(-1) is out of range.
		return mName.charAt(mName.length() - 1) == '/';
	}

	/**
	 * @param string
	 *            comment of the entry.
	 */
	@Override
	public void setComment(String string) {
		// Null clears the comment; only more than 0xFFFF characters is rejected.
		if (string != null && string.length() > 0xFFFF) {
			throw new IllegalArgumentException("comment = null");
		}
		mComment = string;
	}

	/**
	 * @param value
	 *            the compressed size.
	 */
	@Override
	public void setCompressedSize(long value) {
		mCompressedSize = value;
	}

	/**
	 * @param crc
	 *            the crc.
	 */
	@Override
	public void setCrc(long crc) {
		if (crc < 0 || crc > 0xFFFFFFFFL) {
			throw new IllegalArgumentException("value = " + crc);
		}
		this.mCrc = crc;
	}

	/**
	 * @param data
	 *            the extra bytes.
	 */
	@Override
	public void setExtra(byte[] data) {
		if (data != null && data.length > 0xffff) {
			throw new IllegalArgumentException(data == null ? "data=null" : "len<=0xffff");
		}
		mExtra = data;
	}

	/**
	 * @param method
	 *            the compression method, {@link #STORED} or {@link #AES}.
	 */
	@Override
	public void setMethod(int method) {
		// DEFLATED is not accepted here, although the constructors can read it from an archive.
		if (method != STORED && method != AES) {
			throw new IllegalArgumentException("method = " + method);
		}
		mCompressionMethod = method;
	}

	/**
	 * @param value
	 *            the uncompressed size.
	 */
	@Override
	public void setSize(long value) {
		// The size must fit in an unsigned 32-bit field, 0..0xFFFFFFFF.
		if (value < 0 || value > 0xFFFFFFFFL) {
			throw new IllegalArgumentException("size = " + value);
		}
		mSize = value;
	}

	public void setFlags(int flags){
		this.mFlags = flags;
	}

	@Override
	public boolean isEncrypt(){
		// Bit 0 of the general purpose flags marks an encrypted entry.
		return (mFlags & 1) > 0;
	}
	/**
	 * @param time
	 *            the time associated with this {@code ZipEntry}.
	 */
	@Override
	public void setTime(long time) {
		// Stored as DOS date and time, without millisecond precision.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(new Date(time));
		// The DOS date field cannot hold years before 1980, so earlier times fall back to 1
		// January 1980, 00:00:00.
		if(cal.get(Calendar.YEAR) < 1980){
			mDate = DEF_DATE;
			mTime = 0;
		}else{
			mDate = cal.get(Calendar.DAY_OF_MONTH);
			mDate = (cal.get(Calendar.MONTH) + 1) << 5 | mDate;
			// Example: 15 March 2021 gives (41<<9)|(3<<5)|15 = 0x5275.
			mDate = (cal.get(Calendar.YEAR) - 1980) << 9 | mDate;

			// Odd seconds are lost: 2-second resolution.
			mTime = cal.get(Calendar.SECOND) >> 1;
			mTime = cal.get(Calendar.MINUTE) << 5 | mTime;
			mTime = cal.get(Calendar.HOUR_OF_DAY) << 11 | mTime;
		}
	}

	@Override
	public String toString() {
		return mName;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		return new ZipEntryImpl(this);
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return mName.hashCode();
	}

	private int toShort(byte[] array, int off) {
		return (array[off] & 0xff) | (array[off + 1] & 0xff) << 8;
	}

	static int toInt(byte[] array, int off){
		return (array[off] & 0xff) | (array[off + 1] & 0xff) << 8|
				(array[off + 2] & 0xff) << 16 | (array[off + 3] & 0xff) << 24;
	}

	/**
	 * Loops because read may return fewer bytes than asked for; a return of 0 or -1 before the
	 * buffer is full ends with EOFException.
	 */
	private void myReadFully(InputStream in, byte[] b) throws IOException {
		int len = b.length;
		int off = 0;

		while (len > 0) {
			int count = in.read(b, off, len);
			if (count <= 0) {
				throw new EOFException("end of file");
			}
			off += count;
			len -= count;
		}
	}

	static long readIntLE(RandomAccessFile in) throws IOException {
		int b0,b1,b2,b3;

		b0 = in.read();
		b1 = in.read();
		b2 = in.read();
		b3 = in.read();
		// Only the last byte is checked; an earlier -1 would mean b3 is also -1 at end of file.
		if (b3 < 0) {
			throw new EOFException("in ZipEntry.readIntLE(RandomAccessFile)");
		}else {
			// Returned as the unsigned 32-bit value widened to long.
			return (b0 | (b1<<8) | (b2<<16) | (b3<<24)) & 0xFFFFFFFFL;
		}
	}

	static class LeHeaderReader{
		private final byte[] scratch = new byte[4];
		byte[] centralHeader = new byte[46];

		private boolean readScratch(InputStream in, int len) throws IOException {
			int off = 0;
			while (off < len) {
				int count = in.read(scratch, off, len - off);
				if (count <= 0) {
					return false;
				}
				off += count;
			}
			return true;
		}

		int readShortLE(InputStream in) throws IOException {
			// Partial reads are retried until both bytes arrive or the stream ends.
			if(!readScratch(in, 2)){
				throw new EOFException("in ZipEntry.readShortLE(InputStream)");
			}else{
				return ((scratch[0] & 0xff) | ( scratch[1] & 0xff)<< 8);
			}
		}

		long readIntLE(InputStream in) throws IOException {
			if(!readScratch(in, 4)){
				throw new EOFException("in ZipEntry.readIntLE(InputStream)");
			}else{
				return toInt(scratch, 0) & 0xFFFFFFFFL;
			}
		}
	}
}
