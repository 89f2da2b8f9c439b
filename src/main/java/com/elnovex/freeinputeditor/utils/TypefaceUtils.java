/*
 * Loads font files from the public external storage folder Appfiles/Fonts and caches each loaded
 * Typeface by its full path. getTypeface builds the path from a file name, and createFromFile does
 * the loading. A missing or unreadable file is logged and yields null without being cached, so the
 * next call tries the file again. getDefaultTypeface returns null, and so does getTypefaceMSYH,
 * which goes through it.
 */
package com.elnovex.freeinputeditor.utils;

import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Hashtable;

public class TypefaceUtils {
    private static final String LOG_TAG = "TypefaceUtils";

    private static final String MSYH_FONT_FILE = "msyh.TTF";
    private static final String FZKT_FONT_FILE = "FZKT_GB18030.TTF";
    private static final String FZJL_FONT_FILE = "FZJLJW.TTF";
    /**
     * 保存字体资源的目录
     */
    public static final File FONT_FOLDER = Environment.getExternalStoragePublicDirectory("Appfiles/Fonts");

    /**
     * Computed once when the class loads, and ends in a separator so that a bare file name can be
     * appended.
     */
    private static final String FONT_FOLDER_PATH = FONT_FOLDER.getPath() + File.separator;

    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static Typeface getTypefaceFZKT() {
        return getTypeface(FZKT_FONT_FILE);
    }

    public static Typeface getTypefaceFZJL() {
        return getTypeface(FZJL_FONT_FILE);
    }
    
    public static Typeface getTypefaceMSYH() {
        return getDefaultTypeface();
    }

    public static Typeface getDefaultTypeface() {
        return null;
    }

    public static Typeface getTypeface(String fontName) {
        return createFromFile(FONT_FOLDER_PATH + fontName);
    }

    public static Typeface createFromFile(String path) {
        if (typefaceCache.get(path) == null) {
            Typeface typeface = null;
            try {
                File file = new File(path);
                if (file.exists()) {
                    typeface = Typeface.createFromFile(file);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
            if (typeface == null) {
                Log.e(LOG_TAG, "failed to create typeface, use the default typeface instead.");
                return null;
            }
            typefaceCache.put(path, typeface);
        }

        return typefaceCache.get(path);
    }

    /**
     * Takes the full path used as the cache key, not a font file name.
     */
    public static boolean hasCreatedTypeFont(String path) {
        return typefaceCache.containsKey(path);
    }
}
