/*
 * Treats a response as a session timeout when it contains either of two fixed re-login messages;
 * handleTimeout then calls CommUtil.gotoLogin.
 */
package com.dorratra.module.oa.base.utils;

public class HttpResponseUtil {
	
	public static boolean isTimeout(String responseMsg){
		if(responseMsg.indexOf("与服务器的会话无效,请重新登录") > -1){
			return true;
		}
		if(responseMsg.indexOf("登录超时,请重新登录") > -1){
			return true;
		}
		return false;
	}
	
	public static void handleTimeout(){
		CommUtil.gotoLogin();
	}
	
}
