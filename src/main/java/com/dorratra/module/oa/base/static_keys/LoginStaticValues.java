package com.dorratra.module.oa.base.static_keys;

/**
 * 登陆页面提供给外界的参数
 */
public interface LoginStaticValues {
	/**
	 * 需要注销
	 */
	String KEY_LOGOUT = "loginActivity_key_logout";
}
