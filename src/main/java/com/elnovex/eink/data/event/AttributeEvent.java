/*
 * The payload of an attribute change: the attributes applied, either the single node or the
 * sequence affected, a short changed-type code and an origin node.
 */
package com.elnovex.eink.data.event;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;

/**
 * Attributes of one node (changeNode) or of several (changingNodes) changed.
 */
public interface AttributeEvent extends Event {

    Object[] getChangeAttributes();

    GraphicsNode getChangeNode();

    short getChangedType();

    NodeSequence getChangingNodes();

    GraphicsNode getOriginNode();
}
