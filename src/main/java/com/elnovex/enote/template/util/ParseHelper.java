/*
 * Converts text values into Android colors, rectangles, floats, booleans and float arrays. Parse
 * failures inside each try return a fallback instead of throwing: 0, false, null or an empty
 * array. Each method trims and splits on commas independently, and no state is shared between
 * calls.
 */
package com.elnovex.enote.template.util;

import android.graphics.Color;
import android.graphics.Rect;

public class ParseHelper {
    public static int parseColor(String source) {
        String pattern = ",";
        String[] temp = source.trim().split(pattern);

        // Stays 0 (transparent black) when the field count is wrong or any field fails to parse.
        int ret = 0;
        boolean valid = !(temp.length != 3 && temp.length != 4);
        if (valid) {
            try {
                // The colour fields are read from the end, so three fields mean r,g,b with alpha
                // 255 and four mean a,r,g,b; for example "128, 255, 0, 0" gives Color.argb(128,
                // 255, 0, 0).
                int b = Integer.parseInt(temp[temp.length - 1].trim());
                int g = Integer.parseInt(temp[temp.length - 2].trim());
                int r = Integer.parseInt(temp[temp.length - 3].trim());
                int a = (temp.length == 4 ? Integer.parseInt(temp[0].trim())
                        : 255);

                ret = Color.argb(a, r, g, b);
            } catch (Exception e) {
                // Do nothing.
            }
        }
        return ret;
    }

    /**
     * Returns 0 for text that Float.parseFloat rejects.
     */
    public static float parseFloat(String source) {
        float ret = 0;
        try {
            ret = Float.parseFloat(source.trim());
        } catch (NumberFormatException e) {
            // Do nothing.
        }
        return ret;
    }

    public static Rect parseRegion(String source) {
        String pattern = ",";
        String[] temp = source.trim().split(pattern);

        Rect ret = null;
        // Needs exactly four fields, in the order left, top, right, bottom; "0,0,100,50" gives a
        // 100 by 50 rect.
        boolean valid = !(temp.length != 4);
        if (valid) {
            ret = new Rect();
            try {
                ret.left = Integer.parseInt(temp[0].trim());
                ret.top = Integer.parseInt(temp[1].trim());
                ret.right = Integer.parseInt(temp[2].trim());
                ret.bottom = Integer.parseInt(temp[3].trim());
            } catch (Exception e) {
                // Discards the partly filled Rect, so a malformed field yields null rather than a
                // half-set region.
                ret = null;
            }
        }
        return ret;
    }

    public static boolean parseBool(String source) {
        boolean ret = false;
        try {
            // Yields true only for "true" in any letter case; every other string gives false.
            ret = Boolean.parseBoolean(source.trim());
        } catch (Exception e) {
            // Do nothing.
        }
        return ret;
    }

    public static float[] parseFloatArray(String source) {
        String pattern = ",";
        String[] temp = source.trim().split(pattern);
        float[] ret = new float[temp.length];
        try {
            for (int i = 0; i < temp.length; i++) {
                ret[i] = Float.parseFloat(temp[i].trim());
            }
        } catch (Exception e) {
            // A single bad entry empties the whole result rather than keeping the entries already
            // parsed.
            ret = new float[0];
        }

        return ret;
    }
}
