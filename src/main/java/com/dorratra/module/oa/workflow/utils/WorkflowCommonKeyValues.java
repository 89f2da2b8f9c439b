/*
 * Holds shared string keys for passing plan fields between screens. It also holds two mode codes
 * that tell adding from editing, and two action names signalling that an add or an edit has
 * finished.
 */
package com.dorratra.module.oa.workflow.utils;

public class WorkflowCommonKeyValues {

	public static final String KEY_PLAN_ID = "worklog_plan_id";
	public static final String KEY_PLAN_INFO_ID = "worklog_plan_info_id";
	public static final String KEY_PLAN_CONTENT = "worklog_plan_content";
	public static final String KEY_PLAN_STATE = "worklog_plan_state";
	public static final String KEY_PLAN_TYPE = "worklog_plan_type";
	public static final String KEY_PLAN_EDITE_SERIALIABLE = "worklog_plan_edite_serialiable";
	
	
	public static final int TYPE_PLAN_ADD = 0;
	public static final int TYPE_PLAN_EDITE = 1;
	public static final String ACTION_PLAN_ADD_COMPLETE = "worklog_action_plan_add";
	public static final String ACTION_PLAN_EDITE_COMPLETE = "worklog_action_plan_edite";
}
