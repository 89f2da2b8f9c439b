/*
 * Defines the contract for reading a zip archive that may be password protected. Callers look up
 * entries by name or enumerate them, then open a stream for an entry or read its whole content as
 * bytes. The overloads that take a File pass a directory along with the entry. Because it extends
 * Closeable, an instance can be used in try-with-resources.
 */
package com.elnovex.util.zip;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public interface ZipReader extends Closeable {
	public final static int RECOVERY = 1;

	/**
	 * 设置密码
	 * @param password
	 */
	public void setPassword(final String password);

	/**
	 * 获取压缩包名
	 */
	public String getName();

	/**
	 * Looks up a single entry by its name inside the archive.
	 */
	public ZipEntry getEntry(String name);

	/**
	 * 返回一个(输入)流，用于读取由ZipEntry指定的zip文件的内容。
	 *
	 * @param entry
	 *            the zip entry.
	 * @throws IOException
	 */
	public abstract InputStream getInputStream(final ZipEntry entry) throws IOException;

	/**
	 * 功能与InputStream getInputStream(final ZipEntry)一致，另外传入一个目录。
	 * @param entry
	 * @param dir
	 * @return
	 * @throws IOException
	 */
	public InputStream getInputStream(ZipEntry entry, File dir) throws IOException;

	/**
	 * Reports whether the archive is encrypted; setPassword supplies the password that such
	 * archives need.
	 */
	public boolean isEncrypt();

	/**
	 * 获取这个zip文件中的条目数。
	 *
	 */
	public abstract int size();

	/**
	 * @return 返回这个zip文件中所有条目的枚举。
	 */
	public abstract Enumeration<? extends ZipEntry> entries();

	/**
	 *  读取字节数组
	 * @param zipEntity
	 * @return
	 * @throws IOException
	 */
	public byte [] read(String zipEntity) throws IOException;
	/**
	 * 读取字节数组
	 * @param zipEntity
	 * @param tempDir
	 * @return
	 * @throws IOException
	 */
	public byte [] read(String zipEntity , File tempDir) throws IOException;

	public abstract void close() throws IOException;

}
