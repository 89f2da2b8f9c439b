/*
 * libAesHmac: the WinZip AES scheme that AESInputStream/AESOutputStream use through AesHmac:
 * PBKDF2-HMAC-SHA1 (1000 rounds) for the keys, AES (128/192/256 by key length) in CTR mode with
 * a little-endian counter from 1, and HMAC-SHA1 over the encrypted bytes.
 */
#include "native.h"

#include <stdlib.h>
#include <string.h>

/* ---------------------------------------------------------------- SHA-1 */

typedef struct {
	uint32_t h[5];
	uint64_t length;
	unsigned char block[64];
	int used;
} sha1_t;

#define ROL(x, n) (((x) << (n)) | ((x) >> (32 - (n))))

static void sha1_block(sha1_t *c, const unsigned char *b) {
	uint32_t w[80], a = c->h[0], bb = c->h[1], cc = c->h[2], d = c->h[3], e = c->h[4];
	for (int i = 0; i < 16; i++) {
		w[i] = (uint32_t) b[i * 4] << 24 | (uint32_t) b[i * 4 + 1] << 16 | (uint32_t) b[i * 4 + 2] << 8 | b[i * 4 + 3];
	}
	for (int i = 16; i < 80; i++) {
		w[i] = ROL(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
	}
	for (int i = 0; i < 80; i++) {
		uint32_t f, k;
		if (i < 20) {
			f = (bb & cc) | (~bb & d);
			k = 0x5A827999;
		} else if (i < 40) {
			f = bb ^ cc ^ d;
			k = 0x6ED9EBA1;
		} else if (i < 60) {
			f = (bb & cc) | (bb & d) | (cc & d);
			k = 0x8F1BBCDC;
		} else {
			f = bb ^ cc ^ d;
			k = 0xCA62C1D6;
		}
		uint32_t t = ROL(a, 5) + f + e + k + w[i];
		e = d;
		d = cc;
		cc = ROL(bb, 30);
		bb = a;
		a = t;
	}
	c->h[0] += a;
	c->h[1] += bb;
	c->h[2] += cc;
	c->h[3] += d;
	c->h[4] += e;
}

static void sha1_init(sha1_t *c) {
	static const uint32_t h0[5] = { 0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0 };
	memcpy(c->h, h0, sizeof(h0));
	c->length = 0;
	c->used = 0;
}

static void sha1_update(sha1_t *c, const unsigned char *data, size_t n) {
	c->length += n;
	while (n > 0) {
		size_t take = 64 - c->used < n ? 64 - c->used : n;
		memcpy(c->block + c->used, data, take);
		c->used += (int) take;
		data += take;
		n -= take;
		if (c->used == 64) {
			sha1_block(c, c->block);
			c->used = 0;
		}
	}
}

static void sha1_final(sha1_t *c, unsigned char out[20]) {
	uint64_t bits = c->length * 8;
	unsigned char pad = 0x80, zero = 0, len[8];
	sha1_update(c, &pad, 1);
	while (c->used != 56) {
		sha1_update(c, &zero, 1);
	}
	for (int i = 0; i < 8; i++) {
		len[i] = (unsigned char) (bits >> (56 - 8 * i));
	}
	sha1_update(c, len, 8);
	for (int i = 0; i < 20; i++) {
		out[i] = (unsigned char) (c->h[i / 4] >> (24 - 8 * (i % 4)));
	}
}

/* ---------------------------------------------------------------- HMAC-SHA1 */

typedef struct {
	sha1_t inner;
	unsigned char ipad[64];
	unsigned char opad[64];
} hmac_t;

static void hmac_init(hmac_t *m, const unsigned char *key, size_t n) {
	unsigned char k[64] = { 0 };
	if (n > 64) {
		sha1_t c;
		sha1_init(&c);
		sha1_update(&c, key, n);
		sha1_final(&c, k);
	} else if (n > 0) {
		memcpy(k, key, n);
	}
	for (int i = 0; i < 64; i++) {
		m->ipad[i] = k[i] ^ 0x36;
		m->opad[i] = k[i] ^ 0x5c;
	}
	sha1_init(&m->inner);
	sha1_update(&m->inner, m->ipad, 64);
}

static void hmac_final(hmac_t *m, unsigned char out[20]) {
	unsigned char inner[20];
	sha1_t outer;
	sha1_final(&m->inner, inner);
	sha1_init(&outer);
	sha1_update(&outer, m->opad, 64);
	sha1_update(&outer, inner, 20);
	sha1_final(&outer, out);
	/* ready for the next message under the same key */
	sha1_init(&m->inner);
	sha1_update(&m->inner, m->ipad, 64);
}

/* ---------------------------------------------------------------- AES (encryption only: CTR) */

static unsigned char sbox[256];

static unsigned char xtime(unsigned char x) {
	return (unsigned char) ((x << 1) ^ ((x & 0x80) ? 0x1b : 0));
}

static void make_sbox(void) {
	if (sbox[0] == 0x63) {
		return;
	}
	unsigned char p = 1, q = 1;
	do {
		/* p runs over the field by multiplying by 3, q by dividing by 3 */
		p = p ^ xtime(p);
		q ^= q << 1;
		q ^= q << 2;
		q ^= q << 4;
		if (q & 0x80) {
			q ^= 0x09;
		}
		unsigned char x = q ^ (unsigned char) ((q << 1) | (q >> 7)) ^ (unsigned char) ((q << 2) | (q >> 6))
				^ (unsigned char) ((q << 3) | (q >> 5)) ^ (unsigned char) ((q << 4) | (q >> 4));
		sbox[p] = x ^ 0x63;
	} while (p != 1);
	sbox[0] = 0x63;
}

typedef struct {
	unsigned char rk[240];
	int rounds;
	unsigned char counter[16];
	unsigned char stream[16];
	int streamUsed;
	hmac_t mac;
	int keyed;
} aes_t;

static void aes_key(aes_t *a, const unsigned char *key, int n) {
	make_sbox();
	int nk = n / 4, words = 4 * (nk + 7);
	unsigned char rcon = 1;
	a->rounds = nk + 6;
	memcpy(a->rk, key, n);
	for (int i = nk; i < words; i++) {
		unsigned char t[4];
		memcpy(t, a->rk + (i - 1) * 4, 4);
		if (i % nk == 0) {
			unsigned char u = t[0];
			t[0] = sbox[t[1]] ^ rcon;
			t[1] = sbox[t[2]];
			t[2] = sbox[t[3]];
			t[3] = sbox[u];
			rcon = xtime(rcon);
		} else if (nk > 6 && i % nk == 4) {
			for (int j = 0; j < 4; j++) {
				t[j] = sbox[t[j]];
			}
		}
		for (int j = 0; j < 4; j++) {
			a->rk[i * 4 + j] = a->rk[(i - nk) * 4 + j] ^ t[j];
		}
	}
}

static void aes_encrypt_block(const aes_t *a, const unsigned char in[16], unsigned char out[16]) {
	unsigned char s[16];
	for (int i = 0; i < 16; i++) {
		s[i] = in[i] ^ a->rk[i];
	}
	for (int r = 1; r <= a->rounds; r++) {
		unsigned char t[16];
		/* SubBytes and ShiftRows */
		for (int c = 0; c < 4; c++) {
			for (int row = 0; row < 4; row++) {
				t[c * 4 + row] = sbox[s[((c + row) % 4) * 4 + row]];
			}
		}
		/* MixColumns, except in the last round */
		if (r != a->rounds) {
			for (int c = 0; c < 4; c++) {
				unsigned char *v = t + c * 4, x = v[0] ^ v[1] ^ v[2] ^ v[3], v0 = v[0];
				v[0] ^= x ^ xtime(v[0] ^ v[1]);
				v[1] ^= x ^ xtime(v[1] ^ v[2]);
				v[2] ^= x ^ xtime(v[2] ^ v[3]);
				v[3] ^= x ^ xtime(v[3] ^ v0);
			}
		}
		for (int i = 0; i < 16; i++) {
			s[i] = t[i] ^ a->rk[r * 16 + i];
		}
	}
	memcpy(out, s, 16);
}

/* XORs the key stream into the bytes; the counter block is little-endian and starts at 1. */
static void aes_ctr(aes_t *a, unsigned char *data, size_t n) {
	for (size_t i = 0; i < n; i++) {
		if (a->streamUsed == 16) {
			for (int j = 0; j < 16 && ++a->counter[j] == 0; j++) {
			}
			aes_encrypt_block(a, a->counter, a->stream);
			a->streamUsed = 0;
		}
		data[i] ^= a->stream[a->streamUsed++];
	}
}

/* ---------------------------------------------------------------- JNI implementations */

static aes_t *aes_of(jlong h) {
	return nh_get(h, KIND_AES);
}

jlong AesHmac_newInstance(JNIEnv *env) {
	(void) env;
	aes_t *a = calloc(1, sizeof(aes_t));
	hmac_init(&a->mac, NULL, 0);
	return nh_put(a, KIND_AES);
}

void AesHmac_delInstance(JNIEnv *env, jlong h) {
	(void) env;
	free(nh_take(h, KIND_AES));
}

void AesHmac_aesInit(JNIEnv *env, jlong h, jbyteArray key) {
	aes_t *a = aes_of(h);
	jsize n = key ? (*env)->GetArrayLength(env, key) : 0;
	if (a == NULL) {
		return;
	}
	if (n != 16 && n != 24 && n != 32) {
		jclass iae = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
		(*env)->ThrowNew(env, iae, "AES key must be 16, 24 or 32 bytes");
		return;
	}
	unsigned char k[32];
	(*env)->GetByteArrayRegion(env, key, 0, n, (jbyte *) k);
	aes_key(a, k, n);
	memset(a->counter, 0, 16);
	a->streamUsed = 16;
	a->keyed = 1;
}

static void crypt(JNIEnv *env, jlong h, jbyteArray buffer, jint offset, jint length, int encrypt) {
	aes_t *a = aes_of(h);
	if (a == NULL || buffer == NULL || length <= 0) {
		return;
	}
	if (!a->keyed) {
		jclass ise = (*env)->FindClass(env, "java/lang/IllegalStateException");
		(*env)->ThrowNew(env, ise, "AES key not set");
		return;
	}
	jsize size = (*env)->GetArrayLength(env, buffer);
	if (offset < 0 || offset > size || length > size - offset) {
		jclass ioobe = (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException");
		(*env)->ThrowNew(env, ioobe, "offset or length out of the array");
		return;
	}
	unsigned char *data = malloc(length);
	(*env)->GetByteArrayRegion(env, buffer, offset, length, (jbyte *) data);
	if (!encrypt) {
		sha1_update(&a->mac.inner, data, length);
	}
	aes_ctr(a, data, length);
	if (encrypt) {
		sha1_update(&a->mac.inner, data, length);
	}
	(*env)->SetByteArrayRegion(env, buffer, offset, length, (const jbyte *) data);
	free(data);
}

void AesHmac_aesEncrypt(JNIEnv *env, jlong h, jbyteArray buffer, jint offset, jint length) {
	crypt(env, h, buffer, offset, length, 1);
}

void AesHmac_aesDecrypt(JNIEnv *env, jlong h, jbyteArray buffer, jint offset, jint length) {
	crypt(env, h, buffer, offset, length, 0);
}

void AesHmac_hmacSha1Init(JNIEnv *env, jlong h, jbyteArray key) {
	aes_t *a = aes_of(h);
	if (a == NULL) {
		return;
	}
	jsize n = key ? (*env)->GetArrayLength(env, key) : 0;
	unsigned char *k = malloc(n ? n : 1);
	if (n) {
		(*env)->GetByteArrayRegion(env, key, 0, n, (jbyte *) k);
	}
	hmac_init(&a->mac, k, n);
	free(k);
}

jint AesHmac_hmacSha1Update(JNIEnv *env, jlong h, jbyteArray message, jint offset, jint length) {
	aes_t *a = aes_of(h);
	if (a == NULL || message == NULL || length <= 0) {
		return 0;
	}
	jsize size = (*env)->GetArrayLength(env, message);
	if (offset < 0 || offset > size || length > size - offset) {
		return 0;
	}
	unsigned char *data = malloc(length);
	(*env)->GetByteArrayRegion(env, message, offset, length, (jbyte *) data);
	sha1_update(&a->mac.inner, data, length);
	free(data);
	return length;
}

jint AesHmac_hmacSha1GetMacSize(JNIEnv *env, jlong h) {
	(void) env;
	(void) h;
	return 20;
}

/* Writes as much of the 20-byte MAC as the array holds; returns the bytes written. */
jint AesHmac_hmacSha1doFinal(JNIEnv *env, jlong h, jbyteArray out) {
	aes_t *a = aes_of(h);
	if (a == NULL || out == NULL) {
		return 0;
	}
	unsigned char mac[20];
	hmac_final(&a->mac, mac);
	jsize n = (*env)->GetArrayLength(env, out);
	if (n > 20) {
		n = 20;
	}
	(*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) mac);
	return n;
}

/* PBKDF2 with HMAC-SHA1 and 1000 rounds, filling the whole output array. */
void AesHmac_pbkdf2(JNIEnv *env, jbyteArray pass, jbyteArray salt, jbyteArray out) {
	if (pass == NULL || salt == NULL || out == NULL) {
		return;
	}
	jsize np = (*env)->GetArrayLength(env, pass), ns = (*env)->GetArrayLength(env, salt);
	jsize nout = (*env)->GetArrayLength(env, out);
	unsigned char *p = malloc(np ? np : 1), *s = malloc(ns + 4), *result = malloc(nout ? nout : 1);
	(*env)->GetByteArrayRegion(env, pass, 0, np, (jbyte *) p);
	(*env)->GetByteArrayRegion(env, salt, 0, ns, (jbyte *) s);
	hmac_t base, m;
	hmac_init(&base, p, np);
	for (uint32_t block = 1, done = 0; done < (uint32_t) nout; block++) {
		unsigned char u[20], t[20];
		s[ns] = (unsigned char) (block >> 24);
		s[ns + 1] = (unsigned char) (block >> 16);
		s[ns + 2] = (unsigned char) (block >> 8);
		s[ns + 3] = (unsigned char) block;
		m = base;
		sha1_update(&m.inner, s, ns + 4);
		hmac_final(&m, u);
		memcpy(t, u, 20);
		for (int i = 1; i < 1000; i++) {
			m = base;
			sha1_update(&m.inner, u, 20);
			hmac_final(&m, u);
			for (int j = 0; j < 20; j++) {
				t[j] ^= u[j];
			}
		}
		uint32_t take = nout - done < 20 ? nout - done : 20;
		memcpy(result + done, t, take);
		done += take;
	}
	(*env)->SetByteArrayRegion(env, out, 0, nout, (const jbyte *) result);
	free(p);
	free(s);
	free(result);
}
