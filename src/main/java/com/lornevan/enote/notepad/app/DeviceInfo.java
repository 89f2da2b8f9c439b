/*
 * Reads display metrics from an activity's window into static fields and keeps one instance, which
 * each build call replaces; getInstance returns null until build has run. The physical screen size
 * taken at build time drives the split-screen, orientation, document size and bookshelf column
 * calculations.
 */
package com.lornevan.enote.notepad.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * This class will use to get device information.
 */
public class DeviceInfo {
	private DisplayMetrics mDisplayMetrics;
	public static int windowHeight;
	public static int windowWidth;
	public static Rect WindowRect;
	public static RectF WindowRectF;


	/**
	 * Defaults used until build overwrites them from the display metrics.
	 */
	public static float screenDensity = 2;
	public static int mScreenDpi = 160;

	private static DeviceInfo instance = null;

	// check the physical screen resolution
	private final Point realScreenSize = new Point();

	/**
	 * 通过Activity的窗口获取DisplayMetrics相关宽高。
	 * 
	 * @param activity
	 */
	private DeviceInfo(Activity activity) {
		Display dis = activity.getWindowManager().getDefaultDisplay();
		mDisplayMetrics = new DisplayMetrics();
		dis.getMetrics(mDisplayMetrics);
		screenDensity = mDisplayMetrics.density;
		
		windowHeight = mDisplayMetrics.heightPixels;
		windowWidth = mDisplayMetrics.widthPixels;
		mScreenDpi = mDisplayMetrics.densityDpi;
		
		// Full physical screen size, including system bars, which is compared with the window size
		// below.
		dis.getRealSize(realScreenSize);

		WindowRect = new Rect(0, 0, windowWidth, windowHeight);
		WindowRectF = new RectF(0, 0, windowWidth, windowHeight);

	}
	
	public static synchronized DeviceInfo getInstance() {
		return instance;
	}

	public static synchronized DeviceInfo build(Activity activity) {
		instance = new DeviceInfo(activity);
		return instance;
	}

	/**
	 * 判断当前是否为分屏模式
	 */
	private boolean isSplitScreen() {
		// Counts as split when the window is at most half the real size along the checked axis: a
		// real height of 1920 with a window height of 900 is split.
		if (!isLandscape()) {
			 // 竖屏
			return windowHeight <= realScreenSize.y / 2;
		} else {
			// 横屏
			return windowWidth <= realScreenSize.x / 2;
		}
	}
	
	/**
	 * 获取状态栏+导航栏的高度
	 * 
	 */
	private int getSysBarHeight() {

		// In portrait split mode, twice the window height is subtracted: a real height of 1920
		// with a window of 900 gives 120, and an unsplit window of 1800 also gives 120.
		return (isSplitScreen() && !isLandscape()) ? realScreenSize.y
				- windowHeight * 2 : realScreenSize.y - windowHeight;
	}

	/**
	 * Judge whether the owned Activity is a landscape or not
	 * 
	 * @return
	 */
	private boolean isLandscape() {
		return realScreenSize.x > realScreenSize.y;
	}


	/*====================================================================================
	|																					|
	|																					|
	|================================获取屏幕相关信息=====================================
	*/
	/**
	 * 获取默认文档的尺寸
	 *
	 * @return default document size
	 */
	public Rect getDefaultDocViewSize() {
		// Always reports a portrait-shaped size: in landscape, the real width minus the bar height
		// becomes the bottom and the real height becomes the right edge.
		Rect docRect = new Rect(0, 0, 0, 0);

		if (!isLandscape()) {
			// 竖屏
			docRect.bottom = realScreenSize.y - getSysBarHeight();
			docRect.right = realScreenSize.x;
		} else {
			// 横屏
			docRect.bottom = realScreenSize.x - getSysBarHeight();
			docRect.right = realScreenSize.y;
		}
		return docRect;
	}
	/**
	 * 计算Bookshelf的<b>列数</b>.<i>return 0则代表不支持</i>
	 * 此值仅查看屏幕尺寸判断
	 *
	 * @param context
	 */
	public int numColumns(Context context) {
		boolean isLandscape = isLandscape();
		int screenSizeType = (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK);
		// Size types 3 and above are SCREENLAYOUT_SIZE_LARGE and XLARGE, giving 4 columns in
		// landscape and 3 in portrait. Normal screens at 240 dpi or more get 3 or 2.
		if (screenSizeType >= 3) {
			return isLandscape ? 4
					: 3;
		} else if (screenSizeType == Configuration.SCREENLAYOUT_SIZE_NORMAL
				&& mDisplayMetrics.densityDpi >= 240) {
			return isLandscape ? 3
					: 2;
		} else {
			return 0;
		}
	}

	public float getScreenDensity(){
		return screenDensity;
	}
}
