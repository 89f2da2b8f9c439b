/*
 * Holds a static reference to the running Application and a process-wide key/value map of state
 * values. The reference is set in both attachBaseContext and onCreate. The map lives only as long
 * as the process, so values must be put again after a restart.
 */
package com.dorratra.androidfwk;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Application基类：保存当前运行的Application实例，并提供一个进程内的键值存储
 * （如登录状态 IS_LOGIN_SUCCESS、HTTP_LOGINED 等）。
 */
public class DLApplication extends Application {

	private static DLApplication application;

	/** 进程内的状态值，进程结束即丢失 */
	private final Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * 获取当前运行的Application；在 attachBaseContext 之后即可用
	 */
	public static DLApplication getApplication() {
		return application;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set here as well as in onCreate so getApplication returns non-null for code that runs
		// between the two, such as content providers, which Android creates before
		// Application.onCreate.
		application = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}

	/**
	 * 保存一个状态值，value为null时删除该键
	 */
	public void put(String key, Object value) {
		// put and get lock the same map, so threads never see it half-updated.
		synchronized (values) {
			if (value == null) {
				values.remove(key);
			} else {
				values.put(key, value);
			}
		}
	}

	/**
	 * 读取状态值；没有保存过时返回defValue
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, T defValue) {
		synchronized (values) {
			Object value = values.get(key);
			return value == null ? defValue : (T) value;
		}
	}
}
