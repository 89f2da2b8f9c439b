/*
 * Adds only the SpanTextNode type to TextBlockNodeImpl, which is what lets RendererFactory give it
 * its own renderer.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.SpanTextNode;

/**
 * A text block of handwritten words; laid out like any text block.
 */
public class SpanTextNodeImpl extends TextBlockNodeImpl implements SpanTextNode {

	public SpanTextNodeImpl() {
		super();
	}
}
