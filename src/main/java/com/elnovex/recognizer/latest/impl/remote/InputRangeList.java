/*
 * Carries an array of InputRange across a Parcel as one flat int array per range. An instance is
 * built either from live ranges or from a parcel, and the other form is built lazily the first
 * time it is needed. Each int array holds the entry count, then four ints per entry: start stroke,
 * start point, end stroke, end point.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Parcel;

import com.elnovex.recognizer.latest.InputRange;

public class InputRangeList {
	public InputRangeList(InputRange[] ranges) {
		this.ranges = new InputRangeImpl[ranges.length];
		for (int i = 0; i < ranges.length; i++) {
			this.ranges[i] = new InputRangeImpl(ranges[i]);
		}
	}

	/**
	 * Only rangeData is filled here. ranges stays null until getInputRangeArray builds it.
	 */
	public InputRangeList(Parcel parcel) {
		readFromParcel(parcel);
	}

	private void readFromParcel(Parcel parcel) {
		// Mirrors writeToParcel: a count, then that many int arrays, read in the same order they
		// were written.
		int rangeCount = parcel.readInt();
		rangeData = new int[rangeCount][];
		for (int i = 0; i < rangeData.length; i++) {
			rangeData[i] = parcel.createIntArray();
		}
	}

	public void writeToParcel(Parcel parcel) {
		buildRangeData();
		int rangeCount = rangeData.length;
		parcel.writeInt(rangeCount);
		for (int i = 0; i < rangeCount; i++) {
			parcel.writeIntArray(rangeData[i]);
		}
	}

	public InputRange[] getInputRangeArray() {
		buildRanges();
		return ranges;
	}

	private void buildRanges() {
		// Built once and cached. Later calls return the same array.
		if (ranges != null) {
			return;
		}

		ranges = new InputRangeImpl[rangeData.length];
		for (int i = 0; i < rangeData.length; i++) {
			ranges[i] = new InputRangeImpl(rangeData[i]);
		}
	}

	private void buildRangeData() {
		// Built once and cached. A list read from a parcel already has rangeData, so it is written
		// back out unchanged.
		if (rangeData != null) {
			return;
		}

		rangeData = new int[ranges.length][];
		for (int i = 0; i < rangeData.length; i++) {
			rangeData[i] = ranges[i].getData();
		}
	}

	private int[][] rangeData;
	private InputRangeImpl[] ranges;

	private class InputRangeImpl implements InputRange {
		public InputRangeImpl(int[] data) {
			this.data = data;
		}

		public InputRangeImpl(InputRange range) {
			int rangeCount = range.getCount();
			// Example: a range with 2 entries gives an array of length 9, laid out as [2, s0, p0,
			// e0, ep0, s1, p1, e1, ep1].
			int[] data = new int[rangeCount * 4 + 1];
			data[0] = rangeCount;
			for (int i = 0; i < rangeCount; i++) {
				data[startStrokeIndex(i)] = range.getStartStroke(i);
				data[startPointIndex(i)] = range.getStartPoint(i);
				data[endStrokeIndex(i)] = range.getEndStroke(i);
				data[endPointIndex(i)] = range.getEndPoint(i);
			}
			this.data = data;
		}

		public int[] getData() {
			return data;
		}

		@Override
		public int getCount() {
			return data[0];
		}

		@Override
		public int getStartStroke(int index) {
			return data[startStrokeIndex(index)];
		}

		@Override
		public int getStartPoint(int index) {
			return data[startPointIndex(index)];
		}

		@Override
		public int getEndStroke(int index) {
			return data[endStrokeIndex(index)];
		}

		@Override
		public int getEndPoint(int index) {
			return data[endPointIndex(index)];
		}

		private int[] data;
	}

	/**
	 * Entry i occupies slots 1+4i through 4+4i, for example slots 5 to 8 when i is 1. Slot 0 holds
	 * the count.
	 */
	private static int startStrokeIndex(int i) {
		return 1 + 4 * i;
	}

	private static int startPointIndex(int i) {
		return 2 + 4 * i;
	}

	private static int endStrokeIndex(int i) {
		return 3 + 4 * i;
	}

	private static int endPointIndex(int i) {
		return 4 + 4 * i;
	}
}
