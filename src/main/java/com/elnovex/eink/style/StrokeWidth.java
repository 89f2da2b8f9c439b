/*
 * Holds a stroke width that forces relayout and leaves the paint untouched; values are compared
 * exactly with ==.
 */
package com.elnovex.eink.style;

public class StrokeWidth implements MetricAffectingAttribute {

    private final float width;

    public StrokeWidth(float width) {
        this.width = width;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof StrokeWidth) {
            StrokeWidth rhs = (StrokeWidth) object;
            if (getValue() == rhs.getValue()) {
                return true;
            }
        }
        return false;
    }

    public float getValue() {
        return width;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean isNeedLayout() {
        // A new stroke width triggers layout again.
        return true;
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        // Only layout uses the width; the paint is not modified.
        return false;
    }

}
