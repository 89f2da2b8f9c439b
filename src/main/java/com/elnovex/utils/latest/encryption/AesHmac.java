/*
 * Offers AES encryption and HMAC-SHA1 through one class that forwards every call to either a
 * 32-bit or a 64-bit native wrapper; the two wrappers differ only in handle width. The static
 * block loads the native library when the class is first initialised, using a path recorded by
 * Library.install if one was set. The constructor builds only one delegate, chosen by
 * Library.is64bits. Each method checks is64bits again to pick that delegate, so the flag must stay
 * the same for as long as an instance is in use.
 */
package com.elnovex.utils.latest.encryption;

import com.elnovex.utils.latest.Library;

public class AesHmac {

	static {
		Library.load("AesHmac");
	}

	private final AesHmac64 aes64;
	private final AesHmac32 aes32;

	public AesHmac() {
		if (Library.is64bits()) {
			this.aes64 = new AesHmac64();
			this.aes32 = null;
		} else {
			this.aes32 = new AesHmac32();
			this.aes64 = null;
		}
	}

	/**
	 * Sets both the AES key and the HMAC key; initHmac below replaces only the HMAC key.
	 */
	public void init(byte[] aesKey, byte[] hmacKey) {
		if (Library.is64bits()) {
			this.aes64.init(aesKey, hmacKey);
		} else {
			this.aes32.init(aesKey, hmacKey);
		}
	}

	public void encrypt(byte[] data, int offset, int length) {
		if (Library.is64bits()) {
			this.aes64.encrypt(data, offset, length);
		} else {
			this.aes32.encrypt(data, offset, length);
		}
	}

	public void decrypt(byte[] data, int offset, int length) {
		if (Library.is64bits()) {
			this.aes64.decrypt(data, offset, length);
		} else {
			this.aes32.decrypt(data, offset, length);
		}
	}

	/**
	 * This method and doFinal reach the same native finish call, so either one completes the MAC
	 * into the given buffer.
	 */
	public int getHmacSha1(byte[] out) {
		return Library.is64bits() ? this.aes64.getHmacSha1(out) : this.aes32
				.getHmacSha1(out);
	}

	public void initHmac(byte[] hmacKey) {
		if (Library.is64bits()) {
			this.aes64.initHmac(hmacKey);
		} else {
			this.aes32.initHmac(hmacKey);
		}
	}

	public int update(byte[] message, int offset, int length) {
		return Library.is64bits() ? this.aes64.update(message, offset, length)
				: this.aes32.update(message, offset, length);
	}

	public int getMacSize() {
		return Library.is64bits() ? this.aes64.getMacSize()
				: this.aes32.getMacSize();
	}

	public int doFinal(byte buff[]) {
		return Library.is64bits() ? this.aes64.doFinal(buff) : this.aes32
				.doFinal(buff);
	}

	public static void pbkdf2Hmac(String password, byte[] salt, byte[] out) {
		if (Library.is64bits()) {
			AesHmac64.pbkdf2Hmac(password, salt, out);
		} else {
			AesHmac32.pbkdf2Hmac(password, salt, out);
		}
	}

}
