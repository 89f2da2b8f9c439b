/*
 * Builds strokes and stroke sets from existing StrokeImpl objects without adding them to an ink.
 * Every Stroke passed in is cast to StrokeImpl, so any other Stroke type fails with
 * ClassCastException.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.Path;

import com.elnovex.pennable.content.ink.impl.StrokeImpl;
import com.elnovex.pennable.content.ink.impl.StrokesImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes strokes and stroke sets outside an ink: parts of a stroke, a set of strokes, and one
 * stroke drawn as all the strokes of a set.
 */
public final class InkFactory {
	private InkFactory() {
	}

	/**
	 * The part of a stroke from a point to its end, or null when nothing is left.
	 */
	public static Stroke subStroke(Stroke stroke, int start) {
		StrokeImpl source = (StrokeImpl) stroke;
		com.elnovex.epen.Strokes data = source.getStrokeData();
		// A stroke with no data gets end 0, which the other overload also turns into null.
		return subStroke(stroke, start, data == null ? 0 : data.getPointCount());
	}

	/**
	 * The part of a stroke from one point up to (not including) another, or null when empty.
	 */
	public static Stroke subStroke(Stroke stroke, int start, int end) {
		StrokeImpl source = (StrokeImpl) stroke;
		com.elnovex.epen.Strokes data = source.getStrokeData();
		if (data == null) {
			return null;
		}
		// Clamps the range to the points that exist: with 6 points, start -2 and end 10 become 0
		// and 6, giving all 6 points.
		start = Math.max(start, 0);
		end = Math.min(end, data.getPointCount());
		if (end <= start) {
			return null;
		}
		// The part keeps the source's ink, width, colour and style, and gets its own point data
		// from subStrokes, which takes a start and a length.
		StrokeImpl result = new StrokeImpl(source.getInk());
		result.setStrokeWidth(source.getStrokeWidth());
		result.setStrokeColor(source.getStrokeColor());
		result.setStrokeStyle(source.getStrokeStyle());
		result.setStrokeData(data.subStrokes(start, end - start));
		return result;
	}

	public static Strokes newStrokes(List<Stroke> strokes) {
		// Copies the list, so later changes to the caller's list do not change the set.
		return new StrokesImpl(null, new ArrayList<Stroke>(strokes));
	}

	public static Strokes newStrokes(Stroke stroke) {
		ArrayList<Stroke> list = new ArrayList<Stroke>();
		// A null stroke gives an empty set.
		if (stroke != null) {
			list.add(stroke);
		}
		return new StrokesImpl(null, list);
	}

	/**
	 * One stroke whose outline and point data hold those of all the strokes given, in their colour.
	 */
	public static Stroke mergerStorkes(Strokes strokes) {
		Path outline = new Path();
		com.elnovex.epen.Strokes data = new com.elnovex.epen.Strokes();
		// Opaque black stays when the set is empty; otherwise each stroke overwrites it, so the
		// last stroke's colour wins.
		int color = 0xFF000000;
		for (Stroke stroke : strokes.getStrokeData()) {
			StrokeImpl node = (StrokeImpl) stroke;
			outline.addPath(node.getOutline());
			data.merge(node.getStrokeData());
			color = node.getStrokeColor();
		}
		StrokeImpl merged = new StrokeImpl(outline);
		merged.setStrokeColor(color);
		merged.setStrokeData(data);
		return merged;
	}
}
