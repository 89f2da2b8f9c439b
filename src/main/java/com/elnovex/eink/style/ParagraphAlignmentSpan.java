/*
 * Paragraph style that holds a horizontal alignment code (left, center, right or justify) and asks
 * for relayout; equality compares the code.
 */
package com.elnovex.eink.style;

public class ParagraphAlignmentSpan implements ParagraphStyle {

    public static final int ALIGN_LEFT = 0;

    public static final int ALIGN_CENTER = 1;

    public static final int ALIGN_RIGHT = 2;

    public static final int ALIGN_JUSTIFY = 3;

    private int alignment;

    /**
     * Any int is accepted; nothing checks it against the four constants.
     */
    public ParagraphAlignmentSpan(int alignment) {
        this.alignment = alignment;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null
                && object instanceof ParagraphAlignmentSpan) {
            ParagraphAlignmentSpan rhs = (ParagraphAlignmentSpan) object;
            if (getValue() == rhs.getValue()) {
                return true;
            }
        }
        return false;
    }

    public int getValue() {
        return alignment;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean isNeedLayout() {
        // Alignment changes line positions, so layout is redone.
        return true;
    }

}
