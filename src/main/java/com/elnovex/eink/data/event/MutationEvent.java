/*
 * The payload of a change to a parent's children. It carries a short changed-type code, the old
 * and new children as sequences, a reference node and an Integer-keyed map of nodes.
 */
package com.elnovex.eink.data.event;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;

import java.util.HashMap;

/**
 * The children of a node changed. Changed types: 1 append, 2 insert, 3 remove, 4 reset in place,
 * 5 restore to earlier positions.
 */
public interface MutationEvent extends Event {

    short getChangedType();

    HashMap<Integer, GraphicsNode> getHashNodes();

    NodeSequence getNewChildrenChanged();

    NodeSequence getOldChildrenChanged();

    CompositeGraphicsNode getParent();

    GraphicsNode getReferenceNode();
}
