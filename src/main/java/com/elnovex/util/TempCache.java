/*
 * Keeps one shared scratch ARGB_8888 bitmap and its canvas behind soft references, so the garbage
 * collector may reclaim them under memory pressure and prepareTempBitmap then builds new ones.
 * getTempBitmap returns the bitmap behind the most recent canvas, or null.
 */
package com.elnovex.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elnovex.utils.latest.Log;

import java.lang.ref.SoftReference;

public final class TempCache {
    private static TempCache instance;
    private SoftReference<Bitmap> bitmapRef;
    private SoftReference<Canvas> canvasRef;
    private int cacheWidth, cacheHeight;
    private boolean creationFailed;

    public static TempCache getTempCache(){
        if (instance == null){
            instance = new TempCache();
        }

        return instance;
    }

    public final Canvas prepareTempBitmap(int width, int height){
        Canvas c = null;
        // The cache is reused only if it covers both sides, so the canvas can be larger than
        // asked. A cached 100×50 with a request for 80×60 fails the height test and is replaced by
        // a new 80×60.
        if (canvasRef != null && cacheWidth >= width && cacheHeight >= height){
            c = canvasRef.get();
        }

        if (c == null && !creationFailed){
            try{
                Log.v("Cache", "create new bitmap " + width + " * " + height);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                c = new Canvas(bitmap);
                bitmapRef = new SoftReference<Bitmap>(bitmap);
                canvasRef = new SoftReference<Canvas>(c);
                cacheWidth = width;
                cacheHeight = height;
            }catch(OutOfMemoryError e){
                e.printStackTrace();
                // Until resetFlag is called, later calls skip creation and return null when
                // nothing cached fits.
                creationFailed = true;
            }
        }
        return c;
    }

    public final Bitmap getTempBitmap(){
        if (bitmapRef != null){
            return bitmapRef.get();
        }

        return null;
    }

    public final void resetFlag(){
        creationFailed = false;
    }

    public final void dispose(){
        canvasRef = null;
        bitmapRef = null;
    }
}
