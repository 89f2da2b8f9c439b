/*
 * Static helpers over platform services: the SDK level, this package's versionName, showing and
 * hiding the soft keyboard, and whether this app's process is in the foreground.
 */
package com.dorratra.androidfwk.utils.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * 系统信息：版本号、SDK版本、软键盘、应用前后台状态
 */
public class DLSystemInfoUtil {

	/**
	 * 当前系统的SDK版本号
	 */
	public static int getSDKVersionBuild() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 本应用的版本名（versionName），取不到时返回""
	 */
	public static String getVersionName(Context context) {
		try {
			// Flag 0 asks only for basic package info, which is enough for versionName.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 隐藏view所在窗口的软键盘
	 */
	public static void hideSystemKeyboard(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The view only supplies its window token; a view not attached to a window gives a
			// null token.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 切换显示软键盘
	 */
	public static void showSystemKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// This toggles: when the keyboard is already showing, the call can hide it instead.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * 为view显示软键盘
	 */
	public static void showSystemKeyboard(Context context, View view) {
		if (view == null) {
			showSystemKeyboard(context);
			return;
		}
		// Focus is requested first because showSoftInput acts on the view that currently has input
		// focus.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 本应用是否已不在前台
	 */
	public static boolean isApplicationGoIntoBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return true;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process whose name equals the package name is checked, so other processes
			// of the app are ignored.
			if (process.processName.equals(context.getPackageName())) {
				// Only IMPORTANCE_FOREGROUND counts as foreground; a visible but not foreground
				// process is reported as background.
				return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// A missing process list or no matching process counts as background, while a missing
		// ActivityManager at the top counts as foreground.
		return true;
	}
}
