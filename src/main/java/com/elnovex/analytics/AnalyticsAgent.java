/*
 * Static analytics entry points, each of which first asks isStatisticsEnabled and returns at once
 * when statistics are off. Only the key/value onEvent goes further: it packs its single pair into
 * a map and forwards it to the map overload. No state is kept between calls, so they can be made
 * in any order.
 */
package com.elnovex.analytics;

import android.content.Context;
import android.os.SystemProperties;

import java.util.HashMap;

public class AnalyticsAgent {

	/**
	 * Statistics count as off only when the persist.sys.usb.config property contains "diag"; a
	 * null or any other value leaves them on. The property is read afresh on every call.
	 */
	private static boolean isStatisticsEnabled() {
		String type = SystemProperties.get("persist.sys.usb.config");
		if ((type != null) && (type.contains("diag"))) {
			return false;
		} else {
			return true;
		}
	}

	public static void onResume(Context context) {
		if (!isStatisticsEnabled()) {
			return;
		}
	}

	public static void onPause(Context context) {
		if (!isStatisticsEnabled()) {
			return;
		}
	}

	public static void onEvent(Context context, String event, int count) {
		if (!isStatisticsEnabled()) {
			return;
		}
	}

	public static void onEvent(Context context, String eventId) {
		if (!isStatisticsEnabled()) {
			return;
		}
	}

	public static void onEvent(Context context, String eventId, String label) {
		if (!isStatisticsEnabled()) {
			return;
		}
	}

	public static void onEvent(Context context, String eventId,
			HashMap<String, String> map) {
		if (!isStatisticsEnabled()) {
			return;
		}
	}

	public static void onEvent(Context context, String eventId, String key,
			String value) {
		if (!isStatisticsEnabled()) {
			return;
		}

		// Wrapping the pair in a new one-entry map lets the map overload handle it, and that
		// overload checks isStatisticsEnabled again.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		onEvent(context, eventId, map);
	}

	public static void reportError(Context context, String error) {
		if (!isStatisticsEnabled()) {
			return;
		}
	}

	public static void updateOnlineConfig(Context context) {
		if (!isStatisticsEnabled()) {
			return;
		}
	}

	/**
	 * 页面切换统计开始方法调用
	 * 
	 * @param pageName
	 */
	public static void onPageStart(String pageName) {
		if (!isStatisticsEnabled()) {
			return;
		}
	}

	/**
	 * 页面切换统计结束方法调用
	 * 
	 * @param pageName
	 */
	public static void onPageEnd(String pageName) {
		if (!isStatisticsEnabled()) {
			return;
		}
	}

}
