/*
 * Truncates strings to a byte budget one char at a time, so a multi-byte character is never cut in
 * half.
 */
package com.dorratra.module.oa.support.web.util;

import java.io.UnsupportedEncodingException;

/**
 * String helpers for the file lists.
 */
public class StringUtil {

	/**
	 * Cuts str to at most byteCount bytes without splitting a character. With gbk the bytes are
	 * counted in GBK (a Chinese character is two bytes), else in the platform charset.
	 */
	public static String subStringByByte(String str, int byteCount, boolean gbk) {
		if (str == null || byteCount <= 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			String c = str.substring(i, i + 1);
			int len;
			try {
				len = gbk ? c.getBytes("gbk").length : c.getBytes().length;
			} catch (UnsupportedEncodingException e) {
				len = c.getBytes().length;
			}
			// Example: "中文ab" with byteCount 3 and gbk: 中 counts 2, and 文 would make 4, which is
			// more than 3, so the result is "中".
			if (count + len > byteCount) {
				break;
			}
			count += len;
			sb.append(c);
		}
		return sb.toString();
	}
}
