/*
 * libStrokes: strokes buffers (Strokes32/64), path data and paths (PathHelper32/64) and the
 * stroke outline generator (StrokesGenerator32/64).
 */
#include "native.h"

#include <math.h>
#include <stdlib.h>
#include <string.h>

#define PI_F 3.14159265f

/* ---------------------------------------------------------------- strokes buffers */

strokes_t *strokes_of(jlong handle) {
	return nh_get(handle, KIND_STROKES);
}

void strokes_reserve(strokes_t *s, int n) {
	if (s->count + n <= s->capacity) {
		return;
	}
	int cap = s->capacity ? s->capacity : 16;
	while (cap < s->count + n) {
		cap *= 2;
	}
	s->xy = realloc(s->xy, cap * 2 * sizeof(float));
	s->pressure = realloc(s->pressure, cap * sizeof(float));
	s->time = realloc(s->time, cap * sizeof(jlong));
	s->capacity = cap;
}

void strokes_add(strokes_t *s, float x, float y, float pressure, jlong time) {
	strokes_reserve(s, 1);
	s->xy[s->count * 2] = x;
	s->xy[s->count * 2 + 1] = y;
	s->pressure[s->count] = pressure;
	s->time[s->count] = time;
	s->count++;
}

void strokes_clear(strokes_t *s) {
	free(s->xy);
	free(s->pressure);
	free(s->time);
	memset(s, 0, sizeof(*s));
}

static void strokes_append(strokes_t *dst, const strokes_t *src, int start, int length) {
	if (start < 0) {
		length += start;
		start = 0;
	}
	if (start + length > src->count) {
		length = src->count - start;
	}
	if (length <= 0) {
		return;
	}
	strokes_reserve(dst, length);
	memmove(dst->xy + dst->count * 2, src->xy + start * 2, length * 2 * sizeof(float));
	memmove(dst->pressure + dst->count, src->pressure + start, length * sizeof(float));
	memmove(dst->time + dst->count, src->time + start, length * sizeof(jlong));
	dst->count += length;
}

jlong Strokes_strokes_init(JNIEnv *env, jfloat reserve) {
	(void) env;
	strokes_t *s = calloc(1, sizeof(strokes_t));
	/* the reserve is a fraction of a first block of 64 points */
	int n = (int) (reserve * 64);
	strokes_reserve(s, n > 0 ? n : 1);
	return nh_put(s, KIND_STROKES);
}

void Strokes_strokes_finalizer(JNIEnv *env, jlong st) {
	(void) env;
	strokes_t *s = nh_take(st, KIND_STROKES);
	if (s != NULL) {
		strokes_clear(s);
		free(s);
	}
}

void Strokes_strokes_merge(JNIEnv *env, jlong st, jlong src, jint start, jint length) {
	(void) env;
	strokes_t *d = strokes_of(st), *s = strokes_of(src);
	if (d != NULL && s != NULL) {
		/* the strokes stay apart: a zero pressure ends a stroke (pen up) */
		if (d->count > 0) {
			d->pressure[d->count - 1] = 0;
		}
		strokes_append(d, s, start, length);
	}
}

void Strokes_strokes_offset_4(JNIEnv *env, jlong st, jfloat dx, jfloat dy, jlong dst) {
	(void) env;
	strokes_t *s = strokes_of(st), *d = strokes_of(dst);
	if (s == NULL || d == NULL) {
		return;
	}
	if (d != s) {
		d->count = 0;
		strokes_append(d, s, 0, s->count);
	}
	for (int i = 0; i < d->count; i++) {
		d->xy[i * 2] += dx;
		d->xy[i * 2 + 1] += dy;
	}
}

void Strokes_strokes_offset_3(JNIEnv *env, jlong st, jfloat dx, jfloat dy) {
	Strokes_strokes_offset_4(env, st, dx, dy, st);
}

/*
 * The matrix argument is the platform Matrix's native instance. Its values are not reachable
 * from here (the Java side passes no Matrix object), so the points are copied unchanged.
 */
void Strokes_strokes_transform_3(JNIEnv *env, jlong st, jlong matrix, jlong dst) {
	(void) matrix;
	Strokes_strokes_offset_4(env, st, 0, 0, dst);
}

