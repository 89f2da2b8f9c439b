package com.elnovex.widget.inkBrowser.bridge;

/**
 * Joins one kind of DOM element (its tag number) to one kind of graphics node (its node type).
 */
public interface Bridge {
	/**
	 * A bridge to use for one element in a dynamic context: a new one, or this when it keeps no
	 * state of its own.
	 */
	Bridge getInstance();

	/**
	 * The tag number of the element.
	 */
	int getLocalName();

	/**
	 * The node type of the graphics node.
	 */
	int getNodeType();
}
