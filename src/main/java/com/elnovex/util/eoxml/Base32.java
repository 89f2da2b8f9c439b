/*
 * Encodes numbers as fixed-width or unpadded strings of 5-bit digits over the alphabet 0-9, A-V,
 * most significant digit first, and decodes such strings back into a long.
 */
package com.elnovex.util.eoxml;

import com.elnovex.util.NotImplementedException;

public final class Base32 {

    private static final char[] alphabet = new char[] { 
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
        'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
        'U', 'V'
    };

    private Base32() { }

    public static byte[] encode(byte[] data, int offset, int length) {
        throw new NotImplementedException();
    }

    public static byte[] decode(byte[] data, int offset, int length) {
        throw new NotImplementedException();
    }

    private static byte decodeDigit(char ch) {
        int i = ch;

        // Letters count on from 10 at 'A'; any other character, lowercase included, reads as 0
        // rather than failing.
        if (0x30 <= i && i <= 0x39) { // 0-9
            i -= 0x30;
        } else if (0x41 <= i && i <= 0x5A) { // A-Z
            i -= 0x41;
            i += 10;
        } else { // Bad digit
            i = 0;
        }

        return (byte) i;
    }

    public static String encode(int data) {
        return encode(data, 32);
    }

    public static String encode(long data) {
        return encode(data, 64);
    }

    public static String encode(long data, int bits) {
        // The width is bits divided by 5, rounded up: 32 bits give 7 characters and 64 give 13.
        // Higher bits are dropped and a negative int stays sign-extended, so encode(1) gives
        // "0000001" and encode(-1) gives "VVVVVVV".
        int n = (bits + 4) / 5;
        char[] chars = new char[n];
        for (int i = n - 1; i >= 0; i--) {
            chars[i] = alphabet[(int) (data & 0x1F)];
            data >>= 5;
        }
        return new String(chars);
    }

    public static String encodeWrap(long data) {
        StringBuilder sb = new StringBuilder(13);
        // Leading zero digits are left out, and zero or a negative value gives the empty string.
        while (data > 0) {
            sb.append(alphabet[(int) (data & 0x1F)]);
            data >>= 5;
        }

        return sb.reverse().toString();
    }

    public static long decode(String data) {
        char[] cs = data.toCharArray();
        return decode(cs, 0, cs.length);
    }

    public static long decode(char[] data, int offset, int length) {
        // Thirteen digits hold 65 bits, so the first digit's top bit shifts out of the long;
        // characters past the thirteenth are ignored.
        if (length > 13) {
            length = 13;
        }
        long n = 0;

        // The loop reads from the first character onward. Each step shifts the result left by 5
        // before the OR.
        for (int i = 0; i < length; i++) {
            n = (n << 5) | decodeDigit(data[offset + i]);
        }

        return n;
    }
}
