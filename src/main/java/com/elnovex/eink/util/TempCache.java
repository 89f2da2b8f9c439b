/*
 * Lazily created single holder for one scratch bitmap and its canvas, both kept through soft
 * references so the garbage collector can reclaim them. prepareTempBitmap reuses the cached canvas
 * when it is large enough and otherwise allocates a new one. After an OutOfMemoryError it stops
 * allocating until resetFlag is called.
 */
package com.elnovex.eink.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elnovex.utils.latest.Log;

import java.lang.ref.SoftReference;

public final class TempCache {

    private static final String TAG = "TempCache";
    private static TempCache instance;

    private boolean memoryLow;

    static public TempCache getTempCache() {
        if (instance == null) {
            instance = new TempCache();
        }
        return instance;
    }

    public void dispose() {
        tempCanvas = null;
        tempBitmap = null;
    }

    private SoftReference<Canvas> tempCanvas;
    private SoftReference<Bitmap> tempBitmap;
    private int cachedWidth, cachedHeight;

    /**
     * Returns null if nothing has been created or the bitmap has been reclaimed. The bitmap may be
     * larger than the last requested size.
     */
    public Bitmap getTempBitmap() {
        if (tempBitmap!=null)
            return tempBitmap.get();
        return null;
    }

    public Canvas prepareTempBitmap(int cw, int ch) {
        Canvas canvas = null;
        // Reuse needs both cached dimensions to be at least the request. Example: cached 800x600
        // serves 640x480, but 1024x480 allocates a new bitmap.
        if (tempCanvas != null && cachedWidth >= cw && cachedHeight >= ch) {
            canvas = tempCanvas.get();
        }
        // While memoryLow is set, a missing canvas makes the method return null instead of
        // allocating.
        if (canvas == null && !memoryLow) {
            try {
                Log.v("Cache", "create new bitmap " + cw + " * " + ch);
                Bitmap bitmap = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                tempBitmap=new SoftReference<Bitmap>(bitmap);
                tempCanvas = new SoftReference<Canvas>(canvas);
                cachedWidth = cw;
                cachedHeight = ch;
            } catch (OutOfMemoryError aOut) {
                aOut.printStackTrace();
                this.memoryLow = true;
            }
        }
        return canvas;
    }

    public void resetFlag()
    {
        this.memoryLow = false;
    }

}
