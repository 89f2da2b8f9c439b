/*
 * Makes HttpResult<NotiTransactionEntity> a concrete class, so the type argument survives erasure.
 */
package com.dorratra.module.oa.http.beens;

public class NotiTrantionHttpResult extends HttpResult<NotiTransactionEntity> {
    private static final long serialVersionUID = -7864929865541055709L;
}
