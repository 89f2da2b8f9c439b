/*
 * Binds HttpResult to WorkflowCommonEditePlanEntity and adds a plan-info id and a power flag.
 * planInfoId stays null and hasPower stays false until they are set.
 */
package com.dorratra.module.oa.http.beens;

public class WorkflowCommonEditePlanHttpResult extends
		HttpResult<WorkflowCommonEditePlanEntity> {
	private static final long serialVersionUID = -1437772306960131131L;
	private String planInfoId; // 计划值Id
	private boolean hasPower; // 查询和跟新时是否有权限

	public String getPlanInfoId() {
		return planInfoId;
	}

	public void setPlanInfoId(String planInfoId) {
		this.planInfoId = planInfoId;
	}

	public boolean isHasPower() {
		return hasPower;
	}

	public void setHasPower(boolean hasPower) {
		this.hasPower = hasPower;
	}
}
