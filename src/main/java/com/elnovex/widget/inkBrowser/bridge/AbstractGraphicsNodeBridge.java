/*
 * Shared base of the bridges that turn an element into a graphics node and back.
 * createGraphicsNode makes the subclass's node, applies the element's transform, visibility and
 * editability, binds the two, and, unless the context is read-only, listens to the node.
 * onMutation then writes changed attributes back to the bound element. buildElement writes a node
 * into a new element and keeps only the non-default states. mBridgeContext is overwritten by every
 * create or build, so a shared instance writes mutations into the last context it was used with.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.MutationEventListener;

/**
 * Base of the graphics node bridges. It keeps what every node has in the element: the transform
 * (512), visibility (480) and editability (496), and in an editable context it listens to the
 * node, writing those attributes back when they change.
 */
public abstract class AbstractGraphicsNodeBridge implements GraphicsNodeBridge, MutationEventListener {
	/**
	 * Attribute numbers in the element; the subclasses' own attributes must not reuse them.
	 */
	protected static final int ATTR_VISIBLE = 480;
	protected static final int ATTR_EDITABLE = 496;
	protected static final int ATTR_TRANSFORM = 512;

	/**
	 * The context of the last node made or written.
	 */
	protected BridgeContext mBridgeContext;

	/**
	 * A new, empty node of this bridge's kind.
	 */
	protected abstract GraphicsNode instantiateGraphicsNode();

	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
		mBridgeContext = ctx;
		GraphicsNode node = instantiateGraphicsNode();
		if (node == null) {
			return null;
		}
		// An absent attribute leaves the node's own default in place.
		Value v = e.getAttribute(ATTR_TRANSFORM);
		if (v != null) {
			node.setTransform(SVGUtilities.convertTransform(v));
		}
		v = e.getAttribute(ATTR_VISIBLE);
		if (v != null) {
			node.setVisible(SVGUtilities.convertBoolean(v, GraphicsNode.DEFAULT_VISIBILITY));
		}
		v = e.getAttribute(ATTR_EDITABLE);
		if (v != null) {
			node.setEditable(SVGUtilities.convertBoolean(v, true));
		}
		// The node is bound before the listener is attached, so a mutation can already find its
		// element.
		ctx.bind(e, node);
		node.mStatus = GraphicsNode.STATUS_UNCHANGED;
		// In a read-only context the node gets no listener, so its changes never reach the
		// document.
		if (!ctx.isReadOnly()) {
			node.setMutationEventListener(this);
		}
		return node;
	}

	public void buildGraphicsNode(BridgeContext ctx, Element e, GraphicsNode node) {
	}

	/**
	 * Writes the transform, and visibility and editability when they are not the defaults.
	 */
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		mBridgeContext = ctx;
		if (node.getTransform() != null) {
			e.setAttribute(ATTR_TRANSFORM, SVGUtilities.convertTransform(node.getTransform()));
		}
		if (!node.isVisible()) {
			e.setAttribute(ATTR_VISIBLE, SVGUtilities.convertBoolean(false));
		}
		if (!node.isEditable()) {
			e.setAttribute(ATTR_EDITABLE, SVGUtilities.convertBoolean(false));
		}
	}

	/**
	 * @return true when the change was one of the common attributes and has been written
	 */
	public boolean onMutation(MutationEvent me) {
		// Only attribute modifications are written back; additions and removals are left to the
		// tree listener in GVTBuilder.
		if (me.getEventType() != MutationEvent.MODIFICATION || mBridgeContext == null) {
			return false;
		}
		GraphicsNode node = me.getTargetNode();
		Element e = mBridgeContext.getElement(node);
		// A node whose element is gone, or was never bound, has nothing to write into.
		if (e == null) {
			return false;
		}
		switch (me.getAttrName()) {
		case ATTR_TRANSFORM:
			if (node.getTransform() == null) {
				// A cleared transform removes the attribute, so a rebuild gives the node no
				// transform.
				e.getAttributes().remove(ATTR_TRANSFORM);
			} else {
				e.setAttribute(ATTR_TRANSFORM, SVGUtilities.convertTransform(node.getTransform()));
			}
			return true;
		case ATTR_VISIBLE:
			e.setAttribute(ATTR_VISIBLE, SVGUtilities.convertBoolean(node.isVisible()));
			return true;
		case ATTR_EDITABLE:
			e.setAttribute(ATTR_EDITABLE, SVGUtilities.convertBoolean(node.isEditable()));
			return true;
		}
		return false;
	}

	public boolean isComposite() {
		return false;
	}

	/**
	 * This bridge itself; a bridge that keeps state per element gives a new one.
	 */
	public Bridge getInstance() {
		return this;
	}
}
