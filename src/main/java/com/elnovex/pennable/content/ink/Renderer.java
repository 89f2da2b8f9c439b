/*
 * Draw overloads take one stroke or a set, with or without DrawingAttributes. getViewTransform
 * reads the view transform into the caller's Matrix, and setViewTransform sets it.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Draws strokes under a view transform.
 */
public interface Renderer {
	void draw(Canvas canvas, Stroke stroke);

	void draw(Canvas canvas, Strokes strokes);

	void draw(Canvas canvas, Stroke stroke, DrawingAttributes attributes);

	void draw(Canvas canvas, Strokes strokes, DrawingAttributes attributes);

	void getViewTransform(Matrix matrix);

	void setViewTransform(Matrix matrix);

	void move(float dx, float dy);

	void rotate(float degrees, float px, float py);

	void dispose();
}
