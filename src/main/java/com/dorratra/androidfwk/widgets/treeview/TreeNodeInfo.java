/*
 * Immutable snapshot of one node, made by getNodeInfo. Later expanding or collapsing does not
 * change it, so callers must ask for a new one afterwards.
 */
package com.dorratra.androidfwk.widgets.treeview;

/**
 * 某一节点在树中的状态快照
 */
public class TreeNodeInfo<T> {

	private final T id;
	private final int level;
	private final boolean withChildren;
	private final boolean visible;
	private final boolean expanded;

	public TreeNodeInfo(T id, int level, boolean withChildren, boolean visible, boolean expanded) {
		this.id = id;
		this.level = level;
		this.withChildren = withChildren;
		this.visible = visible;
		this.expanded = expanded;
	}

	public T getId() {
		return id;
	}

	/** 顶层节点为0 */
	public int getLevel() {
		return level;
	}

	public boolean isWithChildren() {
		return withChildren;
	}

	public boolean isVisible() {
		return visible;
	}

	/** 有子节点且子节点显示 */
	public boolean isExpanded() {
		return expanded;
	}
}
