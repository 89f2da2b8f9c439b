/*
 * Stands in for the ink engine's native libraries (libStrokes, libHand5, libHand8, libAesHmac),
 * which are not to be had: strokes buffers, stroke outlines, path data, the handwriting binary
 * XML form and AES with HMAC, behind the JNI methods that the Java classes declare.
 *
 * Every native object is reached by a small integer handle from a table, so the same handles
 * fit both the 32-bit (int) and the 64-bit (long) Java bindings.
 */
#ifndef ELNOVEX_NATIVE_H
#define ELNOVEX_NATIVE_H

#include <jni.h>
#include <stdint.h>
#include <stddef.h>

enum { KIND_STROKES = 1, KIND_PATHDATA, KIND_GENERATOR, KIND_PARSER, KIND_SERIALIZER, KIND_AES };

/* handles.c */
jlong nh_put(void *object, int kind);
void *nh_get(jlong handle, int kind);
void *nh_take(jlong handle, int kind);

/* A strokes buffer: the points of one or more strokes (a zero pressure ends a stroke), with the
 * pressure and time of each. */
typedef struct {
	float *xy;
	float *pressure;
	jlong *time;
	int count;
	int capacity;
} strokes_t;

/* Path data: verbs (move 0, line 1, quad 2, conic 3, cubic 4, close 5) and their points. */
typedef struct {
	unsigned char *verbs;
	int nverbs;
	int capverbs;
	float *xy;
	float *pressure;
	jlong *time;
	int npoints;
	int cappoints;
} pathdata_t;

enum { VERB_MOVE = 0, VERB_LINE = 1, VERB_QUAD = 2, VERB_CONIC = 3, VERB_CUBIC = 4, VERB_CLOSE = 5 };

/* strokes.c, exported to the binary XML libraries */
strokes_t *strokes_of(jlong handle);
void strokes_clear(strokes_t *s);
void strokes_reserve(strokes_t *s, int n);
void strokes_add(strokes_t *s, float x, float y, float pressure, jlong time);

pathdata_t *pathdata_create(void);
void pathdata_free(pathdata_t *p);
pathdata_t *pathdata_of(jlong handle);
void pathdata_clear(pathdata_t *p);
void pathdata_verb(pathdata_t *p, int verb, const float *xy, int npoints);

#endif
