/*
 * The top of a tree. Besides the composite and flattening contracts, it gives the current focus
 * node, merges another root under a Matrix and sets attributes on many nodes in one call.
 */
package com.elnovex.eink.data;

import android.graphics.Matrix;

/**
 * Root of a node tree; changes made through it go to its focus node.
 */
public interface RootGraphicsNode extends CompositeGraphicsNode, Flattenable {

    CompositeGraphicsNode getFocusNode();

    void merge(RootGraphicsNode model, Matrix transform);

    void setAttributes(NodeSequence nodes, Object[] attributes);
}