void Strokes_strokes_transform_2(JNIEnv *env, jlong st, jlong matrix) {
	Strokes_strokes_transform_3(env, st, matrix, st);
}

jlong Strokes_strokes_sub(JNIEnv *env, jlong st, jint start, jint length) {
	jlong handle = Strokes_strokes_init(env, 0);
	strokes_t *s = strokes_of(st);
	if (s != NULL) {
		strokes_append(strokes_of(handle), s, start, length);
	}
	return handle;
}

jboolean Strokes_strokes_isEmpty(JNIEnv *env, jlong st) {
	(void) env;
	strokes_t *s = strokes_of(st);
	return s == NULL || s->count == 0;
}

void Strokes_strokes_reset(JNIEnv *env, jlong st) {
	(void) env;
	strokes_t *s = strokes_of(st);
	if (s != NULL) {
		strokes_clear(s);
	}
}

void Strokes_strokes_rewind(JNIEnv *env, jlong st) {
	(void) env;
	strokes_t *s = strokes_of(st);
	if (s != NULL) {
		s->count = 0;
	}
}

void Strokes_strokes_set(JNIEnv *env, jlong st, jlong src) {
	Strokes_strokes_offset_4(env, src, 0, 0, st);
}

jfloatArray Strokes_strokes_getPoints(JNIEnv *env, jlong st) {
	strokes_t *s = strokes_of(st);
	int n = s ? s->count * 2 : 0;
	jfloatArray a = (*env)->NewFloatArray(env, n);
	if (n) {
		(*env)->SetFloatArrayRegion(env, a, 0, n, s->xy);
	}
	return a;
}

jfloatArray Strokes_strokes_getPressures(JNIEnv *env, jlong st) {
	strokes_t *s = strokes_of(st);
	int n = s ? s->count : 0;
	jfloatArray a = (*env)->NewFloatArray(env, n);
	if (n) {
		(*env)->SetFloatArrayRegion(env, a, 0, n, s->pressure);
	}
	return a;
}

jlongArray Strokes_strokes_getEventTimes(JNIEnv *env, jlong st) {
	strokes_t *s = strokes_of(st);
	int n = s ? s->count : 0;
	jlongArray a = (*env)->NewLongArray(env, n);
	if (n) {
		(*env)->SetLongArrayRegion(env, a, 0, n, s->time);
	}
	return a;
}

jint Strokes_strokes_getPointCount(JNIEnv *env, jlong st) {
	(void) env;
	strokes_t *s = strokes_of(st);
	return s ? s->count : 0;
}

void Strokes_strokes_incReserve(JNIEnv *env, jlong st, jint n) {
	(void) env;
	strokes_t *s = strokes_of(st);
	if (s != NULL && n > 0) {
		strokes_reserve(s, n);
	}
}

static void set_rect(JNIEnv *env, jobject rect, float l, float t, float r, float b) {
	jclass cls = (*env)->GetObjectClass(env, rect);
	jmethodID set = (*env)->GetMethodID(env, cls, "set", "(FFFF)V");
	(*env)->CallVoidMethod(env, rect, set, l, t, r, b);
	(*env)->DeleteLocalRef(env, cls);
}

static void bounds_of(const float *xy, int n, float grow, float *out) {
	if (n == 0) {
		out[0] = out[1] = out[2] = out[3] = 0;
		return;
	}
	out[0] = out[2] = xy[0];
	out[1] = out[3] = xy[1];
	for (int i = 1; i < n; i++) {
		out[0] = fminf(out[0], xy[i * 2]);
		out[2] = fmaxf(out[2], xy[i * 2]);
		out[1] = fminf(out[1], xy[i * 2 + 1]);
		out[3] = fmaxf(out[3], xy[i * 2 + 1]);
	}
	out[0] -= grow;
	out[1] -= grow;
	out[2] += grow;
	out[3] += grow;
}

void Strokes_strokes_getBounds(JNIEnv *env, jlong st, jobject rect) {
	strokes_t *s = strokes_of(st);
	float b[4];
	bounds_of(s ? s->xy : NULL, s ? s->count : 0, 0, b);
	set_rect(env, rect, b[0], b[1], b[2], b[3]);
}

/* ---------------------------------------------------------------- path data */

