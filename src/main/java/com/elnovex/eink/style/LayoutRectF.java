package com.elnovex.eink.style;

import android.graphics.RectF;

/**
 * Wraps the rectangle that a text block lays out in; applying it stores the rectangle on the paint
 * and forces relayout.
 */
public class LayoutRectF implements MetricAffectingAttribute {

    private final RectF rect;

    public LayoutRectF(RectF rect) {
        final float TEXT_CONTENT_LEFT = 0.0f;
        final float TEXT_CONTENT_TOP = 112.f;
        final float TEXT_CONTENT_RIGHT = 1536.f;
        final float TEXT_CONTENT_BOTTOM = 1712.f;

        final float TEXT_CONTENT_LEFT_BORDER = 21.0f;
        final float TEXT_CONTENT_TOP_BORDER = 124.0f;
        final float TEXT_CONTENT_RIGHT_BORDER = 747.0f;
        final float TEXT_CONTENT_BOTTOM_BORDER = 856.0f;

        final float TEXT_NEW_TOP = 148f;

        final RectF DEFAULT_LAYOUT_RECT = new RectF(
                TEXT_CONTENT_LEFT, TEXT_CONTENT_TOP, TEXT_CONTENT_RIGHT,
                TEXT_CONTENT_BOTTOM);
        final RectF DEFAULT_LAYOUT_RECT_BORDER = new RectF(
                TEXT_CONTENT_LEFT_BORDER, TEXT_CONTENT_TOP_BORDER,
                TEXT_CONTENT_RIGHT_BORDER, TEXT_CONTENT_BOTTOM_BORDER);
        final RectF DEFAULT_LAYOUT_RECT_NEW = new RectF(
                TEXT_CONTENT_LEFT, TEXT_NEW_TOP, TEXT_CONTENT_RIGHT,
                TEXT_CONTENT_BOTTOM);
        // Either of the two preset rects is replaced by one with the same left, right and bottom
        // but top 148, so (0,112,1536,1712) becomes (0,148,1536,1712); any other rect is stored as
        // given.
        if (DEFAULT_LAYOUT_RECT.equals(rect)
                || DEFAULT_LAYOUT_RECT_BORDER.equals(rect)) {
            this.rect = DEFAULT_LAYOUT_RECT_NEW;
        } else
            this.rect = rect;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null
                && object instanceof LayoutRectF) {
            LayoutRectF rhs = (LayoutRectF) object;
            RectF rect = getValue();
            RectF hsRect = rhs.getValue();
            // Mutual containment stands for having the same edges.
            if (rect.contains(hsRect) && hsRect.contains(rect)) 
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
    public boolean updateDrawState(InkPaint paint) {
        // Compares by reference, so an equal but distinct RectF still counts as a change and
        // returns true.
        if (paint.mLayoutRect != rect) {
            paint.mLayoutRect = rect;
            return true;
        }
        return false;
    }

    @Override
    public boolean isNeedLayout() {
        return true;
    }

}
