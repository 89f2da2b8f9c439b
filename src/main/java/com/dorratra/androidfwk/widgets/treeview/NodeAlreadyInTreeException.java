/*
 * Thrown by addAfterChild when the id is already registered. The message names both the new id and
 * the id of the node found.
 */
package com.dorratra.androidfwk.widgets.treeview;

/**
 * 节点已在树中，不能再次加入
 */
public class NodeAlreadyInTreeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NodeAlreadyInTreeException(String id, String oldNode) {
		super("The node has already been added to the tree: " + id + ". Old node is:" + oldNode);
	}
}