pathdata_t *pathdata_create(void) {
	return calloc(1, sizeof(pathdata_t));
}

void pathdata_free(pathdata_t *p) {
	if (p != NULL) {
		free(p->verbs);
		free(p->xy);
		free(p->pressure);
		free(p->time);
		free(p);
	}
}

pathdata_t *pathdata_of(jlong handle) {
	return nh_get(handle, KIND_PATHDATA);
}

void pathdata_clear(pathdata_t *p) {
	p->nverbs = 0;
	p->npoints = 0;
}

void pathdata_verb(pathdata_t *p, int verb, const float *xy, int npoints) {
	if (p->nverbs == p->capverbs) {
		p->capverbs = p->capverbs ? p->capverbs * 2 : 32;
		p->verbs = realloc(p->verbs, p->capverbs);
	}
	p->verbs[p->nverbs++] = (unsigned char) verb;
	if (p->npoints + npoints > p->cappoints) {
		while (p->npoints + npoints > p->cappoints) {
			p->cappoints = p->cappoints ? p->cappoints * 2 : 64;
		}
		p->xy = realloc(p->xy, p->cappoints * 2 * sizeof(float));
		p->pressure = realloc(p->pressure, p->cappoints * sizeof(float));
		p->time = realloc(p->time, p->cappoints * sizeof(jlong));
	}
	for (int i = 0; i < npoints; i++) {
		p->xy[(p->npoints + i) * 2] = xy[i * 2];
		p->xy[(p->npoints + i) * 2 + 1] = xy[i * 2 + 1];
		p->pressure[p->npoints + i] = 1.0f;
		p->time[p->npoints + i] = 0;
	}
	p->npoints += npoints;
}

static int verb_points(int verb) {
	switch (verb) {
		case VERB_MOVE:
		case VERB_LINE:
			return 1;
		case VERB_QUAD:
		case VERB_CONIC:
			return 2;
		case VERB_CUBIC:
			return 3;
		default:
			return 0;
	}
}

/* The Java Path that PathHelper registered under a handle. */
static jobject java_path(JNIEnv *env, jlong handle) {
	jclass helper = (*env)->FindClass(env, "com/elnovex/epen/PathHelper");
	if (helper == NULL) {
		return NULL;
	}
	jmethodID from = (*env)->GetStaticMethodID(env, helper, "fromNativePtr", "(J)Landroid/graphics/Path;");
	jobject path = (*env)->CallStaticObjectMethod(env, helper, from, handle);
	(*env)->DeleteLocalRef(env, helper);
	return path;
}

/* Replaces the contents of a Java Path with the verbs and points given. */
static void fill_path(JNIEnv *env, jobject path, const unsigned char *verbs, int nverbs, const float *xy, int npoints) {
	jclass cls = (*env)->FindClass(env, "android/graphics/Path");
	jmethodID rewind = (*env)->GetMethodID(env, cls, "rewind", "()V");
	jmethodID moveTo = (*env)->GetMethodID(env, cls, "moveTo", "(FF)V");
	jmethodID lineTo = (*env)->GetMethodID(env, cls, "lineTo", "(FF)V");
	jmethodID quadTo = (*env)->GetMethodID(env, cls, "quadTo", "(FFFF)V");
	jmethodID cubicTo = (*env)->GetMethodID(env, cls, "cubicTo", "(FFFFFF)V");
	jmethodID close = (*env)->GetMethodID(env, cls, "close", "()V");
	(*env)->CallVoidMethod(env, path, rewind);
	int k = 0;
	for (int i = 0; i < nverbs; i++) {
		int need = verb_points(verbs[i]);
		if (k + need > npoints) {
			break;
		}
		const float *p = xy + k * 2;
		switch (verbs[i]) {
			case VERB_MOVE:
				(*env)->CallVoidMethod(env, path, moveTo, p[0], p[1]);
				break;
			case VERB_LINE:
				(*env)->CallVoidMethod(env, path, lineTo, p[0], p[1]);
				break;
			case VERB_QUAD:
			case VERB_CONIC:
				(*env)->CallVoidMethod(env, path, quadTo, p[0], p[1], p[2], p[3]);
				break;
			case VERB_CUBIC:
				(*env)->CallVoidMethod(env, path, cubicTo, p[0], p[1], p[2], p[3], p[4], p[5]);
				break;
			case VERB_CLOSE:
				(*env)->CallVoidMethod(env, path, close);
				break;
		}
		k += need;
	}
	(*env)->DeleteLocalRef(env, cls);
}

