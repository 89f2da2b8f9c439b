/*
 * Carries one change of a node to the tree's change listeners.
 */
package com.elnovex.widget.inkBrowser.gvt.event;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

/**
 * A change of a node: the id tells started (9800) from completed (9801); type and attribute say
 * what changed, the change source which node caused it.
 */
public class GraphicsNodeChangeEvent {
	private final GraphicsNode source;
	private final int id;
	/**
	 * Change source, type and attribute are set after construction and stay null or 0 until then;
	 * only the source node and the id are fixed.
	 */
	private GraphicsNode changeSrc;
	private int type;
	private int attrName;

	public GraphicsNodeChangeEvent(GraphicsNode source, int id) {
		this.source = source;
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public GraphicsNode getChangeSrc() {
		return changeSrc;
	}

	public void setChangeSrc(GraphicsNode changeSrc) {
		this.changeSrc = changeSrc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAttrName() {
		return attrName;
	}

	public void setAttrName(int attrName) {
		this.attrName = attrName;
	}
}
