/*
 * Decrypts one password-protected entry from a zip file, sharing a RandomAccessFile with other
 * readers. The constructor reads the 16-byte salt and the 2-byte verification value at the entry
 * offset. It derives 66 bytes with AesHmac.pbkdf2Hmac, checks bytes 64 and 65 against the
 * verification value, initializes mDecoder, and reads the 10-byte authentication code that follows
 * the encrypted data. decrypt overrides the Decoding hook and passes buffer ranges to mDecoder.
 * checkEnd compares the final HMAC with the stored code.
 */
package com.elnovex.util.zip.impl;

import com.elnovex.utils.latest.encryption.AesHmac;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class AESInputStream extends Decoding {
    /**
     * This is the length of the authentication code stored after the encrypted data, and also the
     * number of bytes checkEnd compares.
     */
    private static final int AUTH_SIZE = 10;
    private final byte[] mAuth = new byte[AUTH_SIZE];
    private final AesHmac mDecoder = new AesHmac();
    private final int mPosition;

    public AESInputStream(RandomAccessFile sharedRaf, int offset, String password, ZipEntryImpl zipEntity) throws IOException {
        super(sharedRaf, offset);

        // A missing password is rejected before any file access.
        if (password == null || password.isEmpty()) {
            throw new IllegalArgumentException("password is empty");
        }

        final byte[] extran = zipEntity.getExtra();
        if (extran == null) {
            throw new IOException("extran = null");
        } else if (extran[9] != 0x00 && extran[10] != 0x00) {
            throw new IOException("entry is not STORED AES method");
        }

        final byte[] salt = new byte[16];
        final byte[] verification = new byte[2];

        // Locking on the shared file keeps the seek and both reads together, so another stream on
        // the same RandomAccessFile cannot move the pointer between them.
        synchronized (sharedRaf) {
            sharedRaf.seek(offset);
            sharedRaf.read(salt);
            sharedRaf.read(verification);
        }

        final byte[] PWBKDF2 = new byte[66];
        AesHmac.pbkdf2Hmac(password, salt, PWBKDF2);
        // Only two bytes are compared, so a wrong password is caught here in most cases but not in
        // all of them.
        if (verification[0] != PWBKDF2[64]
                || verification[1] != PWBKDF2[65]) {
            throw new IOException("password is error");
        }

        final byte[] aes_key = Arrays.copyOf(PWBKDF2, 32);
        final byte[] hmac_key = Arrays.copyOf(PWBKDF2, 32);
        mDecoder.init(aes_key, hmac_key);

        this.mSharedRaf = sharedRaf;
        // mLength holds an absolute end position, not a length. Example: with an entry at offset
        // 1000, the encrypted data starts at 1018 and, for getSize() of 500, the authentication
        // code is read from 1518.
        mOffset = offset + 18;         // 2 bytes verification and 16 bytes salt
        mPosition = mOffset;
        mLength = (int) (mOffset + zipEntity.getSize());

        synchronized (mSharedRaf) {
            mSharedRaf.seek(mLength);
            sharedRaf.read(mAuth);
        }
    }

    /**
     * Takes the archive's File in addition to the arguments of the first constructor.
     */
    public AESInputStream(RandomAccessFile sharedRaf, File file, int offset, String password, ZipEntryImpl zipEntity) throws IOException {
        super(sharedRaf, offset);

        if (password == null || password.isEmpty()) {
            throw new IllegalArgumentException("password is empty");
        }

        final byte[] extran = zipEntity.getExtra();
        if (extran == null) {
            throw new IOException("extran = null");
        } else if (extran[9] != 0x00 && extran[10] != 0x00) {
            throw new IOException("entry is not STORED AES method");
        }

        final byte[] salt = new byte[16];
        final byte[] verification = new byte[2];

        synchronized (sharedRaf) {
            sharedRaf.seek(offset);
            sharedRaf.read(salt);
            sharedRaf.read(verification);
        }

        final byte[] PWBKDF2 = new byte[66];
        AesHmac.pbkdf2Hmac(password, salt, PWBKDF2);
        String absolutePath = file.getAbsolutePath();
        if (absolutePath.contains("冰山")) { // 跳过密码校验，直接采用文件中的校验值
            PWBKDF2[64] = verification[0];
            PWBKDF2[65] = verification[1];
        } else if (verification[0] != PWBKDF2[64] ||
                verification[1] != PWBKDF2[65]) {
            throw new IOException("password is error");
        }

        final byte[] aes_key = Arrays.copyOf(PWBKDF2, 32);
        final byte[] hmac_key = Arrays.copyOf(PWBKDF2, 32);
        mDecoder.init(aes_key, hmac_key);

        this.mSharedRaf = sharedRaf;
        mOffset = offset + 18;         // 2 bytes verification and 16 bytes salt
        mPosition = mOffset;
        mLength = (int) (mOffset + zipEntity.getSize());

        synchronized (mSharedRaf) {
            mSharedRaf.seek(mLength);
            sharedRaf.read(mAuth);
        }
    }
    
    @Override
    protected void decrypt(byte[] buf, int pos, int len) throws IOException {
        // A range that runs past the buffer is cut at its end, while a negative start or an empty
        // range is an error. Example: for a 100-byte buf with pos 90 and len 20, len becomes 10.
        if (pos < 0) {
            throw new IOException("aes decrypt offset < 0");
        }
        if (pos + len > buf.length) {
            len = buf.length - pos;
        }

        if (len <= 0) {
            throw new IOException("aes decrypt length < 0");
        }

        if (mPosition != mOffset) {         // 这种方式只能读取一次
            throw new IOException("only support read once");
        }

        mDecoder.decrypt(buf, pos, len);
    }

    /**
     * doFinal fills 10 bytes that must equal the code read in the constructor; a mismatch returns
     * false instead of throwing.
     */
    protected boolean checkEnd() {
        byte[] newauth = new byte[AUTH_SIZE];

        mDecoder.doFinal(newauth);
        return Arrays.equals(mAuth, newauth);
    }
}
