/*
 * Draws an image node's bitmap with its top-left corner at the cached bounds origin. getBounds
 * rebuilds those bounds from the bitmap's size only while the inherited dirty flag is set, so
 * getBounds must run before drawContent reads them.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.style.InkPaint;

public class ImageNodeRI extends GraphicsNodeRI {

    private RectF bounds;

    public ImageNodeRI(GraphicsNode data) {
        super(data);
    }

    @Override
    protected void drawContent(Canvas canvas, InkPaint paint) {
        if (getData() != null && getData().getBitmap() != null) {
            Bitmap bitmap = getData().getBitmap();
            // A recycled bitmap cannot be drawn by Canvas, so this frame skips it instead of
            // throwing.
            if (bitmap.isRecycled()) {
                return;
            }
            canvas.drawBitmap(bitmap, bounds.left, bounds.top, paint);
        }
    }

    @Override
    public ImageNode getData() {
        return (ImageNode) super.getData();
    }

    @Override
    protected RectF getBounds() {
        if ((flags & FLAG_BOUNDS_DIRTY) != 0) {
            if (getData() != null && getData().getBitmap() != null) {
                Bitmap bitmap = getData().getBitmap();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The existing RectF is reused rather than reallocated; a 40x30 bitmap gives (0,
                // 0, 40, 30).
                if (bounds == null) {
                    bounds = new RectF(0, 0, width, height);
                } else {
                    bounds.set(0, 0, width, height);
                }
            } else {
                bounds = null;
            }
            // Clearing the flag caches the result, including null, until the flag is set again.
            flags &= ~FLAG_BOUNDS_DIRTY;
        }
        return bounds;
    }

    @Override
    public void setValue(Integer value) {
    }
}
