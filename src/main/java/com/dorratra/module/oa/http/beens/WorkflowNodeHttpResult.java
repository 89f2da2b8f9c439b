/*
 * Binds HttpResult to WorkflowNode; it adds no members of its own.
 */
package com.dorratra.module.oa.http.beens;

public class WorkflowNodeHttpResult extends HttpResult<WorkflowNode>{
	
}
