package com.elnovex.eink.style;

/**
 * An attribute of a whole paragraph (alignment, indent).
 */
public interface ParagraphStyle {

    /**
     * Whether a change of this attribute needs the paragraph to be laid out again.
     */
    boolean isNeedLayout();
}
