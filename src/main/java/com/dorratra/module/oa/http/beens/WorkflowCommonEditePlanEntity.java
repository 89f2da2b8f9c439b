/*
 * Holds the values of one plan entry under edit: the owning plan id, the entry id, the text and an
 * int state. These are set through setters without checks.
 */
package com.dorratra.module.oa.http.beens;

/**
 * A plan entry being edited: its plan, its entry id, content and state.
 */
public class WorkflowCommonEditePlanEntity extends OABaseEntity {
	private static final long serialVersionUID = 5315389816265151663L;
	private String planid;
	/**
	 * A separate id from planid. Both are needed to place the entry, and nothing here checks that
	 * either is set.
	 */
	private String planInfoId;
	private String content;
	/**
	 * Defaults to 0 when not set. The meaning of each value is not defined here.
	 */
	private int state;

	public String getPlanid() {
		return planid;
	}

	public void setPlanid(String planid) {
		this.planid = planid;
	}

	public String getPlanInfoId() {
		return planInfoId;
	}

	public void setPlanInfoId(String planInfoId) {
		this.planInfoId = planInfoId;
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
