/*
 * Layout size is set as one width and height pair and read back one value at a time; line spacing
 * is set as a multiplier and an added amount.
 */
package com.elnovex.pennable.enote.content;

/**
 * The layout settings of an enote: page size, text size, line spacing, baselines and stroke width.
 */
public interface EnoteAttributes {
	void setLayoutSize(int width, int height);

	int getLayoutWidth();

	int getLayoutHeight();

	float getLineHeight();

	void setDefaultTextSize(float size);

	void setLineSpaceing(float spaceMul, float spaceAdd);

	void setLinebaseShift(int shift);

	void setInputBaseline(float top, float bottom);

	float getStrokeWidth();

	void setStrokeWidth(float width);
}
