/*
 * The picture node implementation; all of its behaviour comes from FlattenableNode, which is built
 * with true as the only argument.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.PictGraphicsNode;

/**
 * A picture made of stroke nodes; the sequence it gives is a live editable view of them.
 */
public class PictGraphicsNodeImpl extends FlattenableNode implements PictGraphicsNode {

	public PictGraphicsNodeImpl() {
		super(true);
	}
}
