/*
 * Text settings are set/get pairs, except padding, which is set as four floats in left, top,
 * right, bottom order and has no getter.
 */
package com.elnovex.pennable.content.ink;

/**
 * Drawing attributes with the text settings of an ink editor: text size, line height, font and
 * padding.
 */
public interface DrawingAttributesEx extends DrawingAttributes {
	void setTextSize(float textSize);

	float getTextSize();

	void setLineHeight(float lineHeight);

	float getLineHeight();

	void setFontFamilyName(String fontFamilyName);

	String getFontFamilyName();

	void setPadding(float left, float top, float right, float bottom);
}
