/*
 * libHand5 / libHand8: the handwriting binary XML form, written by H5/H8XmlSerializer and read
 * back by H5/H8XmlParser. Built once per form with -DHAND=5 or -DHAND=8.
 *
 * Layout (little-endian): a first byte naming the form (0 for H5, 1 for H8) and a version byte,
 * then one record per event:
 *   1 start document | 2 end document | 3 start tag, int32 name | 4 end tag, int32 name |
 *   5 attribute, int32 name, byte type, value.
 * Value types: 1 int32, 2 int64, 3 float32, 4 float64, 5 strokes (int32 n, n x {x, y, pressure
 * float32, time int64}), 6..12 arrays of byte, char (u16), short, int, long, float, double
 * (int32 length, elements), 13 path (int32 verbs, verb bytes, int32 points, x y float32 each).
 * Parser events are the record codes, 6 at the end of the data and 9 for data of another form.
 */
#include "native.h"

#include <stdlib.h>
#include <string.h>

#ifndef HAND
#define HAND 8
#endif

#if HAND == 5
#define FORM 0
#define P(name) H5XmlParser_##name
#define S(name) H5XmlSerializer_##name
#else
#define FORM 1
#define P(name) H8XmlParser_##name
#define S(name) H8XmlSerializer_##name
#endif

#define VERSION 1
#define PATH_NAME 640

enum { EV_START_DOCUMENT = 1, EV_END_DOCUMENT = 2, EV_START_TAG = 3, EV_END_TAG = 4, EV_ATTRIBUTE = 5,
	EV_END_DATA = 6, EV_BAD_VERSION = 9 };
enum { T_INT = 1, T_LONG, T_FLOAT, T_DOUBLE, T_STROKES, T_BYTES, T_CHARS, T_SHORTS, T_INTS, T_LONGS,
	T_FLOATS, T_DOUBLES, T_PATH };

/* ---------------------------------------------------------------- serializer */

typedef struct {
	unsigned char *data;
	size_t length;
	size_t capacity;
	jchar *text;
	size_t textLength;
} serializer_t;

static void put(serializer_t *s, const void *bytes, size_t n) {
	if (s->length + n > s->capacity) {
		size_t cap = s->capacity ? s->capacity : 256;
		while (cap < s->length + n) {
			cap *= 2;
		}
		s->data = realloc(s->data, cap);
		s->capacity = cap;
	}
	if (n) {
		memcpy(s->data + s->length, bytes, n);
	}
	s->length += n;
}

static void put_u8(serializer_t *s, unsigned v) {
	unsigned char b = (unsigned char) v;
	put(s, &b, 1);
}

static void put_le(serializer_t *s, uint64_t v, int size) {
	unsigned char b[8];
	for (int i = 0; i < size; i++) {
		b[i] = (unsigned char) (v >> (8 * i));
	}
	put(s, b, size);
}

static void put_i32(serializer_t *s, int32_t v) {
	put_le(s, (uint32_t) v, 4);
}

static void put_f32(serializer_t *s, float v) {
	uint32_t u;
	memcpy(&u, &v, 4);
	put_le(s, u, 4);
}

static void put_f64(serializer_t *s, double v) {
	uint64_t u;
	memcpy(&u, &v, 8);
	put_le(s, u, 8);
}

static serializer_t *serializer_of(jlong h) {
	return nh_get(h, KIND_SERIALIZER);
}

static void attribute_head(serializer_t *s, jint name, int type) {
	put_u8(s, EV_ATTRIBUTE);
	put_i32(s, name);
	put_u8(s, type);
}

jlong S(native_newSerializer)(JNIEnv *env) {
	(void) env;
	return nh_put(calloc(1, sizeof(serializer_t)), KIND_SERIALIZER);
}

void S(native_delSerializer)(JNIEnv *env, jlong h) {
	(void) env;
	serializer_t *s = nh_take(h, KIND_SERIALIZER);
	if (s != NULL) {
		free(s->data);
		free(s->text);
		free(s);
	}
}

void S(native_reset)(JNIEnv *env, jlong h) {
	(void) env;
	serializer_t *s = serializer_of(h);
	if (s != NULL) {
		s->length = 0;
		s->textLength = 0;
	}
}