/*
 * Reads a Java Path into path data through Path.approximate: line segments whose ends lie within
 * half a pixel of the curves; two points at the same fraction of the length start a new contour.
 */
static void read_path(JNIEnv *env, jobject path, pathdata_t *out) {
	pathdata_clear(out);
	if (path == NULL) {
		return;
	}
	jclass cls = (*env)->FindClass(env, "android/graphics/Path");
	jmethodID approximate = (*env)->GetMethodID(env, cls, "approximate", "(F)[F");
	jfloatArray arr = (*env)->CallObjectMethod(env, path, approximate, 0.5f);
	(*env)->DeleteLocalRef(env, cls);
	if ((*env)->ExceptionCheck(env) || arr == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	int n = (*env)->GetArrayLength(env, arr) / 3;
	float *v = malloc((n ? n : 1) * 3 * sizeof(float));
	(*env)->GetFloatArrayRegion(env, arr, 0, n * 3, v);
	for (int i = 0; i < n; i++) {
		float pt[2] = { v[i * 3 + 1], v[i * 3 + 2] };
		int move = i == 0 || v[i * 3] == v[(i - 1) * 3];
		pathdata_verb(out, move ? VERB_MOVE : VERB_LINE, pt, 1);
	}
	/* a trailing lone move (an empty last contour) is dropped */
	if (out->nverbs > 0 && out->verbs[out->nverbs - 1] == VERB_MOVE) {
		out->nverbs--;
		out->npoints--;
	}
	free(v);
	(*env)->DeleteLocalRef(env, arr);
}

jlong PathHelper_pathData_newPathData(JNIEnv *env) {
	(void) env;
	return nh_put(pathdata_create(), KIND_PATHDATA);
}

void PathHelper_pathData_delPathData(JNIEnv *env, jlong handle) {
	(void) env;
	pathdata_free(nh_take(handle, KIND_PATHDATA));
}

jlongArray PathHelper_pathData_getEventTimes(JNIEnv *env, jlong handle) {
	pathdata_t *p = pathdata_of(handle);
	int n = p ? p->npoints : 0;
	jlongArray a = (*env)->NewLongArray(env, n);
	if (n) {
		(*env)->SetLongArrayRegion(env, a, 0, n, p->time);
	}
	return a;
}

jint PathHelper_pathData_getPointCount(JNIEnv *env, jlong handle) {
	(void) env;
	pathdata_t *p = pathdata_of(handle);
	return p ? p->npoints : 0;
}

jfloatArray PathHelper_pathData_getPoints(JNIEnv *env, jlong handle) {
	pathdata_t *p = pathdata_of(handle);
	int n = p ? p->npoints * 2 : 0;
	jfloatArray a = (*env)->NewFloatArray(env, n);
	if (n) {
		(*env)->SetFloatArrayRegion(env, a, 0, n, p->xy);
	}
	return a;
}

jfloatArray PathHelper_pathData_getPressures(JNIEnv *env, jlong handle) {
	pathdata_t *p = pathdata_of(handle);
	int n = p ? p->npoints : 0;
	jfloatArray a = (*env)->NewFloatArray(env, n);
	if (n) {
		(*env)->SetFloatArrayRegion(env, a, 0, n, p->pressure);
	}
	return a;
}

jint PathHelper_pathData_getVerbCount(JNIEnv *env, jlong handle) {
	(void) env;
	pathdata_t *p = pathdata_of(handle);
	return p ? p->nverbs : 0;
}

jbyteArray PathHelper_pathData_getVerbs(JNIEnv *env, jlong handle) {
	pathdata_t *p = pathdata_of(handle);
	int n = p ? p->nverbs : 0;
	jbyteArray a = (*env)->NewByteArray(env, n);
	if (n) {
		(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) p->verbs);
	}
	return a;
}

/*
 * The stored form and the platform's form of path data are the same here (one verb numbering,
 * float points), so these conversions leave the data as it is.
 */
