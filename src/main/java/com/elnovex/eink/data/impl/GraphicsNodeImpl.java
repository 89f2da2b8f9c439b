/*
 * Base of every graphics node: it holds the attribute set, the parent link, the id assigned by the
 * tree and the online flag, and it dispatches events before and after attribute edits. The
 * mutators check isOnline and throw ChangeOnlineException, so a node can only be edited while it
 * is not online. setParent drives tree membership: it copies the online state from the parent and,
 * when the root changes, calls setRoot, which takes a new id from the root's counter. Equality and
 * hash code depend on that id alone.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.ChangeOnlineException;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventListener;
import com.elnovex.eink.data.event.EventTarget;
import com.elnovex.eink.data.impl.event.AttributeEventImpl;
import com.elnovex.eink.data.impl.event.BeforeChangedEventImpl;
import com.elnovex.eink.data.impl.event.EventSupport;
import com.elnovex.eink.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphicsNodeImpl implements GraphicsNode,EventTarget {

	/**
	 * State of a node attached to an online tree.
	 */
	protected static final int ONLINE_STATE = 1;

	/**
	 * Stored as the interface type, but getParent reads it back with a cast to
	 * CompositeGraphicsNodeImpl.
	 */
	private CompositeGraphicsNode parent;
	protected AttributeSet attributeSet = new AttributeSet();
	/**
	 * Stays 0 until the node joins a tree that has a root, so nodes that never received an id are
	 * equal to each other under equals. It is replaced when the node moves to another root, which
	 * also changes the hash code.
	 */
	private int id = 0;

	/**
	 * Holds either 0 or ONLINE_STATE. It is volatile so that isOnline sees the latest value
	 * written by setOnline on any thread.
	 */
	private volatile int onlineState = 0;

	private EventSupport eventSupport;

	public GraphicsNodeImpl() {

	}

	/**
	 * Never returns null. For example, {a, null, b} gives {a, b}, and a null array gives an empty
	 * array.
	 */
	private Object[] withoutNulls(Object[] attributes) {
		List<Object> temp = new ArrayList<Object>();
		if (attributes != null) {
			for (int i = 0; i < attributes.length; i++) {
				if (attributes[i] != null) {
					temp.add(attributes[i]);
				}
			}
		}
		return temp.toArray(new Object[0]);
	}

	/** {@inheritDoc} */
	@Override
	public void addEventListener(EventListener listener, boolean useCapture) {
		// Created on the first listener, so a node that never had a listener returns null from
		// getEventSupport.
		if (eventSupport == null) {
			eventSupport = new EventSupport();
		}
		eventSupport.addEventListener(listener, useCapture);
	}

	/** {@inheritDoc} */
	@Override
	public void dispatchEvent(Event event) {
		EventSupport.dispatchEvent(this, event);
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		// The node must be offline to be disposed. Afterwards attributeSet is null, so any later
		// attribute accessor on this node throws NullPointerException.
		if (isOnline()) {
			throw new ChangeOnlineException();
		}
		parent = null;
		attributeSet.clear();
		attributeSet = null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(Object obj) {
		// Compares ids only, read from the other node through getId. Two distinct node objects
		// with the same id are therefore equal.
		return ((obj instanceof GraphicsNode) &&
				( ((GraphicsNode)obj).getId() == getId() ));
	}

	@Override
	public boolean equalsAttributes(GraphicsNode that) {
		if (that == null) return false;
		AttributeSet one = this.attributeSet;
		AttributeSet two = that.getAttributeSet();
		if (two == null) {
			// When the other node's set is null, the nodes count as equal only if this node has no
			// attributes at all.
			return one.getAll().length == 0;
		}
		if (one.equals(two)) {
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public <T> T getAttribute(Class<T> type) {
		return attributeSet.get(type);
	}


	/** {@inheritDoc} */
	@Override
	public AttributeSet getAttributeSet() {
		return attributeSet;
	}

	/** {@inheritDoc} */
	@Override
	public <T> T[] getAttributes(Class<T> attrClass) {
		return attributeSet.getAll(attrClass);
	}

	public EventSupport getEventSupport(){
		return eventSupport;
	}
	/** {@inheritDoc} */
	@Override
	public int getId() {
		return id;
	}

	@Override
	public CompositeGraphicsNodeImpl getParent() {
		return (CompositeGraphicsNodeImpl)parent;
	}

	/** {@inheritDoc} */
	@Override
	public RootGraphicsNode getRoot() {
		// The parent chain is followed up to the root, which returns itself; a node with no parent
		// yields null.
		return parent == null ? null : parent.getRoot();
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public boolean isAtomicNode() {
		return true;
	}

	@Override
	public boolean isOnline() {
		return onlineState == ONLINE_STATE;
	}

	/** {@inheritDoc} */
	@Override
	public GraphicsNodeImpl clone() {
		try {
			// Shallow copy: fields not reassigned below, such as parent and id, keep the
			// original's values.
			GraphicsNodeImpl clone = (GraphicsNodeImpl) super.clone();
			// The clone starts offline so that its attributes can be edited.
			clone.setOnline(false);
			clone.attributeSet = (AttributeSet) attributeSet.clone();
			// When the original already has an EventSupport, the clone shares that same instance,
			// so listeners added through either node reach both.
			clone.eventSupport = this.eventSupport;
			return clone;
		}
		catch (CloneNotSupportedException e) {
			throw new AssertionError("GraphicsNode clone error");
		}
	}

	/** {@inheritDoc} */
	@Override
	public void removeAttribute(Object attribute) {
		if (isOnline()) {
			throw new ChangeOnlineException();
		}

		// The before event is dispatched while the attribute is still present. The after event,
		// created with code 2, carries the removed attribute in a one-element array.
		Event evt = new BeforeChangedEventImpl(this);
		dispatchEvent(evt);
		attributeSet.remove(attribute);
		Object[] oldAttributes = { attribute };
		evt = new AttributeEventImpl((short) 2, this, this, oldAttributes);
		dispatchEvent(evt);
    }

	/** {@inheritDoc} */
	@Override
	public void removeEventListener(EventListener listener) {
		if (eventSupport != null) {
			eventSupport.removeEventListener(listener, true);
			eventSupport.removeEventListener(listener, false);
		}

	}

	/**
	 * Writes straight into the set, without the online check and without any events, unlike
	 * setAttributes.
	 */
	@Override
	public void setAttr(Object[] attributes){
		attributeSet.set(attributes);
	}


	/** {@inheritDoc} */
	@Override
	public void replaceAttributes(Object[] attributes) {
		if (isOnline()) {
			throw new ChangeOnlineException();
		}
		attributeSet.replace(attributes);
	}


	protected void setOnline(boolean flag) {
		if (flag) {
			onlineState = ONLINE_STATE;
		}
		else {
			onlineState = 0;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setAttribute(Object attr) {
		if (isOnline()) {
			throw new ChangeOnlineException();
		}
		// Wrapping the attribute in an array sends it through setAttributes, so the same events
		// fire.
		Object[] attrs = { attr };
		setAttributes(attrs);
	}

	/** {@inheritDoc} */
	@Override
	public void setAttributes(Object[] attributes) {
		if (isOnline()) {
			throw new ChangeOnlineException();
		}

		// The before event names the parent and a sequence that holds only this node; for a node
		// with no parent, getParent is null here.
		Event evt = new BeforeChangedEventImpl(this.getParent(), new ArrayNodeSequence(this), (short) 4);
		dispatchEvent(evt);

		// Nulls are dropped before storing, so null or all-null input leaves the set unchanged.
		// The after event still carries the array exactly as passed; for example, {null} stores
		// nothing but reports {null}.
		Object[] reallyAttributes = withoutNulls(attributes);
	    if (reallyAttributes != null && reallyAttributes.length > 0) {
	    	attributeSet.set(reallyAttributes);
	    }

	    Event evt1 = new AttributeEventImpl((short) 1, this, this, attributes);
	    dispatchEvent(evt1);
	}

	protected void setParent(CompositeGraphicsNode parent) {
	    // Setting the same parent again returns early, which keeps the id and skips all root
	    // handling.
	    if (parent == this.parent) {
	    	return;
	    }

	    RootGraphicsNode newRoot = null;
	    boolean onlineChanged = true;

	    if (parent != null) {
	        newRoot = parent.getRoot();
	        // The online flag is only ever turned on here. Moving under an offline parent, or to a
	        // null parent, leaves the flag as it was.
	        if (parent.isOnline()) {
	            setOnline(true);
	        }
	    }

	    // The old root must be read before the parent field is overwritten. Reading it afterwards
	    // would return the new root, and the change would never be detected.
	    RootGraphicsNode oldRoot = getRoot();
	    onlineChanged = (oldRoot != newRoot);

	    this.parent = parent;
	    // Only a change of root calls setRoot, so moving between parents in the same tree keeps
	    // the id. Moving to a null root calls setRoot(null), which keeps the old id.
	    if (onlineChanged) {
	        setRoot(newRoot);
	    }
	}

	/**
	 * Called when the node joins another tree; composites pass it on to their children.
	 */
	protected void setRoot(RootGraphicsNode root) {
	    assignId(root);
	}

	protected void assignId(RootGraphicsNode root) {
	    if (root != null) {
	        // The cast requires every root to be a RootGNI. Ids come from that root's counter, so
	        // the first node to join a fresh root gets 1 and the next gets 2.
	        id = ((RootGNI)root).nextId();
	    }
	}

}
