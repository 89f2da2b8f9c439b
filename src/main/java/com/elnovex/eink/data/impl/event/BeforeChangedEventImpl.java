/*
 * Signals that some children of a composite node are about to change, and carries that parent and
 * the nodes involved. Every constructor leads into the three-argument one, which uses event type 3
 * unless the caller passes another type.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.event.BeforeChangedEvent;
import com.elnovex.eink.data.impl.ArrayNodeSequence;

/**
 * BeforeChangedEvent 的实现类
 */
public class BeforeChangedEventImpl extends AbstractEvent implements
		BeforeChangedEvent {

	private CompositeGraphicsNode parent;
	private NodeSequence changingNodes;

	public BeforeChangedEventImpl(GraphicsNode changingNode) {
		// Wraps the single node in a one-element sequence and takes its current parent, so the
		// node must not be null.
		this(changingNode.getParent(), new ArrayNodeSequence(changingNode),
				(short) 3);
	}

	@Override
	public NodeSequence getChangingNodes() {
		return this.changingNodes;
	}

	public BeforeChangedEventImpl(CompositeGraphicsNode parent,
			NodeSequence changingNodes) {
		this(parent, changingNodes, (short) 3);
	}

	@Override
	public CompositeGraphicsNode getParent() {
		return this.parent;
	}

	public BeforeChangedEventImpl(CompositeGraphicsNode parent,
			NodeSequence changingNodes, short eventType) {
		super(eventType);
		this.parent = parent;
		this.changingNodes = changingNodes;
	}
}
