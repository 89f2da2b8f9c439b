/*
 * Rejects names that contain any character from a fixed set of path and wildcard symbols,
 * including the dot, so my.note fails.
 */
package com.elnovex.enote.draft.function.export;

public class SymbolValidate {
    
    private static final String Pattern = "?:/\\|*<>\".";
    private static final char[] PatternChars = Pattern.toCharArray();
    
    /**
     * Scans every character; an empty string passes and a null string throws.
     */
    public static boolean hasInvalidSymbol(String str) {
        char[] chars = str.toCharArray();
        for (char i : chars) {
            if (present(i)) return true;
        }
        return false;
    }
    
    private static boolean present(char c) {
        for (char i : PatternChars) {
            if (c == i) return true;
        }
        return false;
    }
}
