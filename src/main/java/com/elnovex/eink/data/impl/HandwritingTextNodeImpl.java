/*
 * Handwritten text node whose children include a strokes node, a char node and a candidate node,
 * each located by its type. Each getter scans the children and returns the first instance it
 * finds. setCharNode notifies the before-change hooks, gives the new char node this node as its
 * parent, swaps it into the children list, and then runs an empty attribute update.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.CandidateNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.HandwritingTextNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.util.ArraysUtil;

import java.util.ListIterator;

/**
 * 表示一个手写文字节点。
 * <br/>
 * 一个手写文字节点有子节点如下：
 * <ol>
 * <li>笔画对象节点：{@link StrokesNode}</li>
 * <li>字符节点：{@link CharNode}</li>
 * <li>识别候选节点：{@link CandidateNode}</li>
 * <ol/>
 * */
public class HandwritingTextNodeImpl extends FlattenableNode implements
		HandwritingTextNode {

	public HandwritingTextNodeImpl() {
		super(true);
	}

	/** {@inheritDoc} */
	@Override
	public CandidateNode getCandidateNode() {
		// Linear scan in child order: the first CandidateNode is returned, or null if none exists.
		// The other two getters work the same way.
		for (ListIterator<GraphicsNode> iter = children.listIterator(); iter.hasNext();) {
			GraphicsNode gnode = iter.next();
			if (gnode instanceof CandidateNode) {
				return (CandidateNode) gnode;
			}
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public CharNode getCharNode() {
		for (ListIterator<GraphicsNode> iter = children.listIterator(); iter.hasNext();) {
			GraphicsNode gnode = iter.next();
			if (gnode instanceof CharNode) {
				return (CharNode) gnode;
			}
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public StrokesNode getStrokesNode() {
		for (ListIterator<GraphicsNode> iter = children.listIterator(); iter.hasNext();) {
			GraphicsNode gnode = iter.next();
			if (gnode instanceof StrokesNode) {
				return (StrokesNode) gnode;
			}
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isAtomicNode() {
		// Reports itself as atomic even though it has children.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void setCharNode(CharNode charNode) {
		CharNode old = getCharNode();
		// With no previous char node, the old side of the notification is null and the new side is
		// a one-element sequence.
		if (old == null) {
			NodeSequence srcNodes = null;
			NodeSequence destNodes = new ArrayNodeSequence(ArraysUtil.toList(charNode));
			notifyBeforeChanged(srcNodes, destNodes);
		} else if (!old.equals(charNode)) {
			NodeSequence srcNodes = new ArrayNodeSequence(ArraysUtil.toList(old));
			NodeSequence destNodes = new ArrayNodeSequence(ArraysUtil.toList(charNode));
			notifyBeforeChanged(srcNodes, destNodes);
		}
		// The char node replaces the old one among the children, or is appended when none exists;
		// an empty attribute update follows, which fires attribute events and throws if the node is online.
		((GraphicsNodeImpl) charNode).setParent(this);
		ListIterator<GraphicsNode> iter = children.listIterator();
		while (iter.hasNext()) {
			if (iter.next() instanceof CharNode) {
				// set keeps the replaced node's position among the children.
				iter.set(charNode);
				break;
			}
		}
		// With no old char node, the loop ran to the end of the list, so add appends the new node
		// as the last child.
		if (old == null) {
			iter.add(charNode);
		}
		setAttributes(null);
	}
}
