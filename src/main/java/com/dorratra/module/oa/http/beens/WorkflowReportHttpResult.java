package com.dorratra.module.oa.http.beens;

/**
 * 任务上报Http返回对象
 */
public class WorkflowReportHttpResult extends HttpResult<WorkflowReport> {
}
