/*
 * Exercises AesHmac the way encrypted zip entries use it. pbkdf2Hmac fills 66 bytes from the
 * password and salt: the first 32 key AES and the next 32 key the MAC. Data is encrypted or
 * decrypted in place, and doFinal then writes the MAC. The first test round-trips the data on both
 * library bindings and checks a wrong password. The second recomputes the keys, the MAC and one
 * keystream byte with the JCE to pin the format to WinZip AES-256.
 */
package com.elnovex.utils.latest.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.elnovex.utils.latest.Library;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * AES with HMAC as the encrypted zip entries use it: keys from the password, the data encrypted
 * in pieces and decrypted back, and a wrong password refused by its MAC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AesHmacTest {
    private static final byte[] SALT = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] PLAIN = "handwriting notes, encrypted in place".getBytes(StandardCharsets.UTF_8);

    @After
    public void restore() {
        // The binding choice is static, so the loop below would otherwise leave it on 32-bit.
        Library.setLibraryArmType(false);
    }

    private static AesHmac keyed(String password) {
        // 66 bytes: 32 for the AES key, 32 for the HMAC key and 2 more that these tests do not
        // use.
        byte[] derived = new byte[66];
        AesHmac.pbkdf2Hmac(password, SALT, derived);
        AesHmac aes = new AesHmac();
        aes.init(Arrays.copyOf(derived, 32), Arrays.copyOfRange(derived, 32, 64));
        return aes;
    }

    @Test
    public void encryptedDataDecryptsBackAndAWrongPasswordIsRefused() {
        for (boolean arm32 : new boolean[] { true, false }) {
            Library.setLibraryArmType(arm32);
            byte[] data = PLAIN.clone();
            AesHmac writer = keyed("secret");
            writer.encrypt(data, 0, 5);
            // Encrypting in two calls (5 bytes, then the rest) must continue the same stream,
            // since the decrypt below does the whole buffer in one call.
            writer.encrypt(data, 5, data.length - 5);
            byte[] mac = new byte[10];
            // doFinal returns the number of MAC bytes written, here the 10 that the buffer holds.
            assertEquals(10, writer.doFinal(mac));
            assertFalse(Arrays.equals(PLAIN, data));

            byte[] copy = data.clone();
            AesHmac reader = keyed("secret");
            // The MAC covers the encrypted bytes, so with the same key decryption ends with the
            // same MAC as encryption.
            reader.decrypt(copy, 0, copy.length);
            byte[] check = new byte[10];
            reader.doFinal(check);
            assertArrayEquals(PLAIN, copy);
            assertArrayEquals(mac, check);

            // Changing the case of one letter gives different keys, so neither the data nor the
            // MAC match.
            AesHmac wrong = keyed("Secret");
            copy = data.clone();
            wrong.decrypt(copy, 0, copy.length);
            wrong.doFinal(check);
            assertFalse(Arrays.equals(PLAIN, copy));
            assertFalse("the MAC refuses the wrong key", Arrays.equals(mac, check));
        }
    }

    @Test
    public void keysAndMacAreTheWinZipAesOnes() throws Exception {
        byte[] derived = new byte[66];
        AesHmac.pbkdf2Hmac("secret", SALT, derived);
        javax.crypto.SecretKeyFactory pbkdf2 = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // PBKDF2 with HMAC-SHA1, 1000 iterations and 66 * 8 = 528 bits must match pbkdf2Hmac byte
        // for byte.
        assertArrayEquals(pbkdf2.generateSecret(new javax.crypto.spec.PBEKeySpec("secret".toCharArray(), SALT, 1000, 66 * 8))
                .getEncoded(), derived);

        byte[] data = PLAIN.clone();
        AesHmac aes = keyed("secret");
        aes.encrypt(data, 0, data.length);
        byte[] mac = new byte[20];
        // A 20-byte buffer takes the full HMAC-SHA1 output, where the first test keeps 10.
        aes.doFinal(mac);
        javax.crypto.Mac hmac = javax.crypto.Mac.getInstance("HmacSHA1");
        hmac.init(new javax.crypto.spec.SecretKeySpec(Arrays.copyOfRange(derived, 32, 64), "HmacSHA1"));
        assertArrayEquals("HMAC-SHA1 over the encrypted bytes", hmac.doFinal(data), mac);

        // AES-256 in CTR mode, the little-endian counter starting at 1
        javax.crypto.Cipher ecb = javax.crypto.Cipher.getInstance("AES/ECB/NoPadding");
        ecb.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(Arrays.copyOf(derived, 32), "AES"));
        byte[] counter = new byte[16];
        // PLAIN[16] is the first byte of the second 16-byte block, which uses counter value 2; in
        // little-endian that is counter[0] = 2 with the rest zero, and its ECB encryption is the
        // keystream for that block.
        counter[0] = 2;
        byte[] stream = ecb.doFinal(counter);
        assertEquals((byte) (PLAIN[16] ^ stream[0]), data[16]);
    }
}
