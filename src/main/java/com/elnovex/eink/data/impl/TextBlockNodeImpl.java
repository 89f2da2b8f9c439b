/*
 * The text block implementation; all of its behaviour comes from FlattenableNode, built with true,
 * the same way PictGraphicsNodeImpl is built.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.draft.TextBlockNode;

/**
 * 文本块节点: its children are paragraph nodes; the sequence it gives is a live editable view of
 * their leaves.
 */
public class TextBlockNodeImpl extends FlattenableNode implements TextBlockNode {

	public TextBlockNodeImpl() {
		super(true);
	}
}
