/*
 * Pairs an attachment's id with its file name as plain bean properties with no checks.
 */
package com.dorratra.module.oa.http.beens;

/**
 * Attachment of an online message.
 */
public class Addition extends OABaseEntity {
	private static final long serialVersionUID = 8842514861359412280L;
	private String id;
	private String filename;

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
}
