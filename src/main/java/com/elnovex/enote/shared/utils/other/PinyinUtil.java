/*
 * Tests whether a string starts with a CJK ideograph and builds a sort key of per-character pinyin
 * initials.
 */
package com.elnovex.enote.shared.utils.other;

import android.text.TextUtils;

public class PinyinUtil {
	/**
	 * 判断第一个字符是否为汉字
	 * 
	 * @param word 一段文字
	 * @return 第一个字符是汉字返回true,否则返回false
	 */
	public static boolean isHanzi(String word) {
		// The word must be non-null with at least one non-blank character; otherwise chars[0]
		// throws.
		String prefix = word.trim();
		char[] chars = prefix.toCharArray();
		String first = Character.toString(chars[0]);
		if(first.matches("[\\u4E00-\\u9FA5]+")) {
			return true;
		}
		return false;
	}

	/**
	 * 根据汉字获取其拼音的排序顺序, 这里采用首字母排序法
	 */
	public static String getPinYin(String s) {
		// Null or empty input is returned unchanged.
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] cs = s.toCharArray();
		if (cs == null) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		// Produces one PyHead.pinyinFirstLetter result per input char, in order.
		for (char c : cs) {
			sb.append(PyHead.pinyinFirstLetter(c));
		}
		return sb.toString();
	}
}
