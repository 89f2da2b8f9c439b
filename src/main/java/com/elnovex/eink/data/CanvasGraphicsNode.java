/*
 * Declares the root canvas node: a composite of children with a canvas size and a view box
 * rectangle, and also Flattenable.
 */
package com.elnovex.eink.data;

import android.graphics.RectF;

/**
 * The drawing canvas of a document: a size and a view box.
 */
public interface CanvasGraphicsNode extends CompositeGraphicsNode, Flattenable {

    float getCanvasHeight();

    float getCanvasWidth();

    RectF getViewBox();

    void setCanvasSize(float width, float height);

    void setViewBox(RectF viewBox);
}