void PathHelper_pathData_toElnovex(JNIEnv *env, jint sdk, jlong handle) {
	(void) env;
	(void) sdk;
	(void) handle;
}

void PathHelper_pathData_toSystem(JNIEnv *env, jint sdk, jlong handle) {
	(void) env;
	(void) sdk;
	(void) handle;
}

void PathHelper_oldPathData_toElnovex(JNIEnv *env, jint sdk, jlong handle) {
	PathHelper_pathData_toElnovex(env, sdk, handle);
}

void PathHelper_oldPathData_toSystem(JNIEnv *env, jint sdk, jlong handle) {
	PathHelper_pathData_toSystem(env, sdk, handle);
}

jfloatArray PathHelper_path_getPoints(JNIEnv *env, jlong path) {
	pathdata_t *p = pathdata_create();
	read_path(env, java_path(env, path), p);
	jfloatArray a = (*env)->NewFloatArray(env, p->npoints * 2);
	if (p->npoints) {
		(*env)->SetFloatArrayRegion(env, a, 0, p->npoints * 2, p->xy);
	}
	pathdata_free(p);
	return a;
}

jbyteArray PathHelper_path_getVerbs(JNIEnv *env, jlong path) {
	pathdata_t *p = pathdata_create();
	read_path(env, java_path(env, path), p);
	jbyteArray a = (*env)->NewByteArray(env, p->nverbs);
	if (p->nverbs) {
		(*env)->SetByteArrayRegion(env, a, 0, p->nverbs, (const jbyte *) p->verbs);
	}
	pathdata_free(p);
	return a;
}

void PathHelper_path_new_from_arrays(JNIEnv *env, jlong path, jfloatArray points, jbyteArray verbs) {
	jobject target = java_path(env, path);
	if (target == NULL || points == NULL || verbs == NULL) {
		return;
	}
	int np = (*env)->GetArrayLength(env, points) / 2;
	int nv = (*env)->GetArrayLength(env, verbs);
	float *xy = malloc((np ? np : 1) * 2 * sizeof(float));
	unsigned char *v = malloc(nv ? nv : 1);
	(*env)->GetFloatArrayRegion(env, points, 0, np * 2, xy);
	(*env)->GetByteArrayRegion(env, verbs, 0, nv, (jbyte *) v);
	fill_path(env, target, v, nv, xy, np);
	free(xy);
	free(v);
}

void PathHelper_path_new_from_pathData(JNIEnv *env, jlong handle, jlong path) {
	pathdata_t *p = pathdata_of(handle);
	jobject target = java_path(env, path);
	if (target != NULL) {
		fill_path(env, target, p ? p->verbs : NULL, p ? p->nverbs : 0, p ? p->xy : NULL, p ? p->npoints : 0);
	}
}

void PathHelper_path_toPathData(JNIEnv *env, jlong path, jlong handle) {
	pathdata_t *p = pathdata_of(handle);
	if (p != NULL) {
		read_path(env, java_path(env, path), p);
	}
}

/* ---------------------------------------------------------------- outline generator */

enum { PEN_TIP_FOUNTAIN = 0, PEN_TIP_BALLPOINT = 1, PEN_TIP_HAND = 2, PEN_TIP_AUTO = 3 };

typedef struct {
	float width;
	int pentip;
	float precision;
	strokes_t points;   /* the pen points kept (closer ones than precision are skipped) */
	pathdata_t *outline;
	int outlineValid;
	int dirtyFrom;      /* first point not yet reported by getDirty */
} generator_t;

static generator_t *generator_of(jlong handle) {
	return nh_get(handle, KIND_GENERATOR);
}

/* Half the stroke width at a point: the fountain pen widens with pressure. */
static float radius_at(const generator_t *g, float pressure) {
	float r = g->width / 2;
	if (g->pentip == PEN_TIP_FOUNTAIN) {
		if (pressure <= 0 || pressure > 1) {
			pressure = pressure <= 0 ? 0.5f : 1;
		}
		r *= 0.5f + pressure;
	}
	return r < 0.25f ? 0.25f : r;
}

static float max_radius(const generator_t *g) {
	return g->pentip == PEN_TIP_FOUNTAIN ? fmaxf(g->width * 0.75f, 0.25f) : fmaxf(g->width / 2, 0.25f);
}

