/*
 * Immutable text colour style that sets the paint colour when applied; two instances are equal
 * when their int colour values are identical.
 */
package com.elnovex.eink.style;

public class ForegroundColor implements CharacterStyle, UpdateAppearance {
    /**
     * An int colour in the form Paint.setColor takes.
     */
    private final int color;

    public ForegroundColor(int value) {
        this.color = value;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof ForegroundColor) {
            ForegroundColor rhs = (ForegroundColor) object;
            if (getValue() == rhs.getValue()) {
                return true;
            }
        }
        return false;
    }

    public int getValue() {
        return color;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        paint.setColor(this.color);
        // Always reports a paint change, even when the paint already had this colour.
        return true;
    }

    @Override
    public boolean isNeedLayout() {
        // A colour change does not affect glyph metrics, so no relayout is requested.
        return false;
    }

}