void S(native_startDocument)(JNIEnv *env, jlong h) {
	serializer_t *s = serializer_of(h);
	if (s == NULL) {
		return;
	}
	S(native_reset)(env, h);
	put_u8(s, FORM);
	put_u8(s, VERSION);
	put_u8(s, EV_START_DOCUMENT);
}

void S(native_endDocument)(JNIEnv *env, jlong h) {
	(void) env;
	serializer_t *s = serializer_of(h);
	if (s != NULL) {
		put_u8(s, EV_END_DOCUMENT);
	}
}

void S(native_startTag)(JNIEnv *env, jlong h, jint name) {
	(void) env;
	serializer_t *s = serializer_of(h);
	if (s != NULL) {
		put_u8(s, EV_START_TAG);
		put_i32(s, name);
	}
}

void S(native_endTag)(JNIEnv *env, jlong h, jint name) {
	(void) env;
	serializer_t *s = serializer_of(h);
	if (s != NULL) {
		put_u8(s, EV_END_TAG);
		put_i32(s, name);
	}
}

void S(native_attribute_int)(JNIEnv *env, jlong h, jint name, jint v) {
	(void) env;
	serializer_t *s = serializer_of(h);
	if (s != NULL) {
		attribute_head(s, name, T_INT);
		put_i32(s, v);
	}
}

void S(native_attribute_long)(JNIEnv *env, jlong h, jint name, jlong v) {
	(void) env;
	serializer_t *s = serializer_of(h);
	if (s != NULL) {
		attribute_head(s, name, T_LONG);
		put_le(s, (uint64_t) v, 8);
	}
}

void S(native_attribute_float)(JNIEnv *env, jlong h, jint name, jfloat v) {
	(void) env;
	serializer_t *s = serializer_of(h);
	if (s != NULL) {
		attribute_head(s, name, T_FLOAT);
		put_f32(s, v);
	}
}

void S(native_attribute_double)(JNIEnv *env, jlong h, jint name, jdouble v) {
	(void) env;
	serializer_t *s = serializer_of(h);
	if (s != NULL) {
		attribute_head(s, name, T_DOUBLE);
		put_f64(s, v);
	}
}

void S(native_attribute_Strokes)(JNIEnv *env, jlong h, jint name, jlong strokes) {
	(void) env;
	serializer_t *s = serializer_of(h);
	strokes_t *st = strokes_of(strokes);
	if (s == NULL) {
		return;
	}
	int n = st ? st->count : 0;
	attribute_head(s, name, T_STROKES);
	put_i32(s, n);
	for (int i = 0; i < n; i++) {
		put_f32(s, st->xy[i * 2]);
		put_f32(s, st->xy[i * 2 + 1]);
		put_f32(s, st->pressure[i]);
		put_le(s, (uint64_t) st->time[i], 8);
	}
}

void S(native_attribute_Path)(JNIEnv *env, jlong h, jint name, jlong path) {
	(void) env;
	serializer_t *s = serializer_of(h);
	pathdata_t *p = pathdata_of(path);
	if (s == NULL) {
		return;
	}
	attribute_head(s, name, T_PATH);
	put_i32(s, p ? p->nverbs : 0);
	if (p != NULL) {
		put(s, p->verbs, p->nverbs);
	}
	put_i32(s, p ? p->npoints : 0);
	for (int i = 0; p != NULL && i < p->npoints * 2; i++) {
		put_f32(s, p->xy[i]);
	}
}

/* Arrays: element size and how each element is written. */
#define ARRAY_ATTRIBUTE(suffix, jarr, jelem, getter, release, type, writer) \
	void S(native_attribute_##suffix)(JNIEnv *env, jlong h, jint name, jarr v) { \
		serializer_t *s = serializer_of(h); \
		if (s == NULL) { \
			return; \
		} \
		jsize n = v ? (*env)->GetArrayLength(env, v) : 0; \
		attribute_head(s, name, type); \
		put_i32(s, n); \
		if (n == 0) { \
			return; \
		} \
		jelem *e = (*env)->getter(env, v, NULL); \
		for (jsize i = 0; i < n; i++) { \
			writer; \
		} \
		(*env)->release(env, v, e, JNI_ABORT); \
	}


