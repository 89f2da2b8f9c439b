/*
 * Binds HttpResult's payload type to FlowMenu and declares no serialVersionUID of its own.
 */
package com.dorratra.module.oa.http.beens;

public class FlowMenuHttpResult extends HttpResult<FlowMenu> {
}
