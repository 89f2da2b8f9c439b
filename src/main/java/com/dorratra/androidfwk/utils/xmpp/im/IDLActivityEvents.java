package com.dorratra.androidfwk.utils.xmpp.im;

import android.content.Context;

/**
 * 登录等流程回调页面时使用的接口，由宿主Activity实现
 */
public interface IDLActivityEvents {

	/**
	 * 宿主页面的上下文（显示对话框、启动服务等）
	 */
	Context getContext();
}
