/*
 * Holds one directive: its id, the keyid of the item it belongs to, and its text.
 */
package com.dorratra.module.oa.http.beens;

/**
 * A reading directive on a plan or log.
 */
public class WorkflowDirective extends OABaseEntity {
	private static final long serialVersionUID = 670576685538020777L;
	private String id;
	/**
	 * The only link to the owning item. Nothing checks that it is set.
	 */
	private String keyid;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKeyid() {
		return keyid;
	}

	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
