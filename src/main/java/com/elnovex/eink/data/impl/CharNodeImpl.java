/*
 * Leaf node that holds a text string.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.draft.CharNode;

public class CharNodeImpl extends GraphicsNodeImpl implements CharNode {
	protected String text;

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		// Changing the text clears the node's attributes through setAttributes(null); setting the
		// same text keeps them.
		if (!text.equals(this.text)) {
			this.text = text;
			setAttributes(null);
		}
	}
}
