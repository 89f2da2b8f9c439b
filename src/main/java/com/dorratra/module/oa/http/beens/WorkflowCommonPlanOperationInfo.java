/*
 * Holds the values a plan screen works with as plain strings: plan type, current date, department
 * number and name, the user's id and name, and a selected user id. Nothing is parsed or validated.
 */
package com.dorratra.module.oa.http.beens;

/**
 * What a plan screen shows: plan type, date, department and user.
 */
public class WorkflowCommonPlanOperationInfo extends OABaseEntity {
	private static final long serialVersionUID = 5916497446257569881L;
	/**
	 * A String here, while WorkflowCommonWorkPlanEntity keeps plantype as an int, so moving a
	 * value between them needs a conversion.
	 */
	private String planType;
	/**
	 * Kept as text and never parsed here.
	 */
	private String currentDate;
	private String deptNo;
	private String deptName;
	private String userId;
	private String userName;
	/**
	 * Distinct from userId. The selected user can differ from the user the screen belongs to, and
	 * nothing ties the two together.
	 */
	private String selectedUserid;

	public String getPlanType() {
		return planType;
	}

	public void setPlanType(String planType) {
		this.planType = planType;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public String getDeptNo() {
		return deptNo;
	}

	public void setDeptNo(String deptNo) {
		this.deptNo = deptNo;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSelectedUserid() {
		return selectedUserid;
	}

	public void setSelectedUserid(String selectedUserid) {
		this.selectedUserid = selectedUserid;
	}
}
