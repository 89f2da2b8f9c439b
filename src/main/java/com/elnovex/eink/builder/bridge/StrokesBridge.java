/*
 * Converts between element 32 and a strokes node. Attribute 48 carries the Strokes object in both
 * directions: it is read into the node when building the node and wrapped in a StrokesValue when
 * building the element.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.epen.Strokes;

public class StrokesBridge extends AbstractBridge {

    @Override
    public int getLocalName() {
        return 32;
    }

    @Override
    public GraphicsNode buildGraphicsNode(GraphicsNode node, Element element) {
        Value strokesValue = element.getAttribute(48);
        // Without attribute 48 the given node is returned untouched, which may be null.
        if (strokesValue != null) {
            Strokes strokes = (Strokes) strokesValue.getObject();
            if (node == null) {
                node = GraphicsNodeFactory.newStrokesNode();
            }
            ((StrokesNode) node).setStrokeData(strokes);
        }
        return node;
    }

    @Override
    public Element buildElement(Document document, GraphicsNode node) {
        // The node must be a StrokesNode; its stroke data is stored under attribute 48 on the new
        // element.
        Strokes strokes = ((StrokesNode) node).getStrokeData();
        Element r = document.createElement(getLocalName());
        r.setAttribute(48, new StrokesValue(strokes));
        return r;
    }
}
