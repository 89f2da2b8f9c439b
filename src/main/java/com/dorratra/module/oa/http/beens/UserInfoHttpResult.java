/*
 * Makes HttpResult<UserInfo> a concrete class, so the type argument survives erasure.
 */
package com.dorratra.module.oa.http.beens;

public class UserInfoHttpResult extends HttpResult<UserInfo> {
}
