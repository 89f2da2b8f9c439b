/*
 * Loads Typeface objects from font files and caches them by full file path in a static Hashtable
 * shared by all callers. getTypeface turns a bare font name into a path under FONT_FOLDER and goes
 * through createFromFile, which loads a file once and returns the cached instance afterwards.
 * Failed loads return null and are not cached, so they are retried on each request.
 */
package com.elnovex.eink.style;

import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Hashtable;

public class TypefaceUtils {
	private static final String MSYH_FONT_FILE = "msyh.TTF";
	private static final String FZKT_FONT_FILE = "FZKT_GB18030.TTF";
	private static final String FZJLJW_FONT_FILE = "FZJLJW.TTF";
	/**
	 * Fonts folder under the public external storage root, resolved once when the class loads.
	 */
	public static final File FONT_FOLDER = Environment.getExternalStoragePublicDirectory("AppFiles/Fonts");
	private static final String FONT_PATH_PREFIX = FONT_FOLDER.getPath() + File.separator;

	private static final String TAG = "TypefaceUtils";
	private static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

	public static Typeface createFromFile(String filePath) {
		if (null == typefaceCache.get(filePath)) {
			Typeface tf = null;
			try {
				File file = new File(filePath);
				if (file.exists()) {
					tf = Typeface.createFromFile(file);
				}
			} catch ( Exception e) {
				Log.e(TAG, e.getMessage());
			}
			if (null == tf) {
				Log.e(TAG, "failed to create typeface, use the default typeface instead.");
				return null;
			}
			typefaceCache.put(filePath, tf);
		}
		return typefaceCache.get(filePath);
	}

	public static Typeface getTypeface(String fontName) {
		// Example: "a.TTF" becomes the FONT_FOLDER path, a separator, then "a.TTF"; that full
		// string is the cache key.
		String fontFileName = FONT_PATH_PREFIX + fontName;
		return createFromFile(fontFileName);
	}

	public static Typeface getTypefaceMSYH() {
		return getDefaultTypeface();
	}

	public static Typeface getTypefaceFZKT() {
		return getTypeface(FZKT_FONT_FILE);
	}

	public static Typeface getTypefaceFZJL() {
		return getTypeface(FZJLJW_FONT_FILE);
	}

	/**
	 * Expects the full path used as the cache key, not the bare name passed to getTypeface.
	 */
	public static boolean hasCreatedTypeFont(String fontPath){
		return typefaceCache.containsKey(fontPath);
	}

	public static Typeface getDefaultTypeface() {
		return null;
	}
}
