package com.elnovex.eink.data;

import android.graphics.Bitmap;

/**
 * Image graphics node.
 */
public interface ImageNode extends GraphicsNode {
    /**
     * Gets the bitmap image.
     *
     * @return The bitmap image.
     */
    Bitmap getBitmap();

    /**
     * Gets the image source file name.
     *
     * @return The image source file name.
     */
    String getBitmapFileName();

    /**
     * Gets the bitmap type attribute.
     *
     * @return The bitmap type attribute.
     */
    int getBitmapType();

    /**
     * Sets the bitmap image.
     *
     * @param bitmap Bitmap used to set.
     */
    void setBitmap(Bitmap bitmap);

    /**
     * Sets the image source file name.
     *
     * @param fileName The new name of image source file.
     */
    void setBitmapFileName(String fileName);

    /**
     * Sets the bitmap type attribute.
     *
     * @param type The bitmap type attribute.
     */
    void setBitmapType(int type);
}
