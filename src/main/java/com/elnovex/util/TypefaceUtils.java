/*
 * Loads font files from the public external storage folder AppFiles/Fonts and caches each loaded
 * Typeface by its full path in a static Hashtable, so repeated requests for one file reuse one
 * instance. The named getters pass a fixed file name through getTypeface, which puts the folder
 * path in front of it.
 */
package com.elnovex.util;

import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Hashtable;

public class TypefaceUtils {
    private static final String TAG = "TypefaceUtils";
    private static final String FONT_FZKT = "FZKT_GB18030.TTF";
    private static final String FONT_FZJL = "FZJLJW.TTF";
    private static final String FONT_MSYH = "msyh.TTF";

    public static final File FONT_FOLDER = Environment.getExternalStoragePublicDirectory("AppFiles/Fonts");
    private static final String mFilePath = FONT_FOLDER.getPath() + File.separator;
    private static Hashtable<String, Typeface> mTypefaces = new Hashtable<String, Typeface>();

    public static Typeface getDefaultTypeface() {
        return null;
    }

    public static Typeface getTypefaceFZKT() {
        return getTypeface(FONT_FZKT);
    }

    public static Typeface getTypefaceFZJL() {
        return getTypeface(FONT_FZJL);
    }

    public static Typeface getTypefaceMSYH() {
        return null;
    }

    public static Typeface getTypeface(String fileName) {
        return createFromFile(mFilePath + fileName);
    }

    public static Typeface createFromFile(String path) {
        // A missing file or a failed load returns null without caching anything, so the next call
        // with the same path tries again.
        if (mTypefaces.get(path) == null) {
            Typeface typeface = null;
            try {
                File fontFile = new File(path);
                if (fontFile.exists()) {
                    typeface = Typeface.createFromFile(fontFile);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            if (typeface == null) {
                Log.e(TAG, "failed to create typeface, use the default typeface instead.");
                return null;
            }

            mTypefaces.put(path, typeface);
        }
        return mTypefaces.get(path);
    }

    public static boolean hasCreatedTypeFont(String path) {
        // Keyed by the full path that createFromFile received, not by the bare file name.
        return mTypefaces.containsKey(path);
    }
}
