/*
 * Exposes a list of ranges held as four parallel arrays that subclasses or same-package code fill.
 * Index i selects one range across all four, and count is not checked against the array lengths.
 */
package com.elnovex.recognizer.latest.impl;

import com.elnovex.recognizer.latest.InputRange;

public class InputRangeImpl implements InputRange {

	protected int[] startStrokes;
	protected int[] startPoints;
	protected int[] endStrokes;
	protected int[] endPoints;
	protected int count;
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public int getStartStroke(int index) {
		return startStrokes[index];
	}

	@Override
	public int getStartPoint(int index) {
		return startPoints[index];
	}

	@Override
	public int getEndStroke(int index) {
		return endStrokes[index];
	}

	@Override
	public int getEndPoint(int index) {
		return endPoints[index];
	}
}
