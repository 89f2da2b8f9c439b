/*
 * Declares a two-way converter between nodes and elements and between attribute objects and
 * values. Each bridge is keyed by the number getLocalName returns.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.GraphicsNode;

/**
 * Converts one kind of node or attribute to and from its document element or value; the local
 * name is the element tag it stands for.
 */
public interface Bridge {

    int getLocalName();

    Object buildAttribute(Value value);

    Element buildElement(Document doc, GraphicsNode node);

    GraphicsNode buildGraphicsNode(GraphicsNode parent, Element element);

    Value buildValue(Object value);
}
