/*
 * Hands out one shared instance, made on first request, that records the last pen request: the
 * icon is kept only while the pen is active and cleared otherwise, and the getters report that
 * state back.
 */
package com.elnovex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the device's function manager service, which shows the pen of the active
 * application in the system bar. There is no such service here: it only keeps the last request.
 */
public class FunctionManager {

	private static FunctionManager sInstance;

	private Drawable penIcon;
	private boolean penActive;

	private FunctionManager() {
	}

	public static synchronized FunctionManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FunctionManager();
		}
		return sInstance;
	}

	public void requestPen(Context context, Drawable icon, boolean active) {
		penIcon = active ? icon : null;
		penActive = active;
	}

	public boolean isPenActive() {
		return penActive;
	}

	public Drawable getPenIcon() {
		return penIcon;
	}
}
