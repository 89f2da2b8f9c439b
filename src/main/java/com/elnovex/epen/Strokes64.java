/*
 * Declares the same native calls as Strokes32, with every buffer and matrix handle widened to long
 * for a 64-bit process. Only the handles change: offsets, counts and point data keep their int and
 * float types, and getBounds still fills a RectF the caller passes in.
 */
package com.elnovex.epen;

import android.graphics.RectF;

/**
 * Native methods of Strokes for 64-bit processes: each strokes buffer is a handle passed as a long.
 */
final class Strokes64 {
	/**
	 * Private: only the static natives are used.
	 */
	private Strokes64() {
	}

	static native long strokes_init(float reserve);

	static native void strokes_finalizer(long st);

	static native void strokes_merge(long st, long src, int start, int length);

	static native void strokes_offset(long st, float dx, float dy);

	static native void strokes_offset(long st, float dx, float dy, long dst);

	static native void strokes_transform(long st, long matrix);

	static native void strokes_transform(long st, long matrix, long dst);

	static native long strokes_sub(long st, int start, int length);

	static native boolean strokes_isEmpty(long st);

	static native void strokes_reset(long st);

	static native void strokes_rewind(long st);

	static native void strokes_set(long st, long src);

	static native float[] strokes_getPoints(long st);

	static native float[] strokes_getPressures(long st);

	static native long[] strokes_getEventTimes(long st);

	static native int strokes_getPointCount(long st);

	static native void strokes_incReserve(long st, int n);

	static native void strokes_getBounds(long st, RectF dst);
}
