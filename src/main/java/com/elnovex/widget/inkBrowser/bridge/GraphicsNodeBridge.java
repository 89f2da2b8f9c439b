package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

/**
 * A bridge that turns an element into a graphics node, and a graphics node back into an element.
 */
public interface GraphicsNodeBridge extends Bridge {
	/**
	 * Makes the node of the element and binds the two in the context; null when the element makes
	 * no node.
	 */
	GraphicsNode createGraphicsNode(BridgeContext ctx, Element e);

	/**
	 * Called once the node's children (for a composite) have been built.
	 */
	void buildGraphicsNode(BridgeContext ctx, Element e, GraphicsNode node);

	/**
	 * Writes the node's state into its element.
	 */
	void buildElement(BridgeContext ctx, GraphicsNode node, Element e);

	/**
	 * Whether the element's children are built into children of the node.
	 */
	boolean isComposite();
}
