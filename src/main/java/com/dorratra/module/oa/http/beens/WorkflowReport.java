/*
 * Holds one report: its own id, the logid of its log, its text and an int state.
 */
package com.dorratra.module.oa.http.beens;

/**
 * A work report of a work log.
 */
public class WorkflowReport extends OABaseEntity {
	private static final long serialVersionUID = 2139119943687723724L;
	private String reportid;
	/**
	 * The report's only link to its log. Nothing checks that it is set or valid.
	 */
	private String logid;
	private String content;
	/**
	 * Defaults to 0 when not set. The values are not defined here.
	 */
	private int state;

	public String getReportid() {
		return reportid;
	}

	public void setReportid(String reportid) {
		this.reportid = reportid;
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
