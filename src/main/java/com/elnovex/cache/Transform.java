/*
 * Declares the document, view and object matrices. The getters write them into a Matrix the caller
 * supplies, and the remaining methods move, rotate and scale.
 */
package com.elnovex.cache;

import android.graphics.Matrix;

/**
 * The transforms between document, view and the objects being moved.
 */
public interface Transform {

    void getDocTransform(Matrix transform);

    void getViewTransform(Matrix transform);

    void getObjectTransform(Matrix transform);

    void setObjectTransform(Matrix transform);

    void setViewTransform(Matrix transform);

    void setExportTransform(Matrix transform);

    void move(float dx, float dy);

    void rotate(float degrees, float px, float py);

    void scale(float sx, float sy);

    /**
     * @param immediately apply the scale now and redraw.
     */
    void scale(float sx, float sy, boolean immediately);
}
