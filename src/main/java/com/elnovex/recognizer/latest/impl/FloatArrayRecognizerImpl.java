/*
 * Submitting with no strokes returns -1 without calling recognize; otherwise all collected strokes
 * go to the subclass in one array.
 */
package com.elnovex.recognizer.latest.impl;

import com.elnovex.recognizer.latest.Recognizer;

public abstract class FloatArrayRecognizerImpl extends
		FloatArrayHandwritingContext implements Recognizer {

	@Override
	public int submit() {
		if (strokes.isEmpty()) {
			return -1;
		}
		return recognize(toStrokeArray(strokes));
	}

	protected abstract int recognize(float[][] strokes);
}
