/*
 * Holds the summary text of one log, with its log id, its date as text and a read count.
 */
package com.dorratra.module.oa.http.beens;

/**
 * The suggestion (summary) of a work log.
 */
public class WorkflowSuggest extends OABaseEntity {
	private static final long serialVersionUID = 5234327459162675120L;
	private String logid;
	/**
	 * Kept as text and never parsed here.
	 */
	private String logdate;
	private String suggest;
	/**
	 * An int that defaults to 0. Nothing here counts reads.
	 */
	private int readnum;

	public String getLogid() {
		return logid;
	}

	public void setLogid(String logid) {
		this.logid = logid;
	}

	public String getLogdate() {
		return logdate;
	}

	public void setLogdate(String logdate) {
		this.logdate = logdate;
	}

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	public int getReadnum() {
		return readnum;
	}

	public void setReadnum(int readnum) {
		this.readnum = readnum;
	}
}
