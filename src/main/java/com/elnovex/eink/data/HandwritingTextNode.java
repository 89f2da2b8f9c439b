/*
 * A composite for one handwritten character that exposes three parts (strokes, recognised CharNode
 * and candidates) and lets the CharNode be replaced.
 */
package com.elnovex.eink.data;

import com.elnovex.eink.data.draft.CharNode;

/**
 * A handwritten character: its strokes, the recognised char and the candidates.
 */
public interface HandwritingTextNode extends CompositeGraphicsNode, Flattenable {

    CandidateNode getCandidateNode();

    CharNode getCharNode();

    StrokesNode getStrokesNode();

    void setCharNode(CharNode charNode);
}
