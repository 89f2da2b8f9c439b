/*
 * Lazily created singleton holding one scratch bitmap and its canvas behind soft references, so
 * the memory can be reclaimed while unused. prepareTempBitmap hands out a canvas at least as large
 * as requested, allocating a bitmap of exactly that size when the held one is too small or
 * collected. getTempBitmap then returns the bitmap that canvas draws into. An out-of-memory error
 * blocks further allocation until resetFlag is called, and dispose drops both references.
 */
package com.elnovex.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import java.lang.ref.SoftReference;

public final class TempCache {
    private static final String TAG = "TempCache";
    private static TempCache instance;
    private SoftReference<Bitmap> bitmap;
    private SoftReference<Canvas> canvas;
    /**
     * Set after an allocation failure; while it is set, prepareTempBitmap returns null instead of
     * allocating.
     */
    private boolean alloctionFlag;
    private int width;
    private int height;

    public static TempCache getTempCache() {
        if (instance == null) {
            instance = new TempCache();
        }
        return instance;
    }

    public void dispose() {
        canvas = null;
        bitmap = null;
    }

    public Bitmap getTempBitmap() {
        if (bitmap != null) {
            return bitmap.get();
        }
        return null;
    }

    public Canvas prepareTempBitmap(int requiredWidth, int requiredHeight) {
        Canvas result = null;
        // Reuse needs a held canvas that is not yet collected and a size at least as large as
        // asked, e.g. a 1024x1024 bitmap serves a 768x1024 request; every path into this block
        // leaves result null.
        if (canvas == null || width < requiredWidth || height < requiredHeight || (result = canvas.get()) == null) {
            // after an allocation failure no new bitmap is tried until resetFlag()
            if (alloctionFlag) return result;
            try {
                Log.v("Cache", "create new bitmap " + requiredWidth + " * " + requiredHeight);
                Bitmap newBitmap = Bitmap.createBitmap(requiredWidth, requiredHeight, Bitmap.Config.ARGB_8888);
                result = new Canvas(newBitmap);
                bitmap = new SoftReference<Bitmap>(newBitmap);
                canvas = new SoftReference<Canvas>(result);
                width = requiredWidth;
                height = requiredHeight;
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                alloctionFlag = true;
            }
        }
        return result;
    }

    public void resetFlag() {
        alloctionFlag = false;
    }
}
