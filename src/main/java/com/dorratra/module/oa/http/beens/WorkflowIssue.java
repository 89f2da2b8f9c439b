/*
 * Holds one issue: its own id, the logid of its log, its text and an int state.
 */
package com.dorratra.module.oa.http.beens;

/**
 * An issue of a work log.
 */
public class WorkflowIssue extends OABaseEntity {
	private static final long serialVersionUID = 5500666402170143951L;
	private String issueid;
	/**
	 * Links the issue to its log by id only. Nothing checks that the log exists.
	 */
	private String logid;
	private String content;
	/**
	 * Defaults to 0. The values are not defined here.
	 */
	private int state;

	public String getIssueid() {
		return issueid;
	}

	public void setIssueid(String issueid) {
		this.issueid = issueid;
	}

	public String getLogid() {
		return logid;
	}

	public void setLogid(String logid) {
		this.logid = logid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
