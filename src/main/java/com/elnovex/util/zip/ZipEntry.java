/*
 * Getters and setters for an entry's header fields, with isDirectory and isEncrypt to tell its
 * kind; ZipFactory.getZipEntry makes new ones by name.
 */
package com.elnovex.util.zip;

/**
 * One entry of a zip archive: its name, sizes, CRC, compression method (0 stored, 8 deflated,
 * 99 AES encrypted) and the other header fields.
 */
public interface ZipEntry {

	String getName();

	String getComment();

	void setComment(String comment);

	long getCompressedSize();

	void setCompressedSize(long value);

	long getCrc();

	void setCrc(long crc);

	byte[] getExtra();

	void setExtra(byte[] data);

	int getMethod();

	void setMethod(int method);

	long getSize();

	void setSize(long value);

	long getTime();

	void setTime(long time);

	boolean isDirectory();

	boolean isEncrypt();
}
