/*
 * Makes HttpResult<Noti> a concrete class, so the type argument survives erasure.
 */
package com.dorratra.module.oa.http.beens;

public class NotiHttpResult extends HttpResult<Noti> {
    private static final long serialVersionUID = -5228336297231820920L;
}
