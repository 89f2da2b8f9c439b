package com.dorratra.module.oa.http.beens;

/**
 * An extra file of a plan or log; filePath and fileLocalSize are set for a local file.
 */
public class WorkflowCommonExtraFilesEntity extends OABaseEntity {
	private static final long serialVersionUID = 8838681121152269347L;
	private String id;
	private String filename;
	private String filePath;
	private long fileLocalSize;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getFileLocalSize() {
		return fileLocalSize;
	}

	public void setFileLocalSize(long fileLocalSize) {
		this.fileLocalSize = fileLocalSize;
	}
}
