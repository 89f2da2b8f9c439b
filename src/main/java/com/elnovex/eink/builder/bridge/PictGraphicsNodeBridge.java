/*
 * Maps a PictGraphicsNodeImpl node to an empty element with tag 2288; reading keeps a given node
 * or, when none is passed, makes a strokes text node from the factory.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;

public class PictGraphicsNodeBridge extends AbstractBridge {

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
        return 2288;
    }

}
