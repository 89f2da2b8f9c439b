/*
 * Thrown when a looked-up id is null or not registered. A null id appears as (null) in the
 * message.
 */
package com.dorratra.androidfwk.widgets.treeview;

/**
 * 节点（如要挂到其下的父节点）不在树中
 */
public class NodeNotInTreeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NodeNotInTreeException(String id) {
		super("The tree does not contain the node specified: " + id);
	}
}
