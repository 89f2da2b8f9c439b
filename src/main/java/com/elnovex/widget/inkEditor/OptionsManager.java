/*
 * Holds the editor's current drawing and text options. Text size and line height are kept in step
 * through LayoutUtil, so setting either one recomputes the other. Bold and italic are packed as
 * bits into one style integer.
 */
package com.elnovex.widget.inkEditor;

import android.graphics.RectF;

import com.elnovex.util.LayoutUtil;

public class OptionsManager {
	private float strokeWidth = 1;
	private float shapeWidth = 1;
	private float textSize = 30;
	/**
	 * Depends on textSize being initialized above it, because field initializers run in
	 * declaration order.
	 */
	private float lineHeight = LayoutUtil.getLineHeight(textSize);
	private int textStyle = 0;
	private String fontFamilyName = null;
	private float fontAscent = 0;
	private RectF padding = new RectF();

	public OptionsManager(InkContext context) {
	}

	public void setFontAscent(float value) {
		this.fontAscent = value;
	}

	public float getFontAscent() {
		return fontAscent;
	}

	public void setSrokeWidth(float width) {
		strokeWidth = width;
	}

	public float getSrokeWidth() {
		return strokeWidth;
	}

	public float getShapeWidth() {
		return shapeWidth;
	}

	public void setTextSize(float textSize) {
		// The line height is derived from the new size before the size is stored.
		this.lineHeight = LayoutUtil.getLineHeight(textSize);
		this.textSize = textSize;
	}

	public float getTextSize() {
		return textSize;
	}

	public float getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
		this.textSize = LayoutUtil.getTextSize(lineHeight);
	}

	public int getTextStyle() {
		return textStyle;
	}

	public void setBoldText(boolean val) {
		// bit 1 marks bold text
		if (val) {
			// With both flags set the style is 3; clearing bold then leaves 2.
			textStyle |= 1;
		} else {
			textStyle &= ~1;
		}
	}

	public void setItalicText(boolean val) {
		// bit 2 marks italic text
		if (val) {
			textStyle |= 2;
		} else {
			textStyle &= ~2;
		}
	}

	public void setFontFamilyName(String fontFamilyName) {
		this.fontFamilyName = fontFamilyName;
	}

	public String getFontFamilyName() {
		return fontFamilyName;
	}

	public void setPadding(float x0, float y0, float x1, float y1) {
		padding.set(x0, y0, x1, y1);
	}

	/**
	 * Returns the stored RectF itself, so changes a caller makes to it alter the padding kept
	 * here.
	 */
	public RectF getPadding() {
		return padding;
	}
}
