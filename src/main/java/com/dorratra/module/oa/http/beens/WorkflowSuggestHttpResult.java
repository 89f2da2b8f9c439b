/*
 * Typed HTTP result for suggestions that carries a permission flag, false until set, and a logIg
 * string, null until set.
 */
package com.dorratra.module.oa.http.beens;

public class WorkflowSuggestHttpResult extends HttpResult<WorkflowSuggest> {
	boolean hasPower;

	public boolean isHasPower() {
		return hasPower;
	}

	public void setHasPower(boolean hasPower) {
		this.hasPower = hasPower;
	}

	String logIg;

	public String getLogIg() {
		return logIg;
	}

	public void setLogIg(String logIg) {
		this.logIg = logIg;
	}
	
}
