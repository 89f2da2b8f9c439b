/*
 * Stand-in for com.ice.graphics.texture.BitmapTexture (the "ice" OpenGL ES 2 mini engine that the notepad's ScaleAnimator draws
 * with). Holds its bitmap; nothing is uploaded.
 */
package com.ice.graphics.texture;

import android.graphics.Bitmap;

public class BitmapTexture {
    private Bitmap bitmap;

    public BitmapTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void prepare() {
    }
}
