/*
 * Persists whether the Application has run low on memory, as a boolean in its own private
 * preferences file, so the flag survives a restart.
 */
package com.dorratra.androidfwk.utils.system;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application运行状态值（如是否发生过低内存）的保存与读取
 */
public class DLApplicationStateValueManager {

	private static final String PREF_NAME = "dl_application_state_values";
	private static final String KEY_HAS_LOW_MEMORY = "has_low_memory";

	private static SharedPreferences getPreferences(Application application) {
		return application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static void setStateHasLowMemory(Application application, boolean hasLowMemory) {
		// The synchronous commit means the flag is on disk before this returns.
		getPreferences(application).edit().putBoolean(KEY_HAS_LOW_MEMORY, hasLowMemory).commit();
	}

	public static boolean getStateHasLowMemory(Application application) {
		// Defaults to false when the flag was never written.
		return getPreferences(application).getBoolean(KEY_HAS_LOW_MEMORY, false);
	}
}
