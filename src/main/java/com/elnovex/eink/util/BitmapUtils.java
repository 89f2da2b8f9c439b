/*
 * Writes bitmaps to PNG files and recycles them. It also draws them into new bitmaps of a scaled
 * or fixed size, keeping the source config and switching on anti-aliasing and bitmap filtering
 * through a canvas draw filter.
 */
package com.elnovex.eink.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {
    private static final float ROUNDING_OFFSET = 0.5f;

    private static final int PNG_QUALITY = 90;
    
    /**
     * Returns false only when opening or writing the file throws IOException; PNG is lossless, so
     * Android ignores the quality value.
     */
    public static boolean exportBitmap(Bitmap bitmap, String path) {
        boolean result = true;
        FileOutputStream out = null;
        File file = new File(path);
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (null != bitmap && !(bitmap.isRecycled())) {
            bitmap.recycle();
        }
        // System.gc runs even when the bitmap was null or already recycled.
        System.gc();
    }

    public static Bitmap scale(Bitmap bitmap, float scale) {
        if (null == bitmap) {
            return null;
        }
        
        // A factor of exactly 1 returns the same instance rather than a copy, so a caller that
        // recycles the result also recycles the source.
        if (scale == 1.0f) {
            return bitmap;
        }
        
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        
        // Adding 0.5 before truncation rounds to the nearest pixel: width 101 at scale 0.5 gives
        // 50.5 + 0.5 = 51.
        int newWidth = (int)(oldWidth * scale + ROUNDING_OFFSET);
        int newHeight = (int)(oldHeight * scale + ROUNDING_OFFSET);
        
        Bitmap outputBitmap = Bitmap.createBitmap(newWidth, newHeight, bitmap.getConfig());
        Canvas outputCanvas = new Canvas(outputBitmap);
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        outputCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Rect src = new Rect(0, 0, oldWidth, oldHeight);
        Rect dst = new Rect(0, 0, newWidth, newHeight);
        outputCanvas.drawBitmap(bitmap, src, dst, paint);
        return outputBitmap;
    }
    
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (null == bitmap) {
            return null;
        }
        
        // A non-positive target size returns the input itself; otherwise the whole source is
        // stretched to width by height with no regard for aspect ratio.
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();

        Bitmap outputBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas outputCanvas = new Canvas(outputBitmap);
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        outputCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Rect src = new Rect(0, 0, oldWidth, oldHeight);
        Rect dst = new Rect(0, 0, width, height);
        outputCanvas.drawBitmap(bitmap, src, dst, paint);
        return outputBitmap;
    }
}
