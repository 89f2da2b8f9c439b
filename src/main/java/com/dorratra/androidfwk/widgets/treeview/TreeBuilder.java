/*
 * Builds a tree one relation at a time. Each child is appended after its last sibling through
 * addAfterChild, which is given no afterChild.
 */
package com.dorratra.androidfwk.widgets.treeview;

/**
 * 按“父-子”关系逐条建树
 */
public class TreeBuilder<T> {

	private final TreeStateManager<T> manager;

	public TreeBuilder(TreeStateManager<T> manager) {
		this.manager = manager;
	}

	/**
	 * 把child加到parent之下（parent为null时为顶层节点）。
	 * parent不在树中时抛出NodeNotInTreeException，child已在树中时抛出NodeAlreadyInTreeException。
	 */
	public synchronized void addRelation(T parent, T child) {
		manager.addAfterChild(parent, child, null);
	}
}
