/*
 * Holds a line spacing amount that forces relayout and leaves the paint untouched; floats are
 * compared with ==.
 */
package com.elnovex.eink.style;

public class LineSpacing implements MetricAffectingAttribute {

    private float spacing;

    /**
     * How the amount is read depends on the LineSpacingType.
     */
    public LineSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof LineSpacing) {
            LineSpacing rhs = (LineSpacing) object;
            if (getValue() == rhs.getValue()) {
                return true;
            }
        }
        return false;
    }

    public float getValue() {
        return spacing;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean isNeedLayout() {
        // Spacing changes line positions, so layout is redone.
        return true;
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        return false;
    }

}