ARRAY_ATTRIBUTE(byteArray, jbyteArray, jbyte, GetByteArrayElements, ReleaseByteArrayElements, T_BYTES, put_u8(s, (unsigned char) e[i]))
ARRAY_ATTRIBUTE(shortArray, jshortArray, jshort, GetShortArrayElements, ReleaseShortArrayElements, T_SHORTS, put_le(s, (uint16_t) e[i], 2))
ARRAY_ATTRIBUTE(intArray, jintArray, jint, GetIntArrayElements, ReleaseIntArrayElements, T_INTS, put_i32(s, e[i]))
ARRAY_ATTRIBUTE(longArray, jlongArray, jlong, GetLongArrayElements, ReleaseLongArrayElements, T_LONGS, put_le(s, (uint64_t) e[i], 8))
ARRAY_ATTRIBUTE(floatArray, jfloatArray, jfloat, GetFloatArrayElements, ReleaseFloatArrayElements, T_FLOATS, put_f32(s, e[i]))
ARRAY_ATTRIBUTE(doubleArray, jdoubleArray, jdouble, GetDoubleArrayElements, ReleaseDoubleArrayElements, T_DOUBLES, put_f64(s, e[i]))

/* Character arrays are the document's text: they are also kept for getText. */
void S(native_attribute_charArray)(JNIEnv *env, jlong h, jint name, jcharArray v) {
	serializer_t *s = serializer_of(h);
	if (s == NULL) {
		return;
	}
	jsize n = v ? (*env)->GetArrayLength(env, v) : 0;
	attribute_head(s, name, T_CHARS);
	put_i32(s, n);
	if (n == 0) {
		return;
	}
	jchar *e = (*env)->GetCharArrayElements(env, v, NULL);
	for (jsize i = 0; i < n; i++) {
		put_le(s, e[i], 2);
	}
	s->text = realloc(s->text, (s->textLength + n) * sizeof(jchar));
	memcpy(s->text + s->textLength, e, n * sizeof(jchar));
	s->textLength += n;
	(*env)->ReleaseCharArrayElements(env, v, e, JNI_ABORT);
}

/* A dom Value: written by its type code, through its own getters. */
void S(native_attribute_Value)(JNIEnv *env, jlong h, jint name, jobject value) {
	if (value == NULL) {
		return;
	}
	jclass cls = (*env)->GetObjectClass(env, value);
	int type = (*env)->CallIntMethod(env, value, (*env)->GetMethodID(env, cls, "getType", "()I"));
#define GET(method, sig) (*env)->GetMethodID(env, cls, method, sig)
	switch (type) {
		case T_INT:
			S(native_attribute_int)(env, h, name, (*env)->CallIntMethod(env, value, GET("getInt", "()I")));
			break;
		case T_LONG:
			S(native_attribute_long)(env, h, name, (*env)->CallLongMethod(env, value, GET("getLong", "()J")));
			break;
		case T_FLOAT:
			S(native_attribute_float)(env, h, name, (*env)->CallFloatMethod(env, value, GET("getFloat", "()F")));
			break;
		case T_DOUBLE:
			S(native_attribute_double)(env, h, name, (*env)->CallDoubleMethod(env, value, GET("getDouble", "()D")));
			break;
		case T_BYTES:
			S(native_attribute_byteArray)(env, h, name, (*env)->CallObjectMethod(env, value, GET("getByteArray", "()[B")));
			break;
		case T_CHARS:
			S(native_attribute_charArray)(env, h, name, (*env)->CallObjectMethod(env, value, GET("getCharArray", "()[C")));
			break;
		case T_SHORTS:
			S(native_attribute_shortArray)(env, h, name, (*env)->CallObjectMethod(env, value, GET("getShortArray", "()[S")));
			break;
		case T_INTS:
			S(native_attribute_intArray)(env, h, name, (*env)->CallObjectMethod(env, value, GET("getIntArray", "()[I")));
			break;
		case T_LONGS:
			S(native_attribute_longArray)(env, h, name, (*env)->CallObjectMethod(env, value, GET("getLongArray", "()[J")));
			break;
		case T_FLOATS:
			S(native_attribute_floatArray)(env, h, name, (*env)->CallObjectMethod(env, value, GET("getFloatArray", "()[F")));
			break;
		case T_DOUBLES:
			S(native_attribute_doubleArray)(env, h, name, (*env)->CallObjectMethod(env, value, GET("getDoubleArray", "()[D")));
			break;
		default: {
			jclass iae = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
			(*env)->ThrowNew(env, iae, "invalid value");
		}
	}
#undef GET
	(*env)->DeleteLocalRef(env, cls);
}