/*
 * Round ends: the polygon is drawn round the circle (its edges touch it), so the outline covers
 * the pen's full width. The arc's end points, on the circle, are given by the caller.
 */
static void arc(pathdata_t *o, float cx, float cy, float r, float from, float sweep, int steps) {
	float step = sweep / steps, rr = r / cosf(step / 2);
	for (int i = 0; i < steps; i++) {
		float a = from + step * (i + 0.5f);
		float pt[2] = { cx + rr * cosf(a), cy + rr * sinf(a) };
		pathdata_verb(o, VERB_LINE, pt, 1);
	}
}

/*
 * The outline of one stroke's pen points: the left edge forward, a round cap, the right edge back
 * and a round cap, as one closed contour; a single point gives a round dot.
 */
static void build_stroke(generator_t *g, const strokes_t *s) {
	pathdata_t *o = g->outline;
	if (s->count == 1) {
		float r0 = radius_at(g, s->pressure[0]), rr = r0 / cosf(PI_F / 16);
		for (int i = 0; i < 16; i++) {
			float a = 2 * PI_F * i / 16;
			float pt[2] = { s->xy[0] + rr * cosf(a), s->xy[1] + rr * sinf(a) };
			pathdata_verb(o, i == 0 ? VERB_MOVE : VERB_LINE, pt, 1);
		}
		pathdata_verb(o, VERB_CLOSE, NULL, 0);
		return;
	}
	int n = s->count;
	float *nx = malloc(n * sizeof(float)), *ny = malloc(n * sizeof(float)), *r = malloc(n * sizeof(float));
	for (int i = 0; i < n; i++) {
		int a = i > 0 ? i - 1 : i, b = i < n - 1 ? i + 1 : i;
		float dx = s->xy[b * 2] - s->xy[a * 2], dy = s->xy[b * 2 + 1] - s->xy[a * 2 + 1];
		float len = sqrtf(dx * dx + dy * dy);
		if (len == 0) {
			dx = 1;
			dy = 0;
			len = 1;
		}
		nx[i] = -dy / len;
		ny[i] = dx / len;
		r[i] = radius_at(g, s->pressure[i]);
	}
	for (int i = 0; i < n; i++) {
		float pt[2] = { s->xy[i * 2] + nx[i] * r[i], s->xy[i * 2 + 1] + ny[i] * r[i] };
		pathdata_verb(o, i == 0 ? VERB_MOVE : VERB_LINE, pt, 1);
	}
	float endAngle = atan2f(ny[n - 1], nx[n - 1]);
	arc(o, s->xy[(n - 1) * 2], s->xy[(n - 1) * 2 + 1], r[n - 1], endAngle, -PI_F, 8);
	for (int i = n - 1; i >= 0; i--) {
		float pt[2] = { s->xy[i * 2] - nx[i] * r[i], s->xy[i * 2 + 1] - ny[i] * r[i] };
		pathdata_verb(o, VERB_LINE, pt, 1);
	}
	float startAngle = atan2f(-ny[0], -nx[0]);
	arc(o, s->xy[0], s->xy[1], r[0], startAngle, -PI_F, 8);
	pathdata_verb(o, VERB_CLOSE, NULL, 0);
	free(nx);
	free(ny);
	free(r);
}

/* One contour a stroke: a zero-pressure point (not a stroke's first) ends a stroke. */
static void build_outline(generator_t *g) {
	const strokes_t *s = &g->points;
	pathdata_clear(g->outline);
	g->outlineValid = 1;
	for (int start = 0, i = 0; i < s->count; i++) {
		if ((s->pressure[i] == 0 && i > start) || i == s->count - 1) {
			strokes_t piece = { s->xy + start * 2, s->pressure + start, s->time + start, i - start + 1, 0 };
			build_stroke(g, &piece);
			start = i + 1;
		}
	}
}

static void ensure_outline(generator_t *g) {
	if (!g->outlineValid) {
		build_outline(g);
	}
}

static void add_point(generator_t *g, float x, float y, float pressure, jlong time) {
	strokes_t *s = &g->points;
	if (s->count > 0) {
		float dx = x - s->xy[(s->count - 1) * 2], dy = y - s->xy[(s->count - 1) * 2 + 1];
		if (dx * dx + dy * dy < g->precision * g->precision && pressure != 0) {
			return;
		}
	}
	strokes_add(s, x, y, pressure, time);
	g->outlineValid = 0;
}

