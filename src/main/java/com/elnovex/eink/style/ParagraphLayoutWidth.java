/*
 * Carries the width a paragraph wraps to; TextBlockNodeRI sets it on each paragraph child before
 * drawing, and it forces relayout.
 */
package com.elnovex.eink.style;

public class ParagraphLayoutWidth implements MetricAffectingAttribute {

    private float width;

    public ParagraphLayoutWidth(float width) {
        this.width = width;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof ParagraphLayoutWidth) {
            ParagraphLayoutWidth rhs = (ParagraphLayoutWidth) object;
            // Compared exactly, so any change in width counts as a new value.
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
        // A new width can change line breaks, so layout is redone.
        return true;
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        return false;
    }

}
