/*
 * Converts shape nodes to and from elements tagged 2352, copying the strokes and outline
 * attributes both ways and leaving out any that are absent.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.Path;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.PathValue;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.ShapeNode;
import com.elnovex.epen.Strokes;

/**
 * A drawn shape: its strokes (48) and its outline (640).
 */
public class ShapeBridge extends AbstractBridge {

    @Override
    public int getLocalName() {
        return 2352;
    }

    @Override
    public GraphicsNode buildGraphicsNode(GraphicsNode node, Element element) {
        // With no node to fill, a new shape node is created; a node that is passed in must be a
        // ShapeNode or the cast throws.
        if (node == null) {
            node = GraphicsNodeFactory.newShapeNode();
        }
        ShapeNode shape = (ShapeNode) node;
        Value strokesValue = element.getAttribute(48);
        // A missing attribute leaves the node's existing strokes or outline unchanged rather than
        // clearing it.
        if (strokesValue != null) {
            shape.setStrokeData((Strokes) strokesValue.getObject());
        }
        Value outlineValue = element.getAttribute(640);
        if (outlineValue != null) {
            shape.setOutline((Path) outlineValue.getObject());
        }
        return node;
    }

    @Override
    public Element buildElement(Document document, GraphicsNode node) {
        ShapeNode shape = (ShapeNode) node;
        Element r = document.createElement(getLocalName());
        // Only attributes that are set are written, so reading the element back leaves nulls where
        // the shape had none.
        if (shape.getStrokeData() != null) {
            r.setAttribute(48, new StrokesValue(shape.getStrokeData()));
        }
        if (shape.getOutline() != null) {
            r.setAttribute(640, new PathValue(shape.getOutline()));
        }
        return r;
    }
}
