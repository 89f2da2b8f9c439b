/*
 * Typed HTTP result for work-plan entities that adds one permission flag, false unless setHasPower
 * is called.
 */
package com.dorratra.module.oa.http.beens;

public class WorkflowCommonWorkPlanHttpResult extends HttpResult<WorkflowCommonWorkPlanEntity>{
	private static final long serialVersionUID = -1437772306960131131L;
	private boolean hasPower = false;

	public boolean isHasPower() {
		return hasPower;
	}

	public void setHasPower(boolean hasPower) {
		this.hasPower = hasPower;
	}

	
}