jbyteArray S(native_getBuffer)(JNIEnv *env, jlong h) {
	serializer_t *s = serializer_of(h);
	jsize n = s ? (jsize) s->length : 0;
	jbyteArray a = (*env)->NewByteArray(env, n);
	if (n) {
		(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) s->data);
	}
	return a;
}

jcharArray S(native_getText)(JNIEnv *env, jlong h) {
	serializer_t *s = serializer_of(h);
	jsize n = s ? (jsize) s->textLength : 0;
	jcharArray a = (*env)->NewCharArray(env, n);
	if (n) {
		(*env)->SetCharArrayRegion(env, a, 0, n, s->text);
	}
	return a;
}

/* This form carries no embedded media, images or latency data: those come back empty. */
jbyteArray S(native_getMediaBuffer)(JNIEnv *env, jlong h) {
	(void) h;
	return (*env)->NewByteArray(env, 0);
}

jbyteArray S(native_getLatencyBuffer)(JNIEnv *env, jlong h) {
	(void) h;
	return (*env)->NewByteArray(env, 0);
}

jintArray S(native_getMediaIndex)(JNIEnv *env, jlong h) {
	(void) h;
	return (*env)->NewIntArray(env, 0);
}

jintArray S(native_getImageIndex)(JNIEnv *env, jlong h) {
	(void) h;
	return (*env)->NewIntArray(env, 0);
}

/* ---------------------------------------------------------------- parser */

typedef struct {
	unsigned char *data;
	size_t length;
	size_t pos;        /* start of the next record */
	int event;
	int32_t name;
	int type;
	size_t value;      /* offset of the current attribute's value */
	pathdata_t *path;  /* the last path value read */
	jlong pathHandle;  /* its handle, for PathHelper */
} parser_t;

static parser_t *parser_of(jlong h) {
	return nh_get(h, KIND_PARSER);
}

static int have(const parser_t *p, size_t at, size_t n) {
	return at <= p->length && n <= p->length - at;
}

static uint64_t get_le(const parser_t *p, size_t at, int size) {
	uint64_t v = 0;
	for (int i = 0; i < size; i++) {
		v |= (uint64_t) p->data[at + i] << (8 * i);
	}
	return v;
}

static int32_t get_i32(const parser_t *p, size_t at) {
	return (int32_t) (uint32_t) get_le(p, at, 4);
}

static float get_f32(const parser_t *p, size_t at) {
	uint32_t u = (uint32_t) get_le(p, at, 4);
	float f;
	memcpy(&f, &u, 4);
	return f;
}

static double get_f64(const parser_t *p, size_t at) {
	uint64_t u = get_le(p, at, 8);
	double d;
	memcpy(&d, &u, 8);
	return d;
}

static const int element_size[] = { 0, 4, 8, 4, 8, 0, 1, 2, 2, 4, 8, 4, 8, 0 };

/* Bytes taken by the value at the given offset, or 0 when the data is cut short. */
static size_t value_size(const parser_t *p, int type, size_t at) {
	switch (type) {
		case T_INT:
		case T_FLOAT:
			return have(p, at, 4) ? 4 : 0;
		case T_LONG:
		case T_DOUBLE:
			return have(p, at, 8) ? 8 : 0;
		case T_STROKES: {
			if (!have(p, at, 4)) {
				return 0;
			}
			size_t n = (uint32_t) get_i32(p, at);
			return n <= p->length / 20 && have(p, at + 4, n * 20) ? 4 + n * 20 : 0;
		}
		case T_PATH: {
			if (!have(p, at, 4)) {
				return 0;
			}
			size_t nv = (uint32_t) get_i32(p, at);
			if (!have(p, at + 4, nv + 4)) {
				return 0;
			}
			size_t np = (uint32_t) get_i32(p, at + 4 + nv);
			return np <= p->length / 8 && have(p, at + 8 + nv, np * 8) ? 8 + nv + np * 8 : 0;
		}
		default:
			if (type >= T_BYTES && type <= T_DOUBLES && have(p, at, 4)) {
				size_t n = (uint32_t) get_i32(p, at);
				return n <= p->length && have(p, at + 4, n * element_size[type]) ? 4 + n * element_size[type] : 0;
			}
			return 0;
	}
}

