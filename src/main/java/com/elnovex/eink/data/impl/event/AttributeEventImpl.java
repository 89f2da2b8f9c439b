/*
 * Carries an attribute change as an event in one of two shapes, chosen by the constructor: a
 * single node with a copy taken before the change (event type 1), or a sequence of nodes (event
 * type 5). In both shapes changeAttributes holds the new values and changedType says which kind of
 * attribute changed.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.event.AttributeEvent;

/**
 * AttributeEvent 实现类
 */
public class AttributeEventImpl extends AbstractEvent implements
		AttributeEvent {

	private GraphicsNode changeNode;

	private Object[] changeAttributes;

	private GraphicsNode originNode;

	final short changedType;

	private NodeSequence changingNodes;

	@Override
	public Object[] getChangeAttributes() {
		return this.changeAttributes;
	}

	@Override
	public GraphicsNode getChangeNode() {
		return this.changeNode;
	}

	@Override
	public short getChangedType() {
		return this.changedType;
	}

	@Override
	public NodeSequence getChangingNodes() {
		return this.changingNodes;
	}

	@Override
	public GraphicsNode getOriginNode() {
		return this.originNode;
	}

	/**
	 * 原子节点属性改变所用的事件
	 * 
	 * @param changedType
	 *            改变的属性的类型
	 * @param changeNode
	 *            改变属性的节点
	 * @param originNode
	 *            改变前的备份
	 * @param changeAttributes
	 *            改变后的值
	 */
	public AttributeEventImpl(short changedType, GraphicsNode changeNode, GraphicsNode originNode, Object[] changeAttributes) {
		// In the single-node form changingNodes stays null, so readers of type 1 events use
		// getChangeNode and getOriginNode.
		super((short) 1);
		this.changeNode = changeNode;
		this.changeAttributes = changeAttributes;
		this.originNode = originNode;
		this.changedType = changedType;
	}

	/**
	 * 复合节点属性改变所用的事件
	 * 
	 * @param changedType
	 *            改变的属性的类型
	 * @param changingNodes
	 *            改变属性的节点
	 * @param changeAttributes
	 *            改变后的值
	 */
	public AttributeEventImpl(short changedType, NodeSequence changingNodes, Object[] changeAttributes) {
		// In the sequence form changeNode and originNode stay null, so readers of type 5 events
		// use getChangingNodes.
		super((short) 5);
		this.changingNodes = changingNodes;
		this.changeAttributes = changeAttributes;
		this.changedType = changedType;
	}
}
