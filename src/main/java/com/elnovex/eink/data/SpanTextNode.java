package com.elnovex.eink.data;

import com.elnovex.eink.data.draft.TextBlockNode;

/**
 * A text block whose characters are handwritten words laid out as spans.
 */
public interface SpanTextNode extends TextBlockNode {
}
