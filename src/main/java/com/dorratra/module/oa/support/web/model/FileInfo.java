/*
 * Serializable record of one file, filled by getters and setters, used both for downloads and for
 * local listings. It tracks download progress through currSize against fileSize, which getProcess
 * turns into a percentage. It builds short display names for pop-up lists by joining a
 * byte-limited name with a formatted size. isFocuse is a one-shot flag that the list adapter reads
 * and then clears.
 */
package com.dorratra.module.oa.support.web.model;

import com.dorratra.module.oa.support.web.util.FileUtils;
import com.dorratra.module.oa.support.web.util.StringUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class FileInfo implements Serializable {
	private int id;
	private int msgId;
	private String fileName;
	private long fileSize;
	private String fileType;
	private String creater;
	private String createtm;
	private String url;
	private boolean isDownloading;
	private boolean isDownloaded;
	private String station;
	private String savePath;
	private int currSize;
	private String subFileName;
	private boolean isDirectory;
	private int icon;
	private boolean isFocuse;
	private long lastModifiedTime;
	
	

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public boolean isFocuse() {
		return isFocuse;
	}

	public void setFocuse(boolean isFocuse) {
		this.isFocuse = isFocuse;
	}

	/**
	 * isFocuse and lastModifiedTime are not included.
	 */
	@Override
	public String toString() {
		return "FileInfo [id=" + id + ", msgId=" + msgId + ", fileName="
				+ fileName + ", fileSize=" + fileSize + ", fileType="
				+ fileType + ", creater=" + creater + ", createtm=" + createtm
				+ ", url=" + url + ", isDownloading=" + isDownloading
				+ ", isDownloaded=" + isDownloaded + ", station=" + station
				+ ", savePath=" + savePath + ", currSize=" + currSize
				+ ", subFileName=" + subFileName + ", isDirectory="
				+ isDirectory + ", icon=" + icon + "]";
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public void setDirectory(boolean isDirectory) {
		this.isDirectory = isDirectory;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public FileInfo() {
		
	}

	public FileInfo(String fileName) {
		this.fileName = fileName;
	}

	public FileInfo(String fileName, boolean isDirectory) {
		this.fileName = fileName;
		this.isDirectory = isDirectory;
	}

	public String getSubFileName() {
		return subFileName;
	}

	public void setSubFileName(String subFileName) {
		this.subFileName = subFileName;
	}

	/**
	 * 给弹出窗口的显示列表项用的，文件名太长时按GBK字节截断，并加上文件大小
	 */
	public void setDisplayWithFileName() {
		// The local copy shadows the field; the result is written back to this.subFileName.
		String subFileName = this.subFileName;
		// The text is built only once; an existing subFileName is kept even if the name or size
		// changes later.
		if (subFileName == null || "".equals(subFileName)) {
			if (fileName != null && !"".equals(fileName)) {
				String fileSize = FileUtils.fileSizetoString(this.getFileSize());
				int lengthFileName = 0;
				try {
					// The name length is counted in GBK bytes; if GBK is unsupported, the platform
					// default charset is used.
					lengthFileName = this.fileName.getBytes("gbk").length;
				} catch (UnsupportedEncodingException e) {
					lengthFileName = this.fileName.getBytes().length;
					e.printStackTrace();
				}
				int lengthSize = fileSize.getBytes().length;
				// The budget is 22 bytes. For example, with a 5-byte size string and a 30-byte
				// name, 30+5>22, so the name is cut to 22-3-5=14 bytes, and then "..." and the
				// size in parentheses are appended.
				if ((lengthFileName + lengthSize) > 22) {
					final int s = 22 - 3 - lengthSize;
					com.dorratra.androidfwk.System.out.println("subCount" + s);
					this.subFileName = StringUtil.subStringByByte(this.fileName, s,
							true)
							+ "..." + "(" + fileSize + ")";
					com.dorratra.androidfwk.System.out.println(this.subFileName.getBytes().length);
				}else{
					this.subFileName=this.fileName+"(" + fileSize + ")";
				}
			} else {
				// A missing or empty name gives an empty display name, not null.
				this.subFileName = "";
			}
		}

	}
	/**
	 * 用于弹出窗口，文件名后加上文件大小
	 */
	public String getPopFileName(){
		// Unlike setDisplayWithFileName, the name is never truncated and a null name appears as
		// "null".
		return this.fileName+"("+ FileUtils.fileSizetoString(this.getFileSize())+ ")";
	}
	

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public boolean isDownloaded() {
		return isDownloaded;
	}

	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public int getCurrSize() {
		return currSize;
	}

	public void setCurrSize(int currSize) {
		this.currSize = currSize;
	}

	public String getProcess() {
		String process = "";
		try {
			// Progress shows only while 0 < currSize <= fileSize; otherwise the result is empty
			// text.
			if (currSize != 0 && currSize <= fileSize) {
				// Float division, then truncation: currSize 512 of fileSize 2048 gives 25, and 1
				// of 3 gives 33.
				int process1 = (int) ((float) currSize / fileSize * 100);
				process = process1 + "%";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return process;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCreatetm() {
		return createtm;
	}

	public void setCreatetm(String createtm) {
		this.createtm = createtm;
	}
}
