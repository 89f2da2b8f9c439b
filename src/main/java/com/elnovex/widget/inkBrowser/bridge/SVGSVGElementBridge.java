/*
 * Bridges the top element of a document to the canvas node. On top of the common attributes, it
 * carries the document rect between the two: it is read when the node is made, written when an
 * element is built, and written back when the node's rect is modified. Being composite, it makes
 * every child element a child of the canvas.
 */
package com.elnovex.widget.inkBrowser.bridge;

import android.graphics.RectF;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.CanvasGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;

/**
 * Bridges the top element of a document (tag 2048) to the canvas node that holds everything
 * drawn; the element keeps the document rect (112).
 */
public class SVGSVGElementBridge extends AbstractGraphicsNodeBridge {
	private static final int ATTR_DOCUMENT_RECT = 112;

	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		return new CanvasGraphicsNode();
	}

	@Override
	public GraphicsNode createGraphicsNode(BridgeContext ctx, Element e) {
		CanvasGraphicsNode node = (CanvasGraphicsNode) super.createGraphicsNode(ctx, e);
		if (node != null) {
			// The rect is applied only when the conversion yields one; otherwise the canvas keeps
			// its own.
			RectF rect = SVGUtilities.convertRectF(e.getAttribute(ATTR_DOCUMENT_RECT));
			if (rect != null) {
				node.setDocumentRect(rect);
			}
		}
		return node;
	}

	@Override
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		super.buildElement(ctx, node, e);
		RectF rect = ((CanvasGraphicsNode) node).getDocumentRect();
		if (rect != null) {
			e.setAttribute(ATTR_DOCUMENT_RECT, SVGUtilities.convertRectF(rect));
		}
	}

	@Override
	public boolean onMutation(MutationEvent me) {
		// The common attributes are handled first; only a change that is not one of them gets this
		// far.
		if (super.onMutation(me)) {
			return true;
		}
		if (me.getEventType() == MutationEvent.MODIFICATION && me.getAttrName() == ATTR_DOCUMENT_RECT) {
			CanvasGraphicsNode node = (CanvasGraphicsNode) me.getTargetNode();
			Element e = mBridgeContext.getElement(node);
			RectF rect = node.getDocumentRect();
			// A rect that is now null leaves the old attribute in place, unlike a cleared
			// transform, which is removed.
			if (e != null && rect != null) {
				e.setAttribute(ATTR_DOCUMENT_RECT, SVGUtilities.convertRectF(rect));
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isComposite() {
		return true;
	}

	public Bridge getInstance() {
		// Each dynamic use gets its own instance, so each one keeps its own mBridgeContext.
		return new SVGSVGElementBridge();
	}

	public int getLocalName() {
		return 2048;
	}

	public int getNodeType() {
		return GraphicsNode.TYPE_CANVAS;
	}
}