jlong StrokesGenerator_strokesGenerator_init(JNIEnv *env, jfloat width, jint pentip, jfloat precision) {
	(void) env;
	generator_t *g = calloc(1, sizeof(generator_t));
	g->width = width;
	g->pentip = pentip;
	g->precision = precision;
	g->outline = pathdata_create();
	return nh_put(g, KIND_GENERATOR);
}

void StrokesGenerator_strokesGenerator_finalizer(JNIEnv *env, jlong handle) {
	(void) env;
	generator_t *g = nh_take(handle, KIND_GENERATOR);
	if (g != NULL) {
		strokes_clear(&g->points);
		pathdata_free(g->outline);
		free(g);
	}
}

static void set_points(generator_t *g, const float *xy, const float *pressure, const jlong *time, int n) {
	g->points.count = 0;
	g->dirtyFrom = 0;
	for (int i = 0; i < n; i++) {
		add_point(g, xy[i * 2], xy[i * 2 + 1], pressure ? pressure[i] : 1.0f, time ? time[i] : 0);
	}
	g->outlineValid = 0;
}

void StrokesGenerator_strokesGenerator_generate(JNIEnv *env, jlong handle, jfloatArray points, jfloatArray pressures, jlongArray times) {
	generator_t *g = generator_of(handle);
	if (g == NULL || points == NULL) {
		return;
	}
	int n = (*env)->GetArrayLength(env, points) / 2;
	float *xy = malloc((n ? n : 1) * 2 * sizeof(float));
	float *pr = NULL;
	jlong *tm = NULL;
	(*env)->GetFloatArrayRegion(env, points, 0, n * 2, xy);
	if (pressures != NULL && (*env)->GetArrayLength(env, pressures) >= n) {
		pr = malloc((n ? n : 1) * sizeof(float));
		(*env)->GetFloatArrayRegion(env, pressures, 0, n, pr);
	}
	if (times != NULL && (*env)->GetArrayLength(env, times) >= n) {
		tm = malloc((n ? n : 1) * sizeof(jlong));
		(*env)->GetLongArrayRegion(env, times, 0, n, tm);
	}
	set_points(g, xy, pr, tm, n);
	build_outline(g);
	free(xy);
	free(pr);
	free(tm);
}

void StrokesGenerator_strokesGenerator_generateOutline(JNIEnv *env, jlong handle, jlong strokes) {
	(void) env;
	generator_t *g = generator_of(handle);
	strokes_t *s = strokes_of(strokes);
	if (g == NULL || s == NULL) {
		return;
	}
	set_points(g, s->xy, s->pressure, s->time, s->count);
	build_outline(g);
}

void StrokesGenerator_strokesGenerator_getDirty(JNIEnv *env, jlong handle, jobject rect) {
	generator_t *g = generator_of(handle);
	if (g == NULL || rect == NULL) {
		return;
	}
	int from = g->dirtyFrom > 0 ? g->dirtyFrom - 1 : 0;
	float b[4];
	bounds_of(g->points.xy + from * 2, g->points.count - from, max_radius(g) + 1, b);
	g->dirtyFrom = g->points.count;
	set_rect(env, rect, b[0], b[1], b[2], b[3]);
}

void StrokesGenerator_strokesGenerator_getOutline(JNIEnv *env, jlong handle, jobject path) {
	generator_t *g = generator_of(handle);
	if (g == NULL || path == NULL) {
		return;
	}
	ensure_outline(g);
	fill_path(env, path, g->outline->verbs, g->outline->nverbs, g->outline->xy, g->outline->npoints);
}

jfloatArray StrokesGenerator_strokesGenerator_getPoints(JNIEnv *env, jlong handle) {
	generator_t *g = generator_of(handle);
	if (g == NULL) {
		return (*env)->NewFloatArray(env, 0);
	}
	ensure_outline(g);
	jfloatArray a = (*env)->NewFloatArray(env, g->outline->npoints * 2);
	(*env)->SetFloatArrayRegion(env, a, 0, g->outline->npoints * 2, g->outline->xy);
	return a;
}

