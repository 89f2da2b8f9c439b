/*
 * Static text helpers: copying a CharSequence range into a char array by the most direct route the
 * concrete type offers, and a one-slot char buffer pool guarded by a lock.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.text.GetChars;

import com.elnovex.util.ArrayUtils;

/**
 * @hide
 */
public class TextUtils {
	private static Object POOL_LOCK = new Object();
	private static char[] cachedChars = null;
	private TextUtils() {}

	public static void getChars(CharSequence s, int start, int end,
			char[] dest, int destoff) {
		Class<? extends CharSequence> c = s.getClass();

		if (c == String.class)
			((String) s).getChars(start, end, dest, destoff);
		else if (c == StringBuffer.class)
			((StringBuffer) s).getChars(start, end, dest, destoff);
		else if (c == StringBuilder.class)
			((StringBuilder) s).getChars(start, end, dest, destoff);
		else {
			if (s instanceof GetChars) {
				((GetChars) s).getChars(start, end, dest, destoff);
				return;
			}

			// Any other CharSequence is copied char by char through charAt.
			for (int i = start; i < end; i++)
				dest[destoff++] = s.charAt(i);
		}
	}

	/**
	 * Taking the pooled array empties the slot, so two callers never share one. A missing or
	 * too-small array is replaced by a new one sized by ArrayUtils.idealCharArraySize.
	 */
	static char[] obtainCharArray(int size) {
		char[] result;
		synchronized (POOL_LOCK) {
			result = cachedChars;
			cachedChars = null;
		}
		if (result == null || result.length < size) {
			result = new char[ArrayUtils.idealCharArraySize(size)];
		}
		return result;
	}

	static void recycleCharArray(char[] array) {
		// Arrays longer than 1000 chars are not pooled, which caps what the pool holds. A recycled
		// array replaces any one already pooled.
		if (array.length > 1000) {
			return;
		}

		synchronized (POOL_LOCK) {
			cachedChars = array;
		}
	}
}
