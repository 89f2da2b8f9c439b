/*
 * Checks names for forbidden characters in both their half-width and full-width forms, and
 * converts strings between the two widths. hasInvalidSymbol builds the full-width form of Pattern
 * on every call. For each character it asks present, which checks the half-width PatternChars
 * first and then that full-width list, and it stops at the first match.
 */
package com.lornevan.enote.notepad.utils;

public class SymbolValidate {
    public static final String Pattern = "?:/\\|*<>\".'";
    public static final char[] PatternChars = Pattern.toCharArray();

    /**
     * @param needChar 需要被检查的字符
     * @Description 是否包含非法字符
     */
    public static boolean hasInvalidSymbol(String needChar) {
        // For example, '?' (63) becomes 63 + 65248 = 65311, the full-width question mark, so names
        // containing either form are rejected. Empty input returns false.
        char[] temp = ToSBC(Pattern).toCharArray();
        char[] validateChar = needChar.toCharArray();
        boolean result = false;
        for (char aValidateChar : validateChar) {
            if (present(aValidateChar, temp)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * @param needChar  需要判断的字符
     * @param validChar 验证的一组字符
     * @return 是否包含在验证字符中
     * @Description 检查needChar是否在PatternChars或validChar中
     */
    private static boolean present(char needChar, char[] validChar) {
        for (char aPatternChars : PatternChars) {
            if (needChar == aPatternChars) {
                return true;
            }
        }

        for (char aValidChar : validChar) {
            if (needChar == aValidChar) {
                return true;
            }
        }
        return false;
    }

    /**
     * 字符串全角化（半角则转换为全角）
     *
     * @param input 需要转换的字符串
     * @return 转换后的字符串
     */
    public static String ToSBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // The space is mapped to U+3000 on its own, because adding the offset would not give
            // the full-width space. Other characters below 127 move into the full-width block, so
            // 'A' (65) becomes 65313. Characters at 127 and above are left unchanged.
            if (c[i] == ' ') {
                c[i] = '\u3000';
                continue;
            }
            if (c[i] < 127)
                c[i] = (char) (c[i] + 65248);
        }
        return new String(c);
    }

    /**
     * 字符串半角化（全角则转换为半角）
     *
     * @param input 需要转换的字符串
     * @return 转换后的字符串
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // This reverses ToSBC: 12288 becomes a space, and 65281 through 65374 move down by
            // 65248, so 65311 goes back to '?'. Everything else passes through unchanged.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }
}
