/*
 * Maps a handwriting text node to an empty element with tag 2272; reading keeps a given node, or
 * else makes a strokes text node from the factory.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;

public class HandwritingTextBridge extends AbstractBridge {

    @Override
    public Element buildElement(Document doc, GraphicsNode node) {
        return doc.createElement(getLocalName());
    }

    @Override
    public GraphicsNode buildGraphicsNode(GraphicsNode node, Element element) {
        if (node == null) { node = GraphicsNodeFactory.newStrokesTextNode(); }
        return node;
    }

    @Override
    public int getLocalName() {
        return 2272;
    }

}
