package com.elnovex.eink.style;

import android.graphics.RectF;

/**
 * Holds block padding as a RectF whose left, top, right and bottom are edge insets rather than a
 * rectangle; TextBlockNodeRI uses left and right to narrow the content width and left and top as
 * the first child's position.
 */
public class Padding implements MetricAffectingAttribute {

    private final RectF rect;

    public Padding(RectF rect) {
        // The RectF is stored by reference, so later changes by the caller show through.
        this.rect = rect;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof Padding) {
            Padding rhs = (Padding) object;
            RectF a = getValue();
            RectF b = rhs.getValue();
            // Matching edges mean the same margins. Throws if either rect is null.
            if (a.left == b.left && a.top == b.top && a.right == b.right && a.bottom == b.bottom)
                return true;
        }
        return false;
    }

    public RectF getValue() {
        return rect;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean isNeedLayout() {
        // Padding shifts and narrows content, so layout is redone.
        return true;
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        return false;
    }

}
