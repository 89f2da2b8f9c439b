/*
 * Makes HttpResult<LoginUser> a concrete class, so the type argument survives erasure.
 */
package com.dorratra.module.oa.http.beens;

public class LoginUserHttpResult extends HttpResult<LoginUser> {
    private static final long serialVersionUID = 3599274296398258468L;

}
