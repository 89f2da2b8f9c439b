/*
 * Describes a change to a composite node's children as an event of type 2, holding an old and a
 * new sequence of children, a reference node and, optionally, a map of nodes keyed by integer. The
 * parent is not stored; it is read back from the event target, which the dispatcher sets.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.event.MutationEvent;

import java.util.HashMap;

public class MutationEventImpl extends AbstractEvent implements MutationEvent {

	final NodeSequence oldChildren;

	final NodeSequence newChildren;

	final short changedType;

	final GraphicsNode referenceNode;

	final HashMap<Integer, GraphicsNode> hashNodes;

	@Override
	public short getChangedType() {
		return this.changedType;
	}

	@Override
	public HashMap<Integer, GraphicsNode> getHashNodes() {
		return hashNodes;
	}

	@Override
	public NodeSequence getNewChildrenChanged() {
		return this.newChildren;
	}

	@Override
	public NodeSequence getOldChildrenChanged() {
		return this.oldChildren;
	}

	@Override
	public GraphicsNode getReferenceNode() {
		return this.referenceNode;
	}

	public MutationEventImpl(short changedType, NodeSequence oldChildren,
			NodeSequence newChildren) {
		this(changedType, oldChildren, newChildren, null);
	}

	public MutationEventImpl(short changedType, NodeSequence oldChildren,
			NodeSequence newChildren, GraphicsNode referenceNode) {
		super((short) 2);
		this.oldChildren = oldChildren;
		this.newChildren = newChildren;
		this.changedType = changedType;
		this.referenceNode = referenceNode;
		// Without a map, getHashNodes returns null.
		this.hashNodes = null;
	}

	@Override
	public CompositeGraphicsNode getParent() {
		// Works only after dispatch has set the target; before that it returns null. A target that
		// is not a CompositeGraphicsNode throws ClassCastException.
		return (CompositeGraphicsNode) getTarget();
	}

	public MutationEventImpl(short changedType, NodeSequence oldChildren,
			NodeSequence newChildren, GraphicsNode referenceNode, HashMap<Integer, GraphicsNode> hashNodes) {
		super((short) 2);
		this.oldChildren = oldChildren;
		this.newChildren = newChildren;
		this.changedType = changedType;
		this.referenceNode = referenceNode;
		// Copies the map so later changes by the caller don't reach the event. A null map throws
		// NullPointerException here.
		this.hashNodes = new HashMap<Integer, GraphicsNode>(hashNodes);
	}
}