/* Reads the record at pos into the current event and moves pos past it. */
static int read_record(parser_t *p) {
	if (!have(p, p->pos, 1)) {
		return p->event = EV_END_DATA;
	}
	int code = p->data[p->pos];
	size_t at = p->pos + 1;
	switch (code) {
		case EV_START_DOCUMENT:
		case EV_END_DOCUMENT:
			p->pos = at;
			return p->event = code;
		case EV_START_TAG:
		case EV_END_TAG:
			if (!have(p, at, 4)) {
				break;
			}
			p->name = get_i32(p, at);
			p->pos = at + 4;
			return p->event = code;
		case EV_ATTRIBUTE: {
			if (!have(p, at, 5)) {
				break;
			}
			p->name = get_i32(p, at);
			p->type = p->data[at + 4];
			p->value = at + 5;
			size_t n = value_size(p, p->type, p->value);
			if (n == 0) {
				break;
			}
			p->pos = p->value + n;
			return p->event = code;
		}
	}
	p->pos = p->length;
	return p->event = EV_END_DATA;
}

jlong P(native_newParser)(JNIEnv *env) {
	(void) env;
	parser_t *p = calloc(1, sizeof(parser_t));
	p->event = EV_END_DATA;
	p->path = pathdata_create();
	p->pathHandle = nh_put(p->path, KIND_PATHDATA);
	return nh_put(p, KIND_PARSER);
}

void P(native_delParser)(JNIEnv *env, jlong h) {
	(void) env;
	parser_t *p = nh_take(h, KIND_PARSER);
	if (p != NULL) {
		free(p->data);
		nh_take(p->pathHandle, KIND_PATHDATA);
		pathdata_free(p->path);
		free(p);
	}
}

void P(native_reset)(JNIEnv *env, jlong h) {
	(void) env;
	parser_t *p = parser_of(h);
	if (p != NULL) {
		free(p->data);
		p->data = NULL;
		p->length = p->pos = 0;
		p->event = EV_END_DATA;
	}
}

void P(native_setInput)(JNIEnv *env, jlong h, jbyteArray buffer) {
	parser_t *p = parser_of(h);
	if (p == NULL) {
		return;
	}
	P(native_reset)(env, h);
	jsize n = buffer ? (*env)->GetArrayLength(env, buffer) : 0;
	p->data = malloc(n ? n : 1);
	p->length = n;
	if (n) {
		(*env)->GetByteArrayRegion(env, buffer, 0, n, (jbyte *) p->data);
	}
	if (n < 2 || p->data[0] != FORM || p->data[1] != VERSION) {
		p->event = n == 0 ? EV_END_DATA : EV_BAD_VERSION;
		p->pos = p->length;
		return;
	}
	p->pos = 2;
	read_record(p);
}

jint P(native_getEventType)(JNIEnv *env, jlong h) {
	(void) env;
	parser_t *p = parser_of(h);
	return p ? p->event : EV_END_DATA;
}

jint P(native_next)(JNIEnv *env, jlong h) {
	(void) env;
	parser_t *p = parser_of(h);
	if (p == NULL) {
		return EV_END_DATA;
	}
	if (p->event == EV_END_DATA || p->event == EV_BAD_VERSION) {
		return p->event;
	}
	return read_record(p);
}

jint P(native_getName)(JNIEnv *env, jlong h) {
	(void) env;
	parser_t *p = parser_of(h);
	return p ? p->name : 0;
}

/* A path under the path name is given as an int-typed path handle, as the Java side expects. */
jint P(native_getValueType)(JNIEnv *env, jlong h) {
	(void) env;
	parser_t *p = parser_of(h);
	if (p == NULL || p->event != EV_ATTRIBUTE) {
		return 0;
	}
	if (p->type == T_PATH && p->name == PATH_NAME) {
		return T_INT;
	}
	return p->type;
}

static int is(const parser_t *p, int type) {
	return p != NULL && p->event == EV_ATTRIBUTE && p->type == type;
}

jint P(native_getIntValue)(JNIEnv *env, jlong h) {
	(void) env;
	parser_t *p = parser_of(h);
	return is(p, T_INT) ? get_i32(p, p->value) : 0;
}

jlong P(native_getLongValue)(JNIEnv *env, jlong h) {
	(void) env;
	parser_t *p = parser_of(h);
	return is(p, T_LONG) ? (jlong) get_le(p, p->value, 8) : 0;
}

