package com.dorratra.module.oa.base.widgets.screenlock.view;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorratra.androidfwk.DLApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Keeps the gesture password of the screen lock: only the SHA-1 of the pattern is stored (in
 * the app's preferences), and a drawn pattern is checked against it.
 */
public class LockPatternUtils {

	/** A pattern needs at least this many dots. */
	public static final int MIN_LOCK_PATTERN_SIZE = 4;

	private static final String PREFS_NAME = "dl_screen_lock";
	private static final String KEY_PATTERN = "lock_pattern_sha1";

	private static LockPatternUtils instance;

	private final Context context;

	private LockPatternUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized LockPatternUtils getInstance() {
		if (instance == null) {
			instance = new LockPatternUtils(DLApplication.getApplication());
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * True when a gesture password is set.
	 */
	public boolean savedPatternExists() {
		return prefs().getString(KEY_PATTERN, null) != null;
	}

	/**
	 * Sets pattern as the gesture password.
	 */
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		prefs().edit().putString(KEY_PATTERN, patternToHash(pattern)).commit();
	}

	/**
	 * Removes the gesture password.
	 */
	public void clearLock() {
		prefs().edit().remove(KEY_PATTERN).commit();
	}

	/**
	 * True when pattern is the gesture password that is set.
	 */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = prefs().getString(KEY_PATTERN, null);
		return saved != null && pattern != null && saved.equals(patternToHash(pattern));
	}

	/**
	 * The pattern as the digits of its dots, row by row 0 to 8, e.g. "0124".
	 */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		if (pattern == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}

	static String patternToHash(List<LockPatternView.Cell> pattern) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(patternToString(pattern).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
