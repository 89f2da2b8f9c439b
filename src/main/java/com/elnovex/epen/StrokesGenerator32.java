/*
 * Builds pen-stroke outlines in native code reached through an int handle, which the constructor
 * obtains and finalize releases. Drawing calls and setters go straight to the native side, while
 * getOutline() copies the native outline into the inherited Path only when the native verb count
 * differs from the cached one. The overloads taking Strokes or raw arrays rewind first, so they
 * replace whatever was being drawn, then generate and copy the new outline into the same shared
 * Path.
 */
package com.elnovex.epen;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * <code>StrokesGenerator</code> backed by a 32-bit native handle.
 */

final class StrokesGenerator32 extends StrokesGenerator {
    /**
     * Handle from strokesGenerator_init, passed to every native call and released only in
     * finalize.
     */
    private final int nativeHandle;

    public StrokesGenerator32(float width, int pentip, float precision) {
        super();
        nativeHandle = strokesGenerator_init(width, pentip, precision);
    }

    @Override
    public void clear() {
        // Native state is reset before super.clear empties the Java path and zeroes the cached
        // count, so both sides end empty.
        strokesGenerator_reset(nativeHandle);
        super.clear();
    }

    /**
     * Releases the native generator.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // The finally block makes super.finalize run even if the native release throws.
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
        // The verb count is the change test: with 5 cached and 7 after two lineTo calls, the
        // outline is copied again; with 5 still, the same Path comes back without a native copy.
        int verbCount = strokesGenerator_countVerbs(nativeHandle);
        if (cachedVerbCount != verbCount) {
            cachedVerbCount = strokesGenerator_countVerbs(nativeHandle);
            strokesGenerator_getOutline(nativeHandle, outline);
        }
        return outline;
    }
    @Override
    public Strokes getStrokes(Strokes dst) {
        // Only the null check; it throws before dst's native pointer is read.
        super.getStrokes(dst);
        strokesGenerator_getStrokes(nativeHandle, (int) dst.mNativeStrokes);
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
        // Both sides are rewound, so the cached count of 0 matches the emptied Java Path.
        strokesGenerator_rewind(nativeHandle);
        super.rewind();
    }

    @Override
    public void setPentip(int pentip) {
        // When reached from StrokesFactory.setPentip, the value is already mapped to fountain or
        // ballpoint.
        strokesGenerator_setPentip(nativeHandle, pentip);
    }

    @Override
    public void setPrecision(float precision) {
        strokesGenerator_setPrecision(nativeHandle, precision);
    }

    @Override
    public void setStrokes(Strokes src) {
        super.setStrokes(src);
        strokesGenerator_setStrokes(nativeHandle, (int) src.mNativeStrokes);
    }

    @Override
    public void setWidth(float width) {
        strokesGenerator_setWidth(nativeHandle, width);
    }
    @Override
    public synchronized Path getOutline(Strokes src) {
        super.getOutline(src);
        // Rewinding drops the strokes drawn through moveTo and lineTo before generating from src
        // alone; cachedVerbCount stays 0, so a later getOutline() copies again whenever the native
        // side holds verbs.
        rewind();
        strokesGenerator_generateOutline(nativeHandle, (int) src.mNativeStrokes);
        strokesGenerator_getOutline(nativeHandle, outline);
        return outline;
    }
    @Override
    public synchronized Path getOutline(float[] points, float[] pressures, long[] eventTimes) {
        // Checked before rewind, so a null points array leaves the current strokes untouched.
        if(points == null){
            throw new NullPointerException();
        }
        rewind();
        strokesGenerator_generate(nativeHandle, points, pressures, eventTimes);
        strokesGenerator_getOutline(nativeHandle, outline);
        return outline;
    }


    /**
     * Returns the native handle as an int; StrokesFactory chooses this class or the long-handle
     * one with Library.is64bits().
     */
    private static native int strokesGenerator_init(float width, int pentip, float precision);

    private static native void strokesGenerator_finalizer(int nativeHandle);

    private static native void strokesGenerator_generate(int nativeHandle, float points[],
                                                         float[] pressures, long[] eventTimes);

    private static native void strokesGenerator_getDirty(int nativeHandle, RectF dst);

    private static native void strokesGenerator_getOutline(int nativeHandle, Path outline);

    private static native float[] strokesGenerator_getPoints(int nativeHandle);

    private static native byte[] strokesGenerator_getVerbs(int nativeHandle);

    private static native int strokesGenerator_countPoints(int nativeHandle);

    private static native int strokesGenerator_countVerbs(int nativeHandle);

    private static native void strokesGenerator_generateOutline(int nativeHandle, int strokes);

    private static native boolean strokesGenerator_isEmpty(int nativeHandle);

    private static native void strokesGenerator_lineTo(int nativeHandle, float x, float y,
                                                       float pressure, long timestamp);

    private static native void strokesGenerator_moveTo(int nativeHandle, float x, float y,
                                                       float pressure, long timestamp);

    private static native void strokesGenerator_reset(int nativeHandle);

    private static native void strokesGenerator_rewind(int nativeHandle);

    private static native void strokesGenerator_setPentip(int nativeHandle, int pentip);

    private static native void strokesGenerator_setPrecision(int nativeHandle, float precision);

    private static native void strokesGenerator_setStrokes(int nativeHandle, int strokes);

    private static native void strokesGenerator_setWidth(int nativeHandle, float width);

    private static native void strokesGenerator_getStrokes(int nativeHandle, int dst);


}
