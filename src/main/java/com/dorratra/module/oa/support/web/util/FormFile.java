/*
 * Holds one file part for SocketHttpRequester's multipart upload: either an in-memory byte array,
 * or a file opened as a stream together with the File itself for its length. It also carries the
 * part's file name and form field name, and a content type that stays application/octet-stream
 * when null is passed.
 */
package com.dorratra.module.oa.support.web.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * One file part of a multipart upload: the file, the name it is sent under, the form field
 * name and its content type (application/octet-stream when none is given).
 */
public class FormFile {
	private byte[] data;
	/**
	 * The uploader streams from this when it is non-null and closes it after writing, so an
	 * instance built from a File serves one upload.
	 */
	private InputStream inStream;
	private File file;
	private String filname;
	private String parameterName;
	private String contentType = "application/octet-stream";

	public FormFile(String filname, byte[] data, String parameterName, String contentType) {
		this.data = data;
		this.filname = filname;
		this.parameterName = parameterName;
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public FormFile(String filname, File file, String parameterName, String contentType) {
		this.filname = filname;
		this.parameterName = parameterName;
		this.file = file;
		try {
			this.inStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public File getFile() {
		return file;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public byte[] getData() {
		return data;
	}

	public String getFilname() {
		return filname;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
