/*
 * Fixes the envelope's item type to WorkflowCommonExtraFilesEntity and adds no fields.
 */
package com.dorratra.module.oa.http.beens;

public class WorkflowCommonExtraFilesHttpResult extends HttpResult<WorkflowCommonExtraFilesEntity> {
	private static final long serialVersionUID = 1050521141494289803L;
}
