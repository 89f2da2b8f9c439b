/*
 * Turns bytes into single-line Base64 text through Android's Base64 class, returning null for null
 * input.
 */
package com.dorratra.module.oa.support.web.util;

import android.util.Base64;

/**
 * Base64 text of bytes, on one line.
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
