/*
 * Draws one character of a label inside its own rectangle. Colour, typeface, style and hollow mode
 * are read from the owning label each time the cell draws.
 */
package com.elnovex.enote.template.layout.node.label;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elnovex.enote.template.util.TextDrawer;

public class CharCell {
	private LabelNode parent;
	private char theChar;
	private Rect region;
	private Paint paint;
	
	
	public CharCell(LabelNode parent, char theChar, Rect region) {
		this.parent = parent;
		this.theChar = theChar;
		this.region = region;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	public void draw(Canvas c, ShadowLayer shadowLayerStyle) {
		paint.setColor(parent.getTextColor());
		paint.setTypeface(parent.getTextFont());
		
		if (shadowLayerStyle != null) {
			paint.setShadowLayer(shadowLayerStyle.radius, shadowLayerStyle.dx, shadowLayerStyle.dy, shadowLayerStyle.color);
		} else {
			paint.setShadowLayer(0, 0, 0, 0);
		}
		
		
		LabelNode.LabelStyle style = parent.getStyle();
		// With no style, the new paint keeps its defaults of no fake bold, no skew and no
		// underline. Italic is imitated with a 0.25 horizontal skew.
		if (style != null) {
			paint.setFakeBoldText(style.bold);
			paint.setTextSkewX(style.italic ? 0.25f: 0f);
			paint.setUnderlineText(style.underline);
		}
		
		if (parent.isHollow()) {
			TextDrawer.drawHollowChar(c, paint, theChar, region);	
		} else {
			TextDrawer.drawChar(c, paint, theChar, region);	
		}
		
	}
}
