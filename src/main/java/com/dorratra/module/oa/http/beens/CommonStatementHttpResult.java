/*
 * Fixes HttpResult's type parameter to CommonStatement in a concrete class.
 */
package com.dorratra.module.oa.http.beens;

public class CommonStatementHttpResult extends HttpResult<CommonStatement> {



}
