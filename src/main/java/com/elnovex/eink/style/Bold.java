/*
 * Stateless style that turns on fake bold text; all instances are equal to each other.
 */
package com.elnovex.eink.style;

public class Bold implements MetricAffectingAttribute {

    public Bold() {
    }

    @Override
    public boolean equals(Object object) {
        return object != null && object instanceof Bold;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        paint.setFakeBoldText(true);
        // Returning true reports that the paint was changed.
        return true;
    }

    @Override
    public boolean isNeedLayout() {
        return false;
    }

}
