/*
 * Declares the native calls on stroke buffers for processes whose handles fit in an int.
 * strokes_init and strokes_sub return a handle, and every other call takes one as its first
 * argument. An int handle from here must never be passed to the long-based Strokes64. The class
 * keeps no state; the buffers live on the native side.
 */
package com.elnovex.epen;

import android.graphics.RectF;

/**
 * Native methods of Strokes for 32-bit processes: each strokes buffer is a handle passed as an int.
 */
final class Strokes32 {
	private Strokes32() {
	}

	static native int strokes_init(float reserve);

	static native void strokes_finalizer(int st);

	static native void strokes_merge(int st, int src, int start, int length);

	static native void strokes_offset(int st, float dx, float dy);

	static native void strokes_offset(int st, float dx, float dy, int dst);

	static native void strokes_transform(int st, int matrix);

	static native void strokes_transform(int st, int matrix, int dst);

	static native int strokes_sub(int st, int start, int length);

	static native boolean strokes_isEmpty(int st);

	static native void strokes_reset(int st);

	static native void strokes_rewind(int st);

	static native void strokes_set(int st, int src);

	static native float[] strokes_getPoints(int st);

	static native float[] strokes_getPressures(int st);

	static native long[] strokes_getEventTimes(int st);

	static native int strokes_getPointCount(int st);

	static native void strokes_incReserve(int st, int n);

	static native void strokes_getBounds(int st, RectF dst);
}
