/*
 * Gives window sizes in pixels, taken from a Context's resources.
 */
package com.elnovex.eink.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Sizes of the window the ink views are shown in.
 */
public final class WindowUtils {

	private WindowUtils() {
	}

	/**
	 * The bounds of the window, from (0, 0) to the display size in pixels.
	 */
	public static Rect getWindowBound(Context context) {
		// The size follows that Context's current display metrics; for example, 1080 by 1920 gives
		// Rect(0, 0, 1080, 1920).
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}
}