jbyteArray StrokesGenerator_strokesGenerator_getVerbs(JNIEnv *env, jlong handle) {
	generator_t *g = generator_of(handle);
	if (g == NULL) {
		return (*env)->NewByteArray(env, 0);
	}
	ensure_outline(g);
	jbyteArray a = (*env)->NewByteArray(env, g->outline->nverbs);
	(*env)->SetByteArrayRegion(env, a, 0, g->outline->nverbs, (const jbyte *) g->outline->verbs);
	return a;
}

jint StrokesGenerator_strokesGenerator_countPoints(JNIEnv *env, jlong handle) {
	(void) env;
	generator_t *g = generator_of(handle);
	if (g == NULL) {
		return 0;
	}
	ensure_outline(g);
	return g->outline->npoints;
}

jint StrokesGenerator_strokesGenerator_countVerbs(JNIEnv *env, jlong handle) {
	(void) env;
	generator_t *g = generator_of(handle);
	if (g == NULL) {
		return 0;
	}
	ensure_outline(g);
	return g->outline->nverbs;
}

jboolean StrokesGenerator_strokesGenerator_isEmpty(JNIEnv *env, jlong handle) {
	(void) env;
	generator_t *g = generator_of(handle);
	return g == NULL || g->points.count == 0;
}

void StrokesGenerator_strokesGenerator_moveTo(JNIEnv *env, jlong handle, jfloat x, jfloat y, jfloat pressure, jlong time) {
	(void) env;
	generator_t *g = generator_of(handle);
	if (g != NULL) {
		/* a new stroke */
		g->points.count = 0;
		g->dirtyFrom = 0;
		add_point(g, x, y, pressure, time);
		g->outlineValid = 0;
	}
}

void StrokesGenerator_strokesGenerator_lineTo(JNIEnv *env, jlong handle, jfloat x, jfloat y, jfloat pressure, jlong time) {
	(void) env;
	generator_t *g = generator_of(handle);
	if (g != NULL) {
		add_point(g, x, y, pressure, time);
	}
}

void StrokesGenerator_strokesGenerator_reset(JNIEnv *env, jlong handle) {
	(void) env;
	generator_t *g = generator_of(handle);
	if (g != NULL) {
		strokes_clear(&g->points);
		pathdata_clear(g->outline);
		g->outlineValid = 1;
		g->dirtyFrom = 0;
	}
}

void StrokesGenerator_strokesGenerator_rewind(JNIEnv *env, jlong handle) {
	(void) env;
	generator_t *g = generator_of(handle);
	if (g != NULL) {
		g->points.count = 0;
		pathdata_clear(g->outline);
		g->outlineValid = 1;
		g->dirtyFrom = 0;
	}
}

void StrokesGenerator_strokesGenerator_setPentip(JNIEnv *env, jlong handle, jint pentip) {
	(void) env;
	generator_t *g = generator_of(handle);
	if (g != NULL) {
		g->pentip = pentip;
		g->outlineValid = 0;
	}
}

void StrokesGenerator_strokesGenerator_setPrecision(JNIEnv *env, jlong handle, jfloat precision) {
	(void) env;
	generator_t *g = generator_of(handle);
	if (g != NULL) {
		g->precision = precision;
	}
}

void StrokesGenerator_strokesGenerator_setWidth(JNIEnv *env, jlong handle, jfloat width) {
	(void) env;
	generator_t *g = generator_of(handle);
	if (g != NULL) {
		g->width = width;
		g->outlineValid = 0;
	}
}

void StrokesGenerator_strokesGenerator_setStrokes(JNIEnv *env, jlong handle, jlong strokes) {
	(void) env;
	generator_t *g = generator_of(handle);
	strokes_t *s = strokes_of(strokes);
	if (g != NULL && s != NULL) {
		set_points(g, s->xy, s->pressure, s->time, s->count);
	}
}

void StrokesGenerator_strokesGenerator_getStrokes(JNIEnv *env, jlong handle, jlong strokes) {
	(void) env;
	generator_t *g = generator_of(handle);
	strokes_t *s = strokes_of(strokes);
	if (g != NULL && s != NULL) {
		s->count = 0;
		strokes_append(s, &g->points, 0, g->points.count);
	}
}
