/*
 * Binds HttpResult's payload type to FlowApply and fixes its serialVersionUID.
 */
package com.dorratra.module.oa.http.beens;

public class FlowApplyHttpResult extends HttpResult<FlowApply> {

    private static final long serialVersionUID = -6918208309194736055L;
}
