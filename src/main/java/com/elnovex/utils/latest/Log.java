/*
 * Passes log calls to the Android log at the same levels. Each message goes through
 * String.valueOf, so a null message is logged as the text "null" instead of failing. print is the
 * only method that can be switched off, and it writes at debug level.
 */
package com.elnovex.utils.latest;

/**
 * The engine's log: forwards to {@link android.util.Log}; {@link #print} writes trace messages
 * at debug level while {@link #mIsPrint} is set.
 */
public final class Log {

	/**
	 * Static and not final, so any caller can switch print output on or off for the whole process;
	 * it starts on.
	 */
	public static boolean mIsPrint = true;

	private Log() {
	}

	public static void print(String tag, String msg) {
		if (mIsPrint) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg, Throwable tr) {
		android.util.Log.v(tag, String.valueOf(msg), tr);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable tr) {
		android.util.Log.d(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable tr) {
		android.util.Log.i(tag, String.valueOf(msg), tr);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, String.valueOf(msg), tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
	}
}
