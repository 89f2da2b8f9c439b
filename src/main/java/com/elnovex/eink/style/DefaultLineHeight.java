/*
 * Carries a default line height that forces relayout when applied and leaves the paint untouched;
 * values are compared exactly with ==.
 */
package com.elnovex.eink.style;

public class DefaultLineHeight implements MetricAffectingAttribute {

    private float lineHeight;

    public DefaultLineHeight(float value) {
        this.lineHeight = value;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof DefaultLineHeight) {
            DefaultLineHeight rhs = (DefaultLineHeight) object;
            if (getValue() == rhs.getValue()) {
                return true;
            }
        }
        return false;
    }

    public float getValue() {
        return lineHeight;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean isNeedLayout() {
        // A different line height changes line positions, so layout is redone.
        return true;
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        // Only layout uses the value; the paint is not modified.
        return false;
    }

}
