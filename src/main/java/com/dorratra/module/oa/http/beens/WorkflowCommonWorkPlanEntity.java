/*
 * Holds one work plan or log entry with its ids, author, texts, order, state, timestamps, plan
 * type and date, department and read count. Every value is set through a setter, with no checks
 * and nothing derived.
 */
package com.dorratra.module.oa.http.beens;

/**
 * One work plan entry (week or month plan, or work log).
 */
public class WorkflowCommonWorkPlanEntity extends OABaseEntity {
	private static final long serialVersionUID = 5477197318101497525L;
	/**
	 * id and planid are separate strings. Nothing here checks that they are set or related.
	 */
	private String id;
	private String planid;
	private String userid;
	private String username;
	private String content;
	private String issue;
	private String summary;
	/**
	 * A String, so sorting by it is textual: "10" sorts before "9" unless it is converted to a
	 * number first.
	 */
	private String orderno;
	/**
	 * An int defaulting to 0. The meaning of each value is not defined here.
	 */
	private int state;
	/**
	 * createtm and updatetm are unparsed strings. Nothing checks that the update is later.
	 */
	private String createtm;
	private String updatetm;
	/**
	 * plantype and plandate are ints while the timestamps above are strings. Both default to 0,
	 * which cannot be told from an unset value.
	 */
	private int plantype;
	private int plandate;
	private String branchdeptno;
	/**
	 * An int that defaults to 0 and is not counted here.
	 */
	private int readnum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlanid() {
		return planid;
	}

	public void setPlanid(String planid) {
		this.planid = planid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCreatetm() {
		return createtm;
	}

	public void setCreatetm(String createtm) {
		this.createtm = createtm;
	}

	public String getUpdatetm() {
		return updatetm;
	}

	public void setUpdatetm(String updatetm) {
		this.updatetm = updatetm;
	}

	public int getPlantype() {
		return plantype;
	}

	public void setPlantype(int plantype) {
		this.plantype = plantype;
	}

	public int getPlandate() {
		return plandate;
	}

	public void setPlandate(int plandate) {
		this.plandate = plandate;
	}

	public String getBranchdeptno() {
		return branchdeptno;
	}

	public void setBranchdeptno(String branchdeptno) {
		this.branchdeptno = branchdeptno;
	}

	public int getReadnum() {
		return readnum;
	}

	public void setReadnum(int readnum) {
		this.readnum = readnum;
	}
}
