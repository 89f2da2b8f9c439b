/*
 * Reads resource values; getFloat parses a string resource and returns defValue only when that
 * string is empty.
 */
package com.lornevan.enote.notepad.utils;

import android.content.res.Resources;

public class ResouresUtils {
	public static String getString(Resources res, int id) {
		return res.getString(id);
	}

	public static float getFloat(Resources res, int id, float defValue) {
		String value = getString(res, id);
		if (!StringUtils.isEmpty(value))
			return Float.parseFloat(value);

		return defValue;
	}

	public static int getInteger(Resources res, int id) {
		return res.getInteger(id);
	}
}
