package com.elnovex.util.eoxml;

/**
 * Encodes numbers six bits per character, in the URL and file name safe alphabet (A-Z, a-z, 0-9,
 * '-' and '_').
 */
public final class Base64 {

    private static final char[] alphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    private Base64() { }

    /**
     * Writes ceil(bits/6) characters, least significant last, and keeps only the low bits.
     */
    public static String encode(long data, int bits) {
        int n = (bits + 5) / 6;
        char[] chars = new char[n];
        for (int i = n - 1; i >= 0; i--) {
            chars[i] = alphabet[(int) (data & 0x3F)];
            data >>= 6;
        }
        return new String(chars);
    }

    /**
     * Reads back what encode wrote, first character most significant; -1 when a character is
     * outside the alphabet.
     */
    public static long decode(String data) {
        long n = 0;
        for (int i = 0; i < data.length(); i++) {
            int digit = new String(alphabet).indexOf(data.charAt(i));
            if (digit < 0) {
                return -1;
            }
            n = (n << 6) | digit;
        }
        return n;
    }
}
