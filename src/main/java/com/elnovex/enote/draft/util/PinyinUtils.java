/*
 * Checks a string one character at a time and accepts only non-empty runs of ASCII letters.
 */
package com.elnovex.enote.draft.util;

/**
 * Tells whether a recognized string is pinyin input (Latin letters only) rather than characters.
 */
public class PinyinUtils {

    /**
     * True when the text is non-empty and made only of the letters a to z, either case; "v"
     * stands for "ü" as pinyin keyboards write it.
     */
    public static boolean isPinyin(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Digits, spaces, apostrophes and any non-ASCII letter fail the check: "nihao" gives
            // true, "ni3" gives false.
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                return false;
            }
        }
        return true;
    }
}
