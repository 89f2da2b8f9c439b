/*
 * Maps element 2096 to a text block node and back to an empty element of the same name. No
 * attributes or children are carried in either direction.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;

public class TextBlockNodeBridge extends AbstractBridge {

    @Override
    public int getLocalName() {
        return 2096;
    }

    @Override
    public Element buildElement(Document document, GraphicsNode node) {
        return document.createElement(getLocalName());
    }

    @Override
    public GraphicsNode buildGraphicsNode(GraphicsNode node, Element element) {
        // A node passed in by the caller is returned unchanged.
        if (node == null)
            node = GraphicsNodeFactory.newTextBlockNode();
        return node;
    }
}
