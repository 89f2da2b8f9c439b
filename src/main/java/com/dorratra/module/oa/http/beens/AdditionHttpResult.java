/*
 * Fixes HttpResult's type parameter to Addition in a concrete class.
 */
package com.dorratra.module.oa.http.beens;

public class AdditionHttpResult extends HttpResult<Addition> {


}
