package com.dorratra.androidfwk.widgets.treeview;

import java.io.Serializable;
import java.util.List;

/**
 * 树的结构（父子关系、顺序）与各节点的展开状态。parent为null表示顶层。
 */
public interface TreeStateManager<T> extends Serializable {

	/**
	 * 节点状态；不在树中时抛出NodeNotInTreeException
	 */
	TreeNodeInfo<T> getNodeInfo(T id);

	/**
	 * 直接子节点（按加入顺序）；id为null时为顶层节点
	 */
	List<T> getChildren(T id);

	/**
	 * 父节点，顶层节点返回null
	 */
	T getParent(T id);

	/**
	 * 把newChild加到parent下、afterChild之后（afterChild为null时加在最后）
	 */
	void addAfterChild(T parent, T newChild, T afterChild);

	/**
	 * 显示直接子节点
	 */
	void expandDirectChildren(T id);

	/**
	 * 隐藏所有子孙节点
	 */
	void collapseChildren(T id);

	/**
	 * 当前可见的节点，按树的先序
	 */
	List<T> getVisibleList();
}
