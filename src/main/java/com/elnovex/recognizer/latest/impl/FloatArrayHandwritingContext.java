/*
 * Copies each added Stroke into its own interleaved x,y float array and keeps the arrays in a
 * protected list that subclasses read and clear. clear only empties that list.
 */
package com.elnovex.recognizer.latest.impl;

import com.elnovex.recognizer.latest.HandwritingContext;
import com.elnovex.recognizer.latest.Stroke;

import java.util.ArrayList;
import java.util.List;

public abstract class FloatArrayHandwritingContext implements HandwritingContext {

	protected List<float[]> strokes = new ArrayList<float[]>();

	private static final float[][] emptyArray = new float[0][0];

	protected static float[][] toStrokeArray(List<float[]> strokes) {
		// Passing a zero-length array makes toArray allocate a new array of the right size, so the
		// shared empty constant is never written into.
		return strokes.toArray(emptyArray);
	}

	private static float[] toPoints(Stroke stroke) {
		int count = stroke.getPointCount();
		float[] points = new float[count * 2];
		for (int i = 0; i < count; ++i) {
			points[i * 2] = stroke.getX(i);
			points[i * 2 + 1] = stroke.getY(i);
		}
		return points;
	}

	@Override
	public void addStroke(Stroke stroke) {
		float[] points = toPoints(stroke);
		strokes.add(points);
	}

	@Override
	public void clear() {
		clearStrokes();
	}

	protected void clearStrokes() {
		strokes.clear();
	}
}
