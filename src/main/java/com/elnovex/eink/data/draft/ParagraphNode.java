/*
 * A paragraph composite that can split at an int offset, returning a ParagraphNode, and can take
 * in another node through merge.
 */
package com.elnovex.eink.data.draft;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;

/**
 * A paragraph of a text block.
 */
public interface ParagraphNode extends CompositeGraphicsNode, Flattenable {

    void merge(GraphicsNode paragraph);

    ParagraphNode split(int offset);
}
