/*
 * Makes HttpResult<NotiNewsImageEntity> a concrete class, so the type argument survives erasure.
 */
package com.dorratra.module.oa.http.beens;

public class NotiNewsImageHttpResult extends HttpResult<NotiNewsImageEntity> {
    private static final long serialVersionUID = 2934684259154205741L;
}
