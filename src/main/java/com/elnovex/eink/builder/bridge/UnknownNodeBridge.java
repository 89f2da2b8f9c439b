/*
 * Keeps elements with no other handler: the node wraps the original element, and buildElement
 * returns that same element, so its content passes through a round trip as it was read.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.UnknownNode;

public class UnknownNodeBridge extends AbstractBridge {
    @Override
    public int getLocalName() {
        return 32512;
    }

    @Override
    public GraphicsNode buildGraphicsNode(GraphicsNode node, Element element) {
        if (node == null) {
            // A node passed in by the caller is kept; the element is wrapped only for a new node.
            node = new UnknownNode(element);
        }
        return node;
    }

    @Override
    public Element buildElement(Document document, GraphicsNode componentAttributeOwner) {
        // The node must be an UnknownNode; no new element is created.
        UnknownNode node = (UnknownNode) componentAttributeOwner;
        return node.getElement();
    }
}
