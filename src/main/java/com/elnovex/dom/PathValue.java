/*
 * Lets a Path sit in a document value; getType reports TYPE_PATH so readers know to cast the
 * object to Path.
 */
package com.elnovex.dom;

import android.graphics.Path;

/**
 * Wraps a stroke outline path (attribute 640 of a strokes element).
 */
public final class PathValue extends ObjectValue {

	/**
	 * @param value
	 *            a path (may be null)
	 */
	public PathValue(Path value) {
		super(value);
	}

	@Override
	public int getType() {
		return TYPE_PATH;
	}
}
