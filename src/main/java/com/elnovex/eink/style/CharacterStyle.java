package com.elnovex.eink.style;

/**
 * A node attribute that may change how the node is drawn.
 */
public interface CharacterStyle {

    /**
     * Applies this style to the paint.
     *
     * @return true if the paint was changed.
     */
    boolean updateDrawState(InkPaint paint);

    /**
     * Whether a change of this attribute needs the node to be laid out again.
     */
    boolean isNeedLayout();
}
