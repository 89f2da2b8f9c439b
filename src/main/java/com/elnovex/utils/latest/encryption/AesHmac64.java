/*
 * Wraps one native AES plus HMAC-SHA1 state that is referred to by a long handle, the variant
 * AesHmac builds when Library.is64bits is true. The handle is created in the constructor and
 * released in finalize, so the native state stays alive until this object is finalized. Each
 * instance method forwards the handle and its arguments unchanged to a static native function. No
 * library is loaded here; the native functions depend on the one loaded by AesHmac's static block.
 */
package com.elnovex.utils.latest.encryption;

public class AesHmac64 {

	private final long handle;

	public AesHmac64() {
		this.handle = newInstance();
	}

	/**
	 * Frees the native object.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			delInstance(this.handle);
		} finally {
			super.finalize();
		}
	}

	/**
	 * Passes the AES key to native code first, then the HMAC key; initHmac sends only the HMAC
	 * key.
	 */
	public void init(byte[] aesKey, byte[] hmacKey) {
		aesInit(this.handle, aesKey);
		hmacSha1Init(this.handle, hmacKey);
	}

	public void encrypt(byte[] data, int offset, int length) {
		aesEncrypt(this.handle, data, offset, length);
	}

	public void decrypt(byte[] data, int offset, int length) {
		aesDecrypt(this.handle, data, offset, length);
	}

	/**
	 * Uses the same native finish as doFinal and returns its int result unchanged.
	 */
	public int getHmacSha1(byte[] out) {
		return hmacSha1doFinal(this.handle, out);
	}

	public void initHmac(byte[] hmacKey) {
		hmacSha1Init(this.handle, hmacKey);
	}

	public int update(byte[] message, int offset, int length) {
		return hmacSha1Update(this.handle, message, offset, length);
	}

	public int getMacSize() {
		return hmacSha1GetMacSize(this.handle);
	}

	public int doFinal(byte buff[]) {
		return hmacSha1doFinal(this.handle, buff);
	}

	/**
	 * The password is turned into bytes with the platform default charset before derivation, so
	 * non-ASCII input depends on that charset.
	 */
	public static void pbkdf2Hmac(String password, byte[] salt, byte[] out) {
		pbkdf2(password.getBytes(), salt, out);
	}

	private static native long newInstance();

	private static native void delInstance(long handle);

	private static native void pbkdf2(byte[] pass, byte[] salt, byte[] out);

	private static native void hmacSha1Init(long handle, byte[] key);

	private static native int hmacSha1doFinal(long handle, byte[] out);

	private static native int hmacSha1Update(long handle, byte[] key,
			int offset, int length);

	private static native int hmacSha1GetMacSize(long handle);

	private static native void aesInit(long handle, byte[] aesKey);

	private static native void aesEncrypt(long handle, byte[] buff, int offset,
			int length);

	private static native void aesDecrypt(long handle, byte[] buff, int offset,
			int length);

}
