/*
 * Geometry changes come as move, rotate about (px, py), scale and transform by a Matrix, the last
 * with an isSave overload; hitTest takes a point and a threshold.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * One stroke of an ink: its points, bounds and place in the ink.
 */
public interface Stroke {
	int getId();

	float[] getPoints();

	long getDownTime();

	long getUpTime();

	DrawingAttributes getDrawingAttributes();

	void setDrawingAttributes(DrawingAttributes da);

	Ink getInk();

	boolean isDeleted();

	RectF getBoundingBox();

	boolean hitTest(float x, float y, float threshold);

	void move(float dx, float dy);

	void rotate(float degrees, float px, float py);

	void scale(float sx, float sy);

	void transform(Matrix tr);

	void transform(Matrix tr, boolean isSave);
}
