/*
 * Hashes the text with SHA-1 after encoding it in the given charset, and returns the 20-byte
 * digest as 40 lowercase hex characters.
 */
package com.dorratra.androidfwk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要编码
 */
public class Encoder {

	/**
	 * text按charset编码后的SHA-1摘要，小写十六进制
	 */
	public static String encodeBySHA1(String text, String charset) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest(text.getBytes(charset));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first. The 0xf mask removes sign
				// extension, so byte -1 gives "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
