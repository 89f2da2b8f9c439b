package com.elnovex.eink.style;

import android.graphics.Matrix;

/**
 * Holds a Matrix that relates to stroke width scaling, as an attribute that forces relayout and
 * leaves the paint untouched; equality compares matrix values.
 */
public class StrokeWidthScaleTransform implements MetricAffectingAttribute {

    private final Matrix matrix;

    public StrokeWidthScaleTransform(Matrix matrix) {
        // Stored by reference, so later changes to the caller's matrix show through.
        this.matrix = matrix;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null
                && object instanceof StrokeWidthScaleTransform) {
            StrokeWidthScaleTransform rhs = (StrokeWidthScaleTransform) object;
            // Matrix.equals compares the matrix values; this side's matrix must be non-null.
            if (getValue().equals(rhs.getValue())) {
                return true;
            }
        }
        return false;
    }

    public Matrix getValue() {
        return matrix;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean isNeedLayout() {
        // A new matrix triggers layout again.
        return true;
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        return false;
    }

}
