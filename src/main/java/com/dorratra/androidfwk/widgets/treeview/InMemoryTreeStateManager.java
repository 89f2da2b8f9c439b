/*
 * Keeps a tree of ids in memory. allNodes maps each id to its Node, and topLevel lists the roots
 * in order; a null id always stands for the top level. Expanding and collapsing only flip the
 * visible flag of children. getVisibleList walks down from topLevel and enters a node's children
 * only when that node is visible. Every public method is synchronized on the manager, and because
 * the manager is Serializable the ids must be serializable too.
 */
package com.dorratra.androidfwk.widgets.treeview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存在内存中的树（可序列化，可放进Bundle传给其它页面）。
 * 新节点默认可见，即父节点处于展开状态。
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

	private static final long serialVersionUID = 1L;

	private static class Node<T> implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		final T id;
		final T parent;
		final int level;
		final List<T> children = new ArrayList<T>();
		/**
		 * Every child of one parent keeps the same value: adding copies the first sibling's flag,
		 * and expand and collapse set all the children. Roots are never hidden.
		 */
		boolean visible = true;

		Node(T id, T parent, int level) {
			this.id = id;
			this.parent = parent;
			this.level = level;
		}
	}

	private final Map<T, Node<T>> allNodes = new HashMap<T, Node<T>>();
	private final List<T> topLevel = new ArrayList<T>();

	private Node<T> getNodeFromTreeOrThrow(T id) {
		if (id == null) {
			throw new NodeNotInTreeException("(null)");
		}
		Node<T> node = allNodes.get(id);
		if (node == null) {
			throw new NodeNotInTreeException(id.toString());
		}
		return node;
	}

	private List<T> childrenOf(T id) {
		// An unknown or, through getNodeFromTreeOrThrow, null id throws NodeNotInTreeException.
		// For the top level the live topLevel list is returned, so callers can insert into it.
		return id == null ? topLevel : getNodeFromTreeOrThrow(id).children;
	}

	@Override
	public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
		Node<T> node = getNodeFromTreeOrThrow(id);
		boolean withChildren = !node.children.isEmpty();
		// Expanded is read from the first child only. For example, after collapseChildren on this
		// node every child is hidden, so expanded is false even though withChildren stays true.
		boolean expanded = withChildren && allNodes.get(node.children.get(0)).visible;
		return new TreeNodeInfo<T>(id, node.level, withChildren, node.visible, expanded);
	}

	@Override
	public synchronized List<T> getChildren(T id) {
		return new ArrayList<T>(childrenOf(id));
	}

	@Override
	public synchronized T getParent(T id) {
		return getNodeFromTreeOrThrow(id).parent;
	}

	@Override
	public synchronized void addAfterChild(T parent, T newChild, T afterChild) {
		Node<T> old = allNodes.get(newChild);
		if (old != null) {
			throw new NodeAlreadyInTreeException(String.valueOf(newChild), String.valueOf(old.id));
		}
		List<T> siblings = childrenOf(parent);
		// childrenOf has already thrown for a parent that is not in the tree, so this lookup is
		// non-null. A root gets level 0, its child 1, and so on.
		int level = parent == null ? 0 : allNodes.get(parent).level + 1;
		Node<T> node = new Node<T>(newChild, parent, level);
		if (parent != null && !siblings.isEmpty()) {
			// 与兄弟节点同样显示或隐藏
			node.visible = allNodes.get(siblings.get(0)).visible;
		}
		// An afterChild that is null or not among the siblings gives -1, so the node goes last.
		// For example, siblings [a, b] with afterChild a become [a, new, b].
		int index = afterChild == null ? -1 : siblings.indexOf(afterChild);
		if (index < 0) {
			siblings.add(newChild);
		} else {
			siblings.add(index + 1, newChild);
		}
		allNodes.put(newChild, node);
	}

	@Override
	public synchronized void expandDirectChildren(T id) {
		for (T child : childrenOf(id)) {
			allNodes.get(child).visible = true;
		}
	}

	@Override
	public synchronized void collapseChildren(T id) {
		if (id == null) {
			// 顶层节点总是可见，只收起它们的子孙
			for (T child : topLevel) {
				collapseChildren(child);
			}
			return;
		}
		// All descendants are hidden, not just the direct children. A later expandDirectChildren
		// on this node therefore shows only one level.
		for (T child : childrenOf(id)) {
			allNodes.get(child).visible = false;
			collapseChildren(child);
		}
	}

	@Override
	public synchronized List<T> getVisibleList() {
		List<T> result = new ArrayList<T>();
		addVisible(topLevel, result);
		return result;
	}

	private void addVisible(List<T> ids, List<T> result) {
		for (T id : ids) {
			Node<T> node = allNodes.get(id);
			// The subtree of a hidden node is skipped, which gives a pre-order walk over the
			// visible part.
			if (node.visible) {
				result.add(id);
				addVisible(node.children, result);
			}
		}
	}
}
