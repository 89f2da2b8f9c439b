/*
 * Binds stroke graphics nodes to DOM elements. buildShape reads stroke data from attribute 48 and
 * an id from attribute 304 into a StrokeNode. buildElement writes both back, and onMutation
 * mirrors later changes of either one.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.dom.StrokesValue;
import com.elnovex.dom.Value;
import com.elnovex.epen.Strokes;
import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.ShapeNode;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;

public class StrokeElementBridge extends SVGShapeElementBridge {

	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		// Each node is created against the ink held by the bridge context.
		return new StrokeImpl(mBridgeContext.getInk());
	}

	@Override
	protected void buildShape(BridgeContext ctx, Element e, ShapeNode node) {
		super.buildShape(ctx, e, node);
		StrokeNode sn = (StrokeNode) node;
		boolean noSource = true;
		Value v = null;
		v = e.getAttribute(48);
		if (v != null && v.getObject() != null) {
			sn.setStrokeData((Strokes) v.getObject());
			noSource = false;
		}
		v = e.getAttribute(304);
		if (v != null) {
			sn.setId(v.getInt());
		}
		// Elements with neither stroke data nor attribute 640 are discarded.
		v = e.getAttribute(640);
		// Attribute 640 alone is enough to keep the element. A discarded element is both detached
		// from its parent and unbound from ctx.
		noSource = noSource && v == null;
		if (noSource) {
			e.getParent().remove(e);
			ctx.unbind(e);
		}
	}

	@Override
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		super.buildElement(ctx, node, e);
		StrokeNode strokeNode = (StrokeNode) node;
		Strokes strokes = strokeNode.getStrokeData();
		if (strokes != null) {
			e.setAttribute(48, new StrokesValue(strokes));
		}
		// The id is written on every build, while stroke data is written only when the node has
		// some.
		e.setAttribute(304, SVGUtilities.convertInt(strokeNode.getId()));
	}

	@Override
	public boolean onMutation(MutationEvent me) {
		if (!super.onMutation(me) && me.getEventType() == 2) {
			int an = me.getAttrName();
			StrokeNode sn = (StrokeNode) me.getTargetNode();
			Element e = null;
			// Only a change to attribute 48 is reported as handled. After writing an id change,
			// the method still returns false.
			if (an == 48) {
				e = mBridgeContext.getElement(sn);
				e.setAttribute(an, new StrokesValue(sn.getStrokeData()));
				return true;
			} else if (an == 304) {
				e = mBridgeContext.getElement(sn);
				e.setAttribute(an, SVGUtilities.convertInt(sn.getId()));
			}
		}
		return false;
	}

	@Override
	public int getLocalName() {
		return 32;
	}

	@Override
	public int getNodeType() {
		return 0;
	}
}
