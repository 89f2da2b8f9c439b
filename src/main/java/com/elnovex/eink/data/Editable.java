/*
 * Declares the edits on a node sequence: appending, inserting, deleting, replacing, reordering and
 * changing attributes, each for a single node or a whole sequence. The sequence is also a change
 * source, so listeners can follow every edit. The attribute setters return a NodeSequence.
 */
package com.elnovex.eink.data;

import java.util.HashMap;

/**
 * A node sequence that can be changed; every change goes to the owning node and fires its events.
 */
public interface Editable extends NodeSequence, GraphicsNodeChangeSource {

    void append(GraphicsNode node);

    void append(NodeSequence nodes);

    void bringForeground(GraphicsNode node);

    void bringForeground(NodeSequence nodes);

    void clear();

    void delete(GraphicsNode node);

    void delete(NodeSequence nodes);

    void insert(int start, GraphicsNode node);

    void insert(int start, NodeSequence nodes);

    int posAt(GraphicsNode node);

    void removeAttribute(NodeSequence nodes, Object attribute);

    void replace(GraphicsNode source, GraphicsNode target);

    void replace(NodeSequence replaceNodes, NodeSequence targetNodes);

    void restoreOriginLocate(HashMap<Integer, GraphicsNode> locates);

    NodeSequence setAttribute(NodeSequence nodes, Object attribute);

    NodeSequence setAttributes(NodeSequence nodes, Object[] attributes);

    NodeSequence setBatchAttributes(NodeSequence nodes, Object[] attributes);
}
