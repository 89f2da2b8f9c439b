/*
 * Fixes the envelope's item type to PrivateUser and adds nothing else.
 */
package com.dorratra.module.oa.http.beens;

public class PrivateUserHttpResult extends HttpResult<PrivateUser> {
	private static final long serialVersionUID = 5365749391392088512L;
}
