/*
 * Writes a char node's text as a char array under attribute 576 of a tag 2128 element, and reads
 * it back into a new or given node.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.draft.CharNode;

public class CharNodeBridge extends AbstractBridge {

	@Override
	public Element buildElement(Document doc, GraphicsNode node) {
		String text = ((CharNode) node).getText();

		Element elem = doc.createElement(getLocalName());

		char[] charArray = text.toCharArray();
		// The same array is also added to the document's text store.
		doc.addText(charArray);
		elem.setAttribute(576, new CharArrayValue(charArray));
		return elem;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode node, Element element) {
		Value v = element.getAttribute(576);

		if (v != null) {
			// The attribute must be a CharArrayValue; without the attribute, the given node is
			// returned unchanged.
			String text = ((CharArrayValue) v).toString();

			if (node == null) { node = GraphicsNodeFactory.newCharNode(); }

			((CharNode) node).setText(text);
		}
		return node;
	}

	@Override
	public int getLocalName() {
		return 2128;
	}
}
