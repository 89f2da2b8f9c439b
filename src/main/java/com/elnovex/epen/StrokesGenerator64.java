/*
 * Same generator as the 32-bit class but holding its native state behind a long handle, made in
 * the constructor and freed in finalize. Pen input and setters are forwarded unchanged;
 * getOutline() refreshes the shared Path from native code only when the native verb count has
 * moved away from the cached count. Generating from Strokes or from raw arrays rewinds first,
 * discarding the live strokes, and then refills that same Path.
 */
package com.elnovex.epen;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * <code>StrokesGenerator</code> backed by a 64-bit native handle.
 */

final class StrokesGenerator64 extends StrokesGenerator {
    /**
     * Long handle returned by strokesGenerator_init; every native call takes it, and only finalize
     * releases it.
     */
    private final long nativeHandle;

    public StrokesGenerator64(float width, int pentip, float precision) {
        super();
        nativeHandle = strokesGenerator_init(width, pentip, precision);
    }

    @Override
    public void clear() {
        // The native reset comes first, then super.clear empties the Java path and zeroes the
        // count, leaving both sides empty.
        strokesGenerator_reset(nativeHandle);
        super.clear();
    }

    /**
     * Releases the native generator.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // super.finalize still runs through the finally block if the native release throws.
            strokesGenerator_finalizer(nativeHandle);
        } finally {
            super.finalize();
        }
    }
    @Override
    public RectF getDirty(RectF dst) {
        strokesGenerator_getDirty(nativeHandle, dst);
        return dst;
    }
    @Override
    public synchronized Path getOutline() {
        // Comparing verb counts decides the copy: cached 3 and native 6 triggers a fresh copy into
        // outline, while equal counts return the existing Path as it is.
        int verbCount = strokesGenerator_countVerbs(nativeHandle);
        if (cachedVerbCount != verbCount) {
            cachedVerbCount = strokesGenerator_countVerbs(nativeHandle);
            strokesGenerator_getOutline(nativeHandle, outline);
        }
        return outline;
    }
    @Override
    public Strokes getStrokes(Strokes dst) {
        // Null check only; a null dst throws here before its native pointer is used.
        super.getStrokes(dst);
        // The Strokes' native pointer is passed as a long, unchanged.
        strokesGenerator_getStrokes(nativeHandle, dst.mNativeStrokes);
        return dst;
    }

    @Override
    public boolean isEmpty() {
        return strokesGenerator_isEmpty(nativeHandle);
    }

    @Override
    public  void lineTo(float x, float y, float pressure, long timestamp) {
        strokesGenerator_lineTo(nativeHandle, x, y, pressure, timestamp);
    }

    @Override
    public void moveTo(float x, float y, float pressure, long timestamp) {
        strokesGenerator_moveTo(nativeHandle, x, y, pressure, timestamp);
    }

    @Override
    public void rewind() {
        // Native and Java paths are both rewound so the zeroed cached count lines up with an empty
        // outline.
        strokesGenerator_rewind(nativeHandle);
        super.rewind();
    }

    @Override
    public void setPentip(int pentip) {
        strokesGenerator_setPentip(nativeHandle, pentip);
    }

    @Override
    public void setPrecision(float precision) {
        strokesGenerator_setPrecision(nativeHandle, precision);
    }

    @Override
    public void setStrokes(Strokes src) {
        super.setStrokes(src);
        // The base null check runs before src.mNativeStrokes is read.
        strokesGenerator_setStrokes(nativeHandle, src.mNativeStrokes);
    }

    @Override
    public void setWidth(float width) {
        strokesGenerator_setWidth(nativeHandle, width);
    }
    @Override
    public synchronized Path getOutline(Strokes src) {
        super.getOutline(src);
        // Rewinding throws away anything drawn with moveTo and lineTo; the count is left at 0, so
        // the next getOutline() copies again if the native side now has verbs.
        rewind();
        strokesGenerator_generateOutline(nativeHandle, src.mNativeStrokes);
        strokesGenerator_getOutline(nativeHandle, outline);
        return outline;
    }
    @Override
    public synchronized Path getOutline(float[] points, float[] pressures, long[] eventTimes) {
        // Thrown before rewind, so a null points array keeps the current strokes.
        if(points == null){
            throw new NullPointerException();
        }
        rewind();
        strokesGenerator_generate(nativeHandle, points, pressures, eventTimes);
        strokesGenerator_getOutline(nativeHandle, outline);
        return outline;
    }


    /**
     * Creates native state from the given settings and returns its long handle.
     */
    private static native long strokesGenerator_init(float width, int pentip, float precision);

    private static native void strokesGenerator_finalizer(long nativeHandle);

    private static native void strokesGenerator_generate(long nativeHandle, float points[],
                                                         float[] pressures, long[] eventTimes);

    private static native void strokesGenerator_getDirty(long nativeHandle, RectF dst);

    private static native void strokesGenerator_getOutline(long nativeHandle, Path outline);

    private static native float[] strokesGenerator_getPoints(long nativeHandle);

    private static native byte[] strokesGenerator_getVerbs(long nativeHandle);

    private static native int strokesGenerator_countPoints(long nativeHandle);

    private static native int strokesGenerator_countVerbs(long nativeHandle);

    private static native void strokesGenerator_generateOutline(long nativeHandle, long strokes);

    private static native boolean strokesGenerator_isEmpty(long nativeHandle);

    private static native void strokesGenerator_lineTo(long nativeHandle, float x, float y,
                                                       float pressure, long timestamp);

    private static native void strokesGenerator_moveTo(long nativeHandle, float x, float y,
                                                       float pressure, long timestamp);

    private static native void strokesGenerator_reset(long nativeHandle);

    private static native void strokesGenerator_rewind(long nativeHandle);

    private static native void strokesGenerator_setPentip(long nativeHandle, int pentip);

    private static native void strokesGenerator_setPrecision(long nativeHandle, float precision);

    private static native void strokesGenerator_setStrokes(long nativeHandle, long strokes);

    private static native void strokesGenerator_setWidth(long nativeHandle, float width);

    private static native void strokesGenerator_getStrokes(long nativeHandle, long dst);

}
