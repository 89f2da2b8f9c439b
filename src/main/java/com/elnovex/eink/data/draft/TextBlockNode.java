package com.elnovex.eink.data.draft;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.Flattenable;

/**
 * A block of text made of paragraphs.
 */
public interface TextBlockNode extends CompositeGraphicsNode, Flattenable {
}
