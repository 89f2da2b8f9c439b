/*
 * An archive is written by setting method, level and password, then, for each entry, calling
 * putNextEntry, write and closeEntry in that order, and finally close. The write overloads taking
 * a name add a whole entry in one call, while move and write copy entries from a ZipReader.
 */
package com.elnovex.util.zip;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Writes a zip archive entry by entry. Entries are stored, deflated or, with method 99 and a
 * password, AES encrypted.
 */
public interface ZipWriter extends Closeable {

	/**
	 * Method of the entries written after this call: 0 stored, 8 deflated, 99 AES encrypted.
	 */
	void setMethod(int method);

	void setLevel(int level);

	void setPassword(String password);

	/**
	 * Comment of the whole archive.
	 */
	void setComment(String comment);

	/**
	 * Starts an entry; the plain write calls add to it until closeEntry.
	 */
	void putNextEntry(ZipEntry entry) throws IOException;

	void write(byte[] b) throws IOException;

	void write(byte[] b, int off, int len) throws IOException;

	void closeEntry() throws IOException;

	void write(String entryName, byte[] buffer) throws IOException;

	void write(String entryName, byte[] b, int off, int len) throws IOException;

	void write(String entryName, File file) throws IOException;

	/**
	 * Copies an entry of another archive as it is stored there, without decoding it.
	 */
	boolean move(ZipReader in, ZipEntry srcEntry, byte[] buffer) throws IOException;

	/**
	 * Reads an entry of another archive and writes it again with this writer's method.
	 */
	boolean write(ZipReader in, ZipEntry srcEntry, byte[] buffer) throws IOException;

	void close() throws IOException;
}
