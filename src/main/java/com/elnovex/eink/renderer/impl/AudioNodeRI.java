/*
 * Renders an audio node as an empty, positioned box. It draws nothing, and its place and size both
 * come from the node's LayoutRectF attribute, which clearPaintDirty reads. getTransform and
 * getBounds each cache their result and recompute it only while their dirty flag is set.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.LayoutRectF;

public class AudioNodeRI extends GraphicsNodeRI {

    private RectF bounds;

    private Matrix transformMatrix;

    public AudioNodeRI(GraphicsNode node) {
        super(node);
    }

    @Override
    protected void drawContent(Canvas canvas, InkPaint paint) {
    }

    @Override
    protected Matrix getTransform() {
        if ((flags & FLAG_TRANSFORM_DIRTY) != 0) {
            RectF newBounds = clearPaintDirty();

            Matrix newMatrix = super.getTransform();

            if (newMatrix != null) {
                // The matrix is copied so that the translation does not change the matrix returned
                // by the base class.
                newMatrix = new Matrix(newMatrix);
            } else {
                newMatrix = new Matrix();
            }

            // Pre-translating moves the node's local origin to the layout rect's corner. A rect of
            // 10, 20, 110, 70 shifts drawing by 10 and 20 before the inherited transform applies.
            if (newBounds != null)
                newMatrix.preTranslate(newBounds.left, newBounds.top);

            transformMatrix = newMatrix;
            flags &= ~FLAG_TRANSFORM_DIRTY;
        }
        return transformMatrix;
    }

    @Override
    protected RectF getBounds() {
        if ((flags & FLAG_BOUNDS_DIRTY) != 0) {
            if (getData() != null) {
                RectF layoutRect = clearPaintDirty();
                if (layoutRect != null) {
                    if (bounds == null) {
                        // Bounds keep only the size, placed at origin 0, 0, because the offset
                        // lives in the transform. The same rect of 10, 20, 110, 70 gives bounds of
                        // 0, 0, 100, 50.
                        bounds = new RectF(0, 0, layoutRect.width(), layoutRect.height());
                    } else {
                        bounds.set(0, 0, layoutRect.width(), layoutRect.height());
                    }
                } else {
                    bounds = null;
                }
            } else {
                bounds = null;
            }
            flags &= ~FLAG_BOUNDS_DIRTY;
        }
        return bounds;
    }

    protected RectF clearPaintDirty() {
        LayoutRectF layoutRect = getAttribute(LayoutRectF.class);
        if (layoutRect == null) {
            return null;
        }
        return layoutRect.getValue();
    }

    @Override
    public AudioNode getData() {
        return (AudioNode) super.getData();
    }

	@Override
	public void setValue(Integer value) {
		//ignore;
	}

}
