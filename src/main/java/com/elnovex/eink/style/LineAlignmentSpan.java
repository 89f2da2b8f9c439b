/*
 * Paragraph style that holds a vertical line alignment code (top, center or bottom) and asks for
 * relayout; equality compares the code.
 */
package com.elnovex.eink.style;

public class LineAlignmentSpan implements ParagraphStyle {

    public static final int ALIGN_TOP = 0;

    public static final int ALIGN_CENTER = 1;

    public static final int ALIGN_BOTTOM = 2;

    private int alignment;

    /**
     * Any int is accepted; nothing checks it against the three constants.
     */
    public LineAlignmentSpan(int alignment) {
        this.alignment = alignment;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null
                && object instanceof LineAlignmentSpan) {
            LineAlignmentSpan rhs = (LineAlignmentSpan) object;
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
        // Alignment moves content within lines, so layout is redone.
        return true;
    }

}
