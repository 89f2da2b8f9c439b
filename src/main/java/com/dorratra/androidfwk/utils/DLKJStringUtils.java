/*
 * Small string helpers: a test for blank or "0", and HTML tag stripping with decoding of common
 * entities.
 */
package com.dorratra.androidfwk.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class DLKJStringUtils {

	/**
	 * Matches any text from < to the next >, so a stray < with no closing > is kept.
	 */
	private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");

	/**
	 * 为null、空串（含只有空白）或"0"时返回true；编号类字段用"0"表示未设置
	 */
	public static boolean isZeroOrEmpty(String str) {
		if (str == null) {
			return true;
		}
		// Example: " 0 " and "   " both count as zero or empty.
		String trimmed = str.trim();
		return trimmed.length() == 0 || "0".equals(trimmed);
	}

	/**
	 * 去掉HTML标签并还原常见实体，null返回""
	 */
	public static String removeHtmlTag(String html) {
		if (html == null) {
			return "";
		}
		// Tags are removed before entities are decoded, so "&lt;b&gt;" ends up as the literal text
		// "<b>".
		String text = HTML_TAG.matcher(html).replaceAll("");
		// &amp; is decoded last so an escaped entity is decoded only once; for example, "&amp;lt;"
		// becomes "&lt;", not "<".
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}
}
