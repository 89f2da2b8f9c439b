package com.dorratra.module.oa.http.beens;

/**
 * 任务下发Http返回对象
 */
public class WorkflowIssueHttpResult extends HttpResult<WorkflowIssue> {
}
