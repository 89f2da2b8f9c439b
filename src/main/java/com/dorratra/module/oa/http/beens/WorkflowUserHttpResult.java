/*
 * Binds HttpResult to WorkflowUser with no members of its own.
 */
package com.dorratra.module.oa.http.beens;

public class WorkflowUserHttpResult extends HttpResult<WorkflowUser> {
}
