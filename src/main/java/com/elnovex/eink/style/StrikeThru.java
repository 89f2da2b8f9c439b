/*
 * Stateless style that turns on strike-through text on the paint; all instances are equal to each
 * other.
 */
package com.elnovex.eink.style;

public class StrikeThru implements MetricAffectingAttribute {

    public StrikeThru() {
    }

    @Override
    public boolean equals(Object object) {
        return object != null
                && object instanceof StrikeThru;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        paint.setStrikeThruText(true);
        // Reports that the paint was changed.
        return true;
    }

    @Override
    public boolean isNeedLayout() {
        // Strike-through does not change glyph metrics, so no relayout is needed.
        return false;
    }

}
