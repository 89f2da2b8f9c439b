/*
 * Typed HTTP result for directives plus a package-private leader-permission flag that reads false
 * until set.
 */
package com.dorratra.module.oa.http.beens;

public class WorkflowDirectiveHttpResult extends HttpResult<WorkflowDirective> {
	private static final long serialVersionUID = 5093886851691933067L;
	boolean hasLeaderPower;

	public boolean isHasLeaderPower() {
		return hasLeaderPower;
	}

	public void setHasLeaderPower(boolean hasLeaderPower) {
		this.hasLeaderPower = hasLeaderPower;
	}
	
}
