/*
 * Selects whether line spacing is treated as a multiple or as an amount; it forces relayout and
 * leaves the paint untouched.
 */
package com.elnovex.eink.style;

public class LineSpacingType implements MetricAffectingAttribute {

    public static final int MULTIPLE = 1;
    public static final int AMOUNT = 2;

    /**
     * The MULTIPLE default is always overwritten by the constructor argument.
     */
    private int type = MULTIPLE;

    /**
     * Any int is accepted, not only MULTIPLE or AMOUNT.
     */
    public LineSpacingType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null
                && object instanceof LineSpacingType) {
            LineSpacingType rhs = (LineSpacingType) object;
            // Equality depends only on the type code.
            if (getType() == rhs.getType()) {
                return true;
            }
        }
        return false;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean isNeedLayout() {
        return true;
    }

    @Override
    public boolean updateDrawState(InkPaint paint) {
        return false;
    }

}
