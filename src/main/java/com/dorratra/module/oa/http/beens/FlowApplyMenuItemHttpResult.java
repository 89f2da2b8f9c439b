/*
 * Binds HttpResult's payload type to FlowApplyMenuItem and fixes its serialVersionUID.
 */
package com.dorratra.module.oa.http.beens;

public class FlowApplyMenuItemHttpResult extends HttpResult<FlowApplyMenuItem> {

    private static final long serialVersionUID = 4746536163462231885L;
}
