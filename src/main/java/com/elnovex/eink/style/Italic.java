/*
 * Stateless style that slants text by setting a horizontal skew on the paint; all instances are
 * equal to each other.
 */
package com.elnovex.eink.style;

public class Italic implements MetricAffectingAttribute {

    /**
     * A negative skew leans the tops of glyphs to the right.
     */
    private static final float ITALIC_SKEW_X = -0.2f;

    public Italic() {
    }

    @Override
    public boolean equals(Object object) {
        return object != null && object instanceof Italic;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        paint.setTextSkewX(ITALIC_SKEW_X);
        return true;
    }

    @Override
    public boolean isNeedLayout() {
        return false;
    }

}