jfloat P(native_getFloatValue)(JNIEnv *env, jlong h) {
	(void) env;
	parser_t *p = parser_of(h);
	return is(p, T_FLOAT) ? get_f32(p, p->value) : 0;
}

jdouble P(native_getDoubleValue)(JNIEnv *env, jlong h) {
	(void) env;
	parser_t *p = parser_of(h);
	return is(p, T_DOUBLE) ? get_f64(p, p->value) : 0;
}

void P(native_getStrokeValue)(JNIEnv *env, jlong h, jlong strokes) {
	(void) env;
	parser_t *p = parser_of(h);
	strokes_t *s = strokes_of(strokes);
	if (!is(p, T_STROKES) || s == NULL) {
		return;
	}
	int n = get_i32(p, p->value);
	s->count = 0;
	strokes_reserve(s, n);
	for (int i = 0; i < n; i++) {
		size_t at = p->value + 4 + (size_t) i * 20;
		strokes_add(s, get_f32(p, at), get_f32(p, at + 4), get_f32(p, at + 8), (jlong) get_le(p, at + 12, 8));
	}
}

/* The path value, read into this parser's path data; its handle stays valid until the parser goes. */
jlong P(native_getPathValue_internal)(JNIEnv *env, jlong h) {
	(void) env;
	parser_t *p = parser_of(h);
	if (p == NULL) {
		return 0;
	}
	pathdata_clear(p->path);
	if (is(p, T_PATH)) {
		int nv = get_i32(p, p->value);
		const unsigned char *verbs = p->data + p->value + 4;
		int np = get_i32(p, p->value + 4 + nv);
		size_t at = p->value + 8 + nv;
		int k = 0;
		for (int i = 0; i < nv; i++) {
			static const int count[] = { 1, 1, 2, 2, 3, 0 };
			int need = verbs[i] < 6 ? count[verbs[i]] : 0;
			float xy[6];
			if (k + need > np) {
				break;
			}
			for (int j = 0; j < need * 2; j++) {
				xy[j] = get_f32(p, at + (size_t) (k * 2 + j) * 4);
			}
			pathdata_verb(p->path, verbs[i], xy, need);
			k += need;
		}
	}
	return p->pathHandle;
}

/* Array values, element by element from the little-endian data. */
#define ARRAY_VALUE(suffix, jarr, jelem, newer, setter, type, reader) \
	jarr P(native_get##suffix##Value)(JNIEnv *env, jlong h) { \
		parser_t *p = parser_of(h); \
		jsize n = is(p, type) ? get_i32(p, p->value) : 0; \
		jarr a = (*env)->newer(env, n); \
		if (n == 0) { \
			return a; \
		} \
		jelem *e = malloc(n * sizeof(jelem)); \
		size_t base = p->value + 4; \
		for (jsize i = 0; i < n; i++) { \
			e[i] = reader; \
		} \
		(*env)->setter(env, a, 0, n, e); \
		free(e); \
		return a; \
	}

ARRAY_VALUE(ByteArray, jbyteArray, jbyte, NewByteArray, SetByteArrayRegion, T_BYTES, (jbyte) p->data[base + i])
ARRAY_VALUE(CharArray, jcharArray, jchar, NewCharArray, SetCharArrayRegion, T_CHARS, (jchar) get_le(p, base + i * 2, 2))
ARRAY_VALUE(ShortArray, jshortArray, jshort, NewShortArray, SetShortArrayRegion, T_SHORTS, (jshort) get_le(p, base + i * 2, 2))
ARRAY_VALUE(IntArray, jintArray, jint, NewIntArray, SetIntArrayRegion, T_INTS, get_i32(p, base + i * 4))
ARRAY_VALUE(LongArray, jlongArray, jlong, NewLongArray, SetLongArrayRegion, T_LONGS, (jlong) get_le(p, base + i * 8, 8))
ARRAY_VALUE(FloatArray, jfloatArray, jfloat, NewFloatArray, SetFloatArrayRegion, T_FLOATS, get_f32(p, base + i * 4))
ARRAY_VALUE(DoubleArray, jdoubleArray, jdouble, NewDoubleArray, SetDoubleArrayRegion, T_DOUBLES, get_f64(p, base + i * 8))
