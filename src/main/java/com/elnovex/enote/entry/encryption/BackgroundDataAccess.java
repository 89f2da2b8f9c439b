/*
 * Encrypts or decrypts the thumbnail file that PathDef links to a given path, using CryptoUtils.
 * If the key contains a character in the range U+4E00 to U+9FA5, both operations delete the
 * thumbnail and return false.
 */
package com.elnovex.enote.entry.encryption;

import com.elnovex.enote.shared.encryption.utils.PathDef;
import com.lornevan.enote.notepad.utils.crypto.CryptoUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackgroundDataAccess {

	public BackgroundDataAccess() {
	}

	public static boolean encryptThumbFor(File path, String key) {
		File bgThumbFile = PathDef.getRelatedThumbFile(path);
		if (isContainChinese(key)) {
			if (bgThumbFile.exists()) {
				bgThumbFile.delete();
			}
			return false;
		}

		// Only a thumbnail that exists and still reads as a normal PNG is encrypted; in every
		// other case the result is false.
		if (bgThumbFile.exists() && CryptoUtils.isNormalPng(bgThumbFile)) {
			return CryptoUtils.encryptPng(bgThumbFile, key);
		}
		return false;
	}

	public static boolean decryptThumbFor(File path, String key) {
		File bgThumbFile = PathDef.getRelatedThumbFile(path);
		if (isContainChinese(key)) {
			if (bgThumbFile.exists()) {
				bgThumbFile.delete();
			}
			return false;
		}

		if (!bgThumbFile.exists()) {
			return false;
		}
		// A thumbnail that is already a normal PNG counts as decrypted, so the result is true
		// without calling decryptPng.
		if (CryptoUtils.isNormalPng(bgThumbFile)) {
			return true;
		}
		return CryptoUtils.decryptPng(bgThumbFile, key);
	}

	public static boolean isContainChinese(String str) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

}
