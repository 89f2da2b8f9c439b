/*
 * Upload answer that reuses the HttpResult envelope with ImAttach items and adds the single fileid
 * string.
 */
package com.dorratra.module.oa.http.beens;

/**
 * Answer of a file upload: the id the server gave the file.
 */
public class ImAttachHttpResult extends HttpResult<ImAttach> {
	private static final long serialVersionUID = 3965875329656804758L;
	private String fileid;

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
}
