/*
 * Holds one shared colour filter built from a 4×5 colour matrix.
 */
package com.lornevan.enote.notepad.editor.turnpage.components;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filter for the back of a turning page: the page shows through paler and greyer, as
 * paper seen from behind.
 */
public final class ColorMatrixDefine {

    /**
     * Each colour becomes 0.55 × value + 80, so 255 gives about 220 and 0 gives 80; alpha is
     * scaled by 0.2, so 255 gives 51.
     */
    private static final float[] BACK_PAGE = new float[]{
            0.55f, 0, 0, 0, 80.0f,
            0, 0.55f, 0, 0, 80.0f,
            0, 0, 0.55f, 0, 80.0f,
            0, 0, 0, 0.2f, 0};

    public static final ColorMatrixColorFilter FILTER = new ColorMatrixColorFilter(new ColorMatrix(BACK_PAGE));

    private ColorMatrixDefine() {
    }
}
