/*
 * Stand-in for com.caj.encrypt.DES (the vendor's credential encryption). Real DES through
 * javax.crypto (DES/ECB/PKCS5Padding) with the one key held here; text is UTF-8 and the cipher
 * text travels as upper-case hex. The OA server stand-in decrypts with this same class, so it
 * stays plain Java with no Android dependency.
 */
package com.caj.encrypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {
    private static final byte[] KEY = "oaDes#01".getBytes(StandardCharsets.US_ASCII);
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String encryptDES(String plain) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        char[] hex = new char[out.length * 2];
        for (int i = 0; i < out.length; i++) {
            hex[2 * i] = HEX[(out[i] >> 4) & 0xF];
            hex[2 * i + 1] = HEX[out[i] & 0xF];
        }
        return new String(hex);
    }

    public static String decryptDES(String encrypted) throws Exception {
        if (encrypted.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] in = new byte[encrypted.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
        return cipher;
    }
}
