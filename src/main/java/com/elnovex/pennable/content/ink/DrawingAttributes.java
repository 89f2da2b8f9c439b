/*
 * Each property is a get/set pair: colour, flags and pen tip are ints, and width and height are
 * separate floats.
 */
package com.elnovex.pennable.content.ink;

/**
 * How strokes are drawn: pen tip, width and height of the pen, colour and flags.
 */
public interface DrawingAttributes {
	int getFlags();

	void setFlags(int flags);

	int getColor();

	void setColor(int color);

	float getWidth();

	void setWidth(float width);

	float getHeight();

	void setHeight(float height);

	int getPenTip();

	void setPenTip(int penTip);
}
