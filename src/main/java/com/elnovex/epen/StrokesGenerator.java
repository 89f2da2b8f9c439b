/*
 * Abstract base for the stroke generators: it owns the Path holding the current outline and the
 * verb count at which that Path was last filled, and subclasses keep the stroke data in native
 * code. Its non-abstract data methods only reject null and hand back the shared outline or the
 * argument, so subclasses call them first as a guard.
 */
package com.elnovex.epen;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * <code>StrokesGenerator</code> is used to generate strokes.
 */

abstract class StrokesGenerator {
    public final static int PEN_TIP_FOUNTAIN = 0x0000;
    public final static int PEN_TIP_BALLPOINT = 0x0001;
    public final static int PEN_TIP_HAND = 0x0002;
    public final static int PEN_TIP_AUTO = 0x0003;

    static {
        // Runs once at class initialization, which happens before either subclass can call one of
        // its native methods.
        Libraries.loadStrokes();
    }

    protected final Path outline = new Path();
    /**
     * Verb count at the last copy of the outline; 0 with an empty outline means nothing is cached
     * yet.
     */
    protected int cachedVerbCount = 0;

    public void clear() {
        outline.reset();
        cachedVerbCount = 0;
    }

    public abstract RectF getDirty(RectF dst);

    /**
     * Returns the outline of stylus strokes.
     *
     * @return outline
     */
    public abstract Path getOutline();

    public final RectF getBounds(RectF dst) {
        // Goes through getOutline() so a stale outline is refreshed before its bounds are
        // measured.
        getOutline().computeBounds(dst, false);
        return dst;
    }

    public Path getOutline(Strokes src) {
        if (src == null) {
            throw new NullPointerException();
        }
        return outline;
    }

    /**
     * Returns the given strokes after checking that it is not null.
     */
    public Strokes getStrokes(Strokes dst) {
        if (dst == null) {
            throw new NullPointerException();
        }
        return dst;
    }

    public abstract boolean isEmpty();

    public abstract void lineTo(float x, float y, float pressure, long timestamp);

    public abstract void moveTo(float x, float y, float pressure, long timestamp);

    public void rewind() {
        // Path.rewind keeps the path's storage for reuse, unlike the reset used by clear.
        outline.rewind();
        cachedVerbCount = 0;
    }

    public abstract void setPentip(int pentip);

    public void setPentip(int pentip, Bitmap bitmap) {
        setPentip(pentip);
    }

    public abstract void setPrecision(float precision);

    public void setStrokes(Strokes src) {
        if (src == null) {
            throw new NullPointerException();
        }
    }

    public abstract void setWidth(float width);

    public  Path getOutline(float[] points, float[] pressures, long[] eventTimes) {
        if(points == null){
            throw new NullPointerException();
        }
        return outline;
    }


}
