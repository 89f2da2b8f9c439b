/*
 * Moves, rotates, transforms and hit-tests the whole set with the same signatures as one Stroke,
 * and selects sub-sets by RectF or Region. It carries saved properties, in-memory user data and a
 * StrokesEventListener; setStrokesEventListener also returns a listener.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.List;

/**
 * A set of strokes of one ink, moved, hit and drawn together.
 */
public interface Strokes {
	void dispose();

	List<Stroke> getStrokeData();

	RectF getBoundingBox();

	Ink getInk();

	StrokesEventListener getStrokesEventListener();

	StrokesEventListener setStrokesEventListener(StrokesEventListener listener);

	ExtendedProperties getPersistentUserData();

	UserData getTemporaryUserData();

	void move(float dx, float dy);

	void rotate(float degrees, float px, float py);

	void transform(Matrix tr);

	void transform(Matrix tr, boolean isSave);

	boolean hitTest(float x, float y, float threshold);

	Strokes getCopy();

	Strokes getStrokesAt(RectF rectF);

	Strokes getStrokesAt(Region region);

	void modifyDrawingAttributes(DrawingAttributes da);
}
