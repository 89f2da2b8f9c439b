/*
 * The payload sent ahead of a change: the parent composite and the sequence of its nodes that is
 * about to change.
 */
package com.elnovex.eink.data.event;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.NodeSequence;

/**
 * Sent before nodes of a parent change.
 */
public interface BeforeChangedEvent extends Event {

    NodeSequence getChangingNodes();

    CompositeGraphicsNode getParent();
}
