/*
 * Reads the stream once into a Bitmap and chooses the drawable type from the nine-patch chunk the
 * decoder attaches to it.
 */
package com.elnovex.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;

/**
 * Decodes a drawable from a stream: a nine-patch when the image carries a nine-patch chunk,
 * otherwise a plain bitmap drawable.
 */
public final class NinePatchTool {

    private NinePatchTool() {
    }

    public static Drawable decodeDrawableFromStream(InputStream input, String srcName) {
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        // Input that cannot be decoded gives null rather than a drawable.
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            // No Resources and an empty padding rect are passed; srcName becomes the nine-patch's
            // name.
            return new NinePatchDrawable(null, bitmap, chunk, new Rect(), srcName);
        }
        return new BitmapDrawable(bitmap);
    }
}
