/*
 * A read-only view of nodes by int index, offering lookup, membership, sub-ranges and copies into
 * a fresh array or a caller's array at an offset.
 */
package com.elnovex.eink.data;

/**
 * An ordered, indexed sequence of graphics nodes.
 */
public interface NodeSequence {

    boolean contains(GraphicsNode node);

    void getNodes(int start, int end, GraphicsNode[] dest, int destOffset);

    int indexOf(GraphicsNode node);

    int length();

    GraphicsNode nodeAt(int index);

    NodeSequence subSequence(int start, int end);

    GraphicsNode[] toArray();
}
