/*
 * Reads and writes int values in one private SharedPreferences file shared by all keys; the
 * caller's context only supplies access to it.
 */
package com.dorratra.androidfwk.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通用偏好值的读写（同一个偏好文件）
 */
public class DLPreferenceUtil {

	private static final String PREF_NAME = "dl_preference_util";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static int getValue(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void putValue(Context context, String key, int value) {
		// commit writes to disk before returning, so this call blocks the thread it runs on.
		getPreferences(context).edit().putInt(key, value).commit();
	}
}
