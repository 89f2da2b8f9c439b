/*
 * Writes a canvas node as an element with tag 2048 and rebuilds a fresh CanvasGraphicsNodeImpl
 * from it. The canvas size travels as a float array under attribute 112.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.RectF;

import com.elnovex.dom.Document;
import com.elnovex.dom.Element;
import com.elnovex.dom.FloatArrayValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.impl.CanvasGraphicsNodeImpl;
import com.elnovex.eink.style.LayoutRectF;

public class CanvasGraphicsNodeBridge extends AbstractBridge {
	@Override
	public Element buildElement(Document doc, GraphicsNode node) {
		Element ret = doc.createElement(getLocalName());
		CanvasGraphicsNode canvas = ((CanvasGraphicsNode) node);

		final Object obj = canvas.getAttribute(LayoutRectF.class);
		// When a layout rect is present, an empty one is overwritten in place with the canvas
		// size, which changes the node's own attribute; the element gets no attribute here.
		if (obj != null) {
			// Ensure all the canvas have a boundary
			final RectF rect = ((LayoutRectF) obj).getValue();
			if (rect.isEmpty()) {
				rect.left = 0;
				rect.top = 0;
				rect.right = canvas.getCanvasWidth();
				rect.bottom = canvas.getCanvasHeight();
			}
		}
		else {
			// No layout rect: store the canvas size as one
			final float [] rect = new float [] { 0, 0, canvas.getCanvasWidth(), canvas.getCanvasHeight() };
			// An 800 by 600 canvas is stored as {0, 0, 800, 600}.
			ret.setAttribute(112, new FloatArrayValue(rect));
		}

		return ret;
	}

	@Override
	public GraphicsNode buildGraphicsNode(GraphicsNode parent, Element element) {
		GraphicsNode ret = new CanvasGraphicsNodeImpl();

		Value v = element.getAttribute(112);
        if (null != v) {
            // Entries 2 and 3 are read as width and height, so the array needs at least four
            // entries.
            float [] rect = v.getFloatArray();
			((CanvasGraphicsNode) ret).setCanvasSize(rect[2], rect[3]);
        }

		return ret;
	}

	@Override
	public int getLocalName() {
		return 2048;
	}
}
