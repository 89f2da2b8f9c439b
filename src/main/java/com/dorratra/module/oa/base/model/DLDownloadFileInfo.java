/*
 * Describes one downloadable file as a set of text properties kept in an inner object. The
 * constructor always creates that object, so getProperty starts non-null, and callers read and set
 * the details through it. Size, speed, progress and the paused state are all stored as strings, so
 * any number or flag must be parsed by whoever reads it.
 */
package com.dorratra.module.oa.base.model;

import java.io.Serializable;

public class DLDownloadFileInfo implements Serializable {

	private static final long serialVersionUID = -6469669506825158683L;

	private DLDownloadListItemInfoProperty property;

	/**
	 * A non-static inner class, so each instance carries a reference to an enclosing
	 * DLDownloadFileInfo and can only be created through one, as the outer constructor does.
	 */
	public class DLDownloadListItemInfoProperty implements Serializable {

		private static final long serialVersionUID = 3664342235625187691L;

		private String fileid;

		private String fileName;

		private String fileSize;

		private String fileURL;

		private String Speed;

		private String downloadURL;

		/**
		 * Held as text, not boolean, so getIsPaused returns a string the caller must interpret.
		 */
		private String isPaused;

		private String progress;

		private String flieType;

		private String fileFullName;

		private String msgid;

		/**
		 * Starts false; its accessors follow boolean bean naming, isCopyToDownloadRoot and
		 * setCopyToDownloadRoot.
		 */
		private boolean isCopyToDownloadRoot = false;

		private String fileParentRoot;

		public String getFileParentRoot() {
			return fileParentRoot;
		}

		public void setFileParentRoot(String fileParentRoot) {
			this.fileParentRoot = fileParentRoot;
		}

		public boolean isCopyToDownloadRoot() {
			return isCopyToDownloadRoot;
		}

		public void setCopyToDownloadRoot(boolean isCopyToDownloadRoot) {
			this.isCopyToDownloadRoot = isCopyToDownloadRoot;
		}

		public String getMsgid() {
			return msgid;
		}

		public void setMsgid(String msgid) {
			this.msgid = msgid;
		}

		public String getFlieType() {
			return flieType;
		}

		public void setFlieType(String flieType) {
			this.flieType = flieType;
		}

		public String getFileFullName() {
			return fileFullName;
		}

		public void setFileFullName(String fileFullName) {
			this.fileFullName = fileFullName;
		}

		public String getFileid() {
			return fileid;
		}

		public void setFileid(String fileid) {
			this.fileid = fileid;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getFileSize() {
			return fileSize;
		}

		public void setFileSize(String fileSize) {
			this.fileSize = fileSize;
		}

		public String getFileURL() {
			return fileURL;
		}

		public void setFileURL(String fileURL) {
			this.fileURL = fileURL;
		}

		public String getSpeed() {
			return Speed;
		}

		public void setSpeed(String speed) {
			Speed = speed;
		}

		public String getDownloadURL() {
			return downloadURL;
		}

		public void setDownloadURL(String downloadURL) {
			this.downloadURL = downloadURL;
		}

		public String getIsPaused() {
			return isPaused;
		}

		public void setIsPaused(String isPaused) {
			this.isPaused = isPaused;
		}

		public String getProgress() {
			return progress;
		}

		public void setProgress(String progress) {
			this.progress = progress;
		}

	}

	public DLDownloadListItemInfoProperty getProperty() {
		return property;
	}

	/**
	 * Replaces the whole property object; passing null makes later getProperty calls return null.
	 */
	public void setProperty(DLDownloadListItemInfoProperty property) {
		this.property = property;
	}

	public DLDownloadFileInfo() {
		property = new DLDownloadListItemInfoProperty();
	}

}
