/*
 * Maps a TextBoxNode's TextContent to a DOM element. buildShape reads area, font, spacing and line
 * attributes plus the first child's text, and buildElement writes them back. onMutation copies a
 * single changed field to its attribute. Font size, style and spacing use fixed defaults that
 * reading fills in and writing omits, so a default value survives a round trip without being
 * stored.
 */
package com.elnovex.widget.inkBrowser.bridge;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.MutationEvent;
import com.elnovex.widget.inkBrowser.gvt.ShapeNode;
import com.elnovex.widget.inkBrowser.gvt.TextBoxNode;

public class TextBoxElementBridge extends SVGShapeElementBridge {

	@Override
	protected GraphicsNode instantiateGraphicsNode() {
		return new TextBoxNode();
	}

	@Override
	protected void buildShape(BridgeContext ctx, Element e, ShapeNode node) {
		super.buildShape(ctx, e, node);
		TextBoxNode tn = (TextBoxNode) node;

		TextBoxNode.TextContent c = new TextBoxNode.TextContent();

		Value v = null;
		v = e.getAttribute(112);
		if (v != null) {
			c.setEditArea(SVGUtilities.convertRectF(v));
		}
		v = e.getAttribute(688);
		if (v != null) {
			c.mFontFamily = SVGUtilities.convertString(v);
		}
		v = e.getAttribute(704);
		// A missing or non-float size reads as 16, the same value buildElement skips writing. The
		// same pairing holds for style 0, spacing multiplier 1 and spacing add 0 below.
		c.mFontSize = SVGUtilities.convertFloat(v, 16);

		v = e.getAttribute(720);
		c.mFontStyle = SVGUtilities.convertInt(v, 0);

		v = e.getAttribute(432);
		c.mSpacingMult = SVGUtilities.convertFloat(v, 1);

		v = e.getAttribute(448);
		c.mSpacingAdd = SVGUtilities.convertFloat(v, 0);

		v = e.getAttribute(736);
		if (v != null) {
			c.mLinesStart = v.getIntArray();
		}
		v = e.getAttribute(752);
		if (v != null) {
			c.mLinesLeftBottom = v.getFloatArray();
		}
		if (e.size() > 0) {
			// Content is taken from the first child only, whatever its name code.
			v = e.get(0).getAttribute(576);
			if (v != null) {
				c.mContent = SVGUtilities.convertString(v);
			}
		}
		tn.setTextContent(c);
	}

	@Override
	public void buildElement(BridgeContext ctx, GraphicsNode node, Element e) {
		super.buildElement(ctx, node, e);
		TextBoxNode tn = (TextBoxNode) node;
		TextBoxNode.TextContent tc = tn.getTextContent();
		if (tc.mArea != null) {
			e.setAttribute(112, SVGUtilities.convertRectF(tc.mArea));
		}
		if (tc.mFontFamily != null) {
			e.setAttribute(688, SVGUtilities.convertString(tc.mFontFamily));
		}
		// A size of 16 writes no attribute and reads back as 16 through the default, while a size
		// of 18 is stored as a float.
		if (tc.mFontSize != 16) {
			e.setAttribute(704, SVGUtilities.convertFloat(tc.mFontSize));
		}
		if (tc.mFontStyle != 0) {
			e.setAttribute(720, SVGUtilities.convertInt(tc.mFontStyle));
		}
		if (tc.mSpacingMult != 1f) {
			e.setAttribute(432, SVGUtilities.convertFloat(tc.mSpacingMult));
		}
		if (tc.mSpacingAdd != 0f) {
			e.setAttribute(448, SVGUtilities.convertFloat(tc.mSpacingAdd));
		}
		if (tc.mLinesStart != null) {
			e.setAttribute(736, SVGUtilities.convertIntArray(tc.mLinesStart));
		}
		if (tc.mLinesLeftBottom != null) {
			e.setAttribute(752, SVGUtilities.convertFloatArray(tc.mLinesLeftBottom));
		}
		if (tc.mContent != null) {
			// A new content child is created and appended on each call, and its text is also
			// registered with the document through addText.
			Element ce = mBridgeContext.getDocument().createElement(2368);
			ce.setAttribute(576, SVGUtilities.convertString(tc.mContent));
			mBridgeContext.getDocument().addText(tc.mContent.toCharArray());
			e.add(ce);
		}
	}

	@Override
	public boolean onMutation(MutationEvent me) {
		// Only events of type 2 that the superclass did not handle are mirrored, and the method
		// returns false in every case.
		if (!super.onMutation(me) && me.getEventType() == 2) {
			int an = me.getAttrName();
			TextBoxNode tn = (TextBoxNode) me.getTargetNode();
			Element e = mBridgeContext.getElement(tn);
			TextBoxNode.TextContent tc = tn.getTextContent();
			switch (an) {
			case 112:
				e.setAttribute(an, SVGUtilities.convertRectF(tc.mArea));
				break;
			case 704:
				e.setAttribute(an, SVGUtilities.convertFloat(tc.mFontSize));
				break;
			case 720:
				e.setAttribute(an, SVGUtilities.convertInt(tc.mFontStyle));
				break;
			case 448:
				e.setAttribute(an, SVGUtilities.convertFloat(tc.mSpacingAdd));
				break;
			case 432:
				e.setAttribute(an, SVGUtilities.convertFloat(tc.mSpacingMult));
				break;
			case 688:
				e.setAttribute(an, SVGUtilities.convertString(tc.mFontFamily));
				break;
			case 736:
				e.setAttribute(an, SVGUtilities.convertIntArray(tc.mLinesStart));
				break;
			case 752:
				e.setAttribute(an, SVGUtilities.convertFloatArray(tc.mLinesLeftBottom));
				break;
			case 576:
				Element ce;
				// Content goes into the first child, matching where buildShape reads it. The child
				// is created and appended when the element has none.
				if (e.size() > 0) {
					ce = e.get(0);
				} else {
					ce = mBridgeContext.getDocument().createElement(2368);
					e.add(ce);
				}
				ce.setAttribute(an, SVGUtilities.convertString(tc.mContent));
				break;
			}
		}
		return false;
	}

	@Override
	public int getLocalName() {
		return 2080;
	}

	@Override
	public int getNodeType() {
		return 2;
	}
}
