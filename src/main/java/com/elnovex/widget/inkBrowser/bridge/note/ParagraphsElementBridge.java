/*
 * Pairs the paragraphs element with a composite paragraphs node. The bridge keeps no state of its
 * own, so getInstance just makes a new one.
 */
package com.elnovex.widget.inkBrowser.bridge.note;

import com.elnovex.widget.inkBrowser.bridge.AbstractGraphicsNodeBridge;
import com.elnovex.widget.inkBrowser.bridge.Bridge;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphsNode;

/**
 * Bridges the paragraphs of a draft (tag 2096) to the paragraphs node; its child elements are the
 * paragraphs.
 */
public class ParagraphsElementBridge extends AbstractGraphicsNodeBridge {

	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		return new ParagraphsNode();
	}

	/**
	 * The node is reported as composite, in line with its child paragraph elements.
	 */
	@Override
	public boolean isComposite() {
		return true;
	}

	public Bridge getInstance() {
		return new ParagraphsElementBridge();
	}

	public int getLocalName() {
		return 2096;
	}

	public int getNodeType() {
		return GraphicsNode.TYPE_ENOTE_PARAGRAPHS;
	}
}
