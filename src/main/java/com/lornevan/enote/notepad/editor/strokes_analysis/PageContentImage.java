/*
 * Holds the page image as one static bitmap that the analysis screen reads and highlights.
 */
package com.lornevan.enote.notepad.editor.strokes_analysis;

import android.graphics.Bitmap;

public class PageContentImage {
    public static Bitmap page_bitmap;

    /**
     * The field is nulled after recycling, so later readers see null rather than a recycled
     * bitmap.
     */
    public static void release() {
        if (page_bitmap != null && !page_bitmap.isRecycled()) {
            page_bitmap.recycle();
            page_bitmap = null;
        }
    }
}
