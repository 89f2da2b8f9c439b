/*
 * Abstract text label that draws by turning its text into character cells through the subclass's
 * toCells and drawing each cell with this label's shadow. The cells read colour, font, style and
 * hollow mode back from this node when they draw, while toCells reads region, text and inset. Text
 * and region must be non-null before drawing. The cells are rebuilt on every draw, so changed
 * properties apply to the next draw.
 */
package com.elnovex.enote.template.layout.node.label;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.elnovex.enote.template.PageAttributes;
import com.elnovex.enote.template.layout.node.LayoutNode;

public abstract class LabelNode extends LayoutNode {
	protected Rect region;

	protected String text;

	protected boolean hollow;

	/**
	 * Fraction of each cell's width and height taken off every side. For example, 0.1 on a
	 * 50-pixel-wide cell removes 5 pixels on the left and 5 on the right, leaving 40.
	 */
	protected float inset;

	protected int textColor;

	protected Typeface textFont;

	protected LabelStyle style;

	protected ShadowLayer shadowLayer;

	@Override
	public void draw(Canvas c, PageAttributes pageAttributes) {
		CharCell[] cells = toCells();
		for (CharCell cell : cells) {
			cell.draw(c, shadowLayer);
		}
	}

	public abstract CharCell[] toCells();

	public Rect getRegion() {
		return region;
	}

	public void setRegion(Rect region) {
		this.region = region;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isHollow() {
		return hollow;
	}

	public void setHollow(boolean hollow) {
		this.hollow = hollow;
	}

	public float getInset() {
		return inset;
	}

	public void setInset(float inset) {
		this.inset = inset;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public Typeface getTextFont() {
		return textFont;
	}

	public void setTextFont(Typeface textFont) {
		this.textFont = textFont;
	}

	public LabelStyle getStyle() {
		return style;
	}

	public void setStyle(LabelStyle style) {
		this.style = style;
	}

	public ShadowLayer getShadowLayer() {
		return shadowLayer;
	}

	public void setShadowLayer(ShadowLayer shadowLayer) {
		this.shadowLayer = shadowLayer;
	}

	public static class LabelStyle {
		public boolean bold;
		public boolean italic;
		public boolean underline;
	}
}
