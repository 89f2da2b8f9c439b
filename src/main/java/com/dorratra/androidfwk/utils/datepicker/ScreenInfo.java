/*
 * Reads the display width and height in pixels from the context's resources once, at construction;
 * later rotation or resizing does not change the stored values.
 */
package com.dorratra.androidfwk.utils.datepicker;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenInfo {

	private final int width;
	private final int height;

	public ScreenInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
