/*
 * Callbacks in a before/on pattern, with two overloads each. One overload is for a node sequence
 * being swapped for another and one is for new attributes on a sequence. A last callback receives
 * the old nodes once the change is over.
 */
package com.elnovex.eink.data;

/**
 * Told before and after nodes of a sequence change.
 */
public interface GraphicsNodeChangeListener {

    void beforeGraphicsNodeChanged(NodeSequence currNodes, NodeSequence newNodes);

    void beforeGraphicsNodeChanged(NodeSequence currNodes, Object[] attributes);

    void onGraphicsNodeChanged(NodeSequence currNodes, NodeSequence newNodes);

    void onGraphicsNodeChanged(NodeSequence newNodes, Object[] oldAttributes);

    void afterGraphicsNodeChanged(NodeSequence oldNodes);
}
