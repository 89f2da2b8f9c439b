/*
 * Holds one attached file for a list that supports swipe-to-delete: server id, file name, optional
 * local path and size, and the title the list shows. It implements
 * DLCommonListViewSwipeDeleteAdapter.Item so that adapter can hold it.
 */
package com.dorratra.module.oa.http.beens;

import com.dorratra.module.oa.base.widgets.swipe.listview.adapter.DLCommonListViewSwipeDeleteAdapter;

/**
 * An extra file of a plan or log; filePath and fileLocalSize are set for a local file.
 */
public class WorkflowCommonExtraFilesEntity extends OABaseEntity implements DLCommonListViewSwipeDeleteAdapter.Item {
	private static final long serialVersionUID = 8838681121152269347L;
	private String id;
	private String filename;
	/**
	 * Null for a file that is known only by id. A non-null path together with fileLocalSize marks
	 * a file on the phone.
	 */
	private String filePath;
	/**
	 * A long that defaults to 0, so 0 means either an empty file or no size recorded.
	 */
	private long fileLocalSize;
	/** What the file list shows for it (its file name). */
	private String title;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
