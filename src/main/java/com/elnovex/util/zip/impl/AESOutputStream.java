/*
 * Encrypts one zip entry with keys derived from a password and a random salt. The order is: call
 * setPassword, call init with the entry before any data, then writeHeader, then the array writes,
 * then writeFooter. init creates the salt, keys and verification value that the other steps use.
 * Each write passes the buffer range through mEncoder.encrypt and then to the underlying stream.
 */
package com.elnovex.util.zip.impl;

import com.elnovex.utils.latest.encryption.AesHmac;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class AESOutputStream extends Encoding {
        
	public AESOutputStream(OutputStream out) {
		super(out);
	}
	
	/**
	 * Closes this output stream.
	 *
	 * @throws IOException if an I/O error occurs
	 */
	public void close() throws IOException {
		super.close();
	}

	/**
	 * @throws IOException
	 *             if closed or an IO error occurs.
	 */
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}

	public void write(byte[] buf, int offset, int byteCount) throws IOException {
		// Note: avoid using byteCount in any internal arithmetic as it may be
		// close to Integer.MAX_VALUE.
		if (offset > buf.length || offset < 0) {
			throw new ArrayIndexOutOfBoundsException("Offset out of bounds: " + offset);
		}
		if (byteCount < 0 || byteCount > buf.length - offset) {
			throw new ArrayIndexOutOfBoundsException("Length out of bounds: " + byteCount);
		}

		mEncoder.encrypt(buf, offset, byteCount);
		
		out.write(buf, offset, byteCount);
	}

	/**
	 * @throws IOException
	 *             always.
	 */
	public void write(int oneByte) throws IOException {
		// Single-byte writes are refused, so all data must go through the array overloads.
		throw new IOException("it doesn't support");
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public void init(Object entry) throws IOException {
		// Without a password no key can be derived, so init fails before it touches the entry.
		if (mPassword == null) {
			throw new IllegalArgumentException(mPassword == null ? "password == null" : "salt == null");
		}

		// A new 16-byte salt (KEY_SIZE_BYTE / 2) is drawn on each init, so the same password gives
		// different keys for each entry.
		RANDOM.nextBytes(mSalt); // 随机生成盐值
		final byte[] PBKDF2 = new byte[KEY_PKDF_SIZE];
		AesHmac.pbkdf2Hmac(mPassword, mSalt, PBKDF2);
        mAesKey = Arrays.copyOf(PBKDF2, KEY_SIZE_BYTE);
        mMacKey = Arrays.copyOf(PBKDF2,  KEY_SIZE_BYTE);
        // KEY_PKDF_SIZE is 32 * 2 + 2 = 66, so the verification value is bytes 64 and 65 of the
        // derived output, the same bytes AESInputStream compares.
        mVerification = Arrays.copyOfRange(PBKDF2, KEY_SIZE_BYTE * 2, KEY_PKDF_SIZE);
		
		mEncoder.init(mAesKey, mMacKey);
		
		// entry must be a ZipEntryImpl or the cast throws ClassCastException. It is updated in
		// place with CRC 0, the lowest flag bit set and a fixed extra field.
		final ZipEntryImpl zipEntry = (ZipEntryImpl) entry;
        zipEntry.setCrc(0); // 关闭crc校验
        zipEntry.setFlags(zipEntry.getFlags() | 1); // 标记为加密
        zipEntry.setExtra(new byte[] { 0x01, (byte) 0x99, 0x07, 0x00, 0x02, 0x00, 0x41, 0x45, 0x03, 0x00, 0x00 });
	}

	public void writeHeader() throws IOException {
		// Writes the 16 salt bytes followed by the 2 verification bytes, which form the 18-byte
		// prefix AESInputStream skips to reach the data.
		out.write(mSalt);
		out.write(mVerification);
	}

	public int writeFooter() throws IOException {
		mEncoder.doFinal(mHmacResult);
		// Only the first AUTHEN_CODE_SIZE (10) of the 20 HMAC bytes are written, matching the 10
		// bytes AESInputStream reads as its authentication code.
		out.write(mHmacResult, 0, AUTHEN_CODE_SIZE);
		return 0; 
	}
	
	/**
	 * entry所对应的密码
	 */
	private String mPassword;
	
	/**
	 * 存放随机生成的盐值
	 */
    private final byte[] mSalt = new byte[KEY_SIZE_BYTE / 2];

	private byte[] mVerification = new byte[2];
	
    /**
     * hmac计算结果存放
     */
    private final byte[] mHmacResult = new byte[HMAC_SIZE];
    
    /**
     * 加解密工具
     */
    private final AesHmac mEncoder = new AesHmac();
    
    /**
     * AES加解密用密钥
     */
    private byte[] mAesKey = new byte[KEY_SIZE_BYTE];
    /**
     * hmac计算用密钥
     */
    private byte[] mMacKey = new byte[KEY_SIZE_BYTE];
    
    /**
     * Static, so every instance shares one SecureRandom for salts.
     */
    private static final  Random RANDOM = new SecureRandom();

	/**
	 * 256 bits give 32 key bytes, and the derivation output is two such keys plus 2 verification
	 * bytes, 66 in all.
	 */
	static final int    KEY_SIZE_BIT  = 256; 
	static final int    KEY_SIZE_BYTE = KEY_SIZE_BIT/8;
	static final int       KEY_PKDF_SIZE = KEY_SIZE_BYTE * 2 + 2;
	static final int   HMAC_SIZE     = 20;
    static final int   AUTHEN_CODE_SIZE = 10;
    
    private static final int        AES_FALG      = 0x99;
    private static final int        AES_SIZE      = 7;
    private static final int        AES_VEND0     = 'A';
    private static final int        AES_VEND1     = 'E';

	@Override
	String getPassword() {
		return mPassword;
	}
}
