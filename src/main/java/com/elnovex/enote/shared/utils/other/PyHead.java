/*
 * Encodes a character as GB2312, turns its two bytes into an area-position code and finds the
 * letter range that holds it.
 */
package com.elnovex.enote.shared.utils.other;

import java.io.UnsupportedEncodingException;

/**
 * First letter of a Chinese character's pinyin, from its GB2312 area-position code: the
 * first-level characters are ordered by pinyin, so each letter starts at a known code.
 */
public class PyHead {
	/**
	 * Holds one more entry than LETTERS: entry i+1 is the exclusive end of letter i's range, and
	 * the last one ends the search. The letters i, u and v have no range.
	 */
	private static final int[] LETTER_START = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594,
			2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925,
			5249, 5590 };

	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k',
			'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/**
	 * The lower-case first letter for a first-level GB2312 character; any other char is returned
	 * as it is.
	 */
	public static char pinyinFirstLetter(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		// ASCII characters encode to one byte and come back unchanged.
		if (bytes.length != 2) {
			return c;
		}
		// Bytes 0xB0 0xA1 give (176 - 160) * 100 + (161 - 160) = 1601, the first code of 'a'.
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= LETTER_START[i] && code < LETTER_START[i + 1]) {
				return LETTERS[i];
			}
		}
		// Codes below 1601 or at or above 5590 fall through here.
		return c;
	}
}
