/*
 * Serializable data holder for an attachment's local path, name, size, upload state and server id,
 * with no checks in its setters.
 */
package com.dorratra.module.oa.support.web.model;

import java.io.Serializable;

/**
 * A local file picked as an attachment: its path, name and size, its upload state and, once
 * uploaded, the id the server gave it.
 */
public class FileInfoUpload implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored serialized forms readable as long as it stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 3064372315021649287L;
	private String fileId;
	private String fileName;
	private String path;
	private long fileSize;
	/**
	 * The state is kept as a byte; what each value means is not defined in this class.
	 */
	private byte uploadState;

	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public byte getUploadState() {
		return uploadState;
	}
	public void setUploadState(byte uploadState) {
		this.uploadState = uploadState;
	}
}
