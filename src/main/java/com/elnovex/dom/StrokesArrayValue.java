package com.elnovex.dom;

import com.elnovex.epen.Strokes;

import java.util.Arrays;

/**
 * Equality compares elements with their own equals; the array is held by reference.
 */
public final class StrokesArrayValue extends Value {
	private final Strokes[] array;

	/**
	 * Create a new instance of StrokesArrayValue
	 * 
	 * @param value
	 *            a strokes array(may be null)
	 */
	public StrokesArrayValue(Strokes[] value) {
		this.array = value;
	}

	@Override
	public boolean equals(Object o) {
		return (o == this)
				|| ((o instanceof StrokesArrayValue) && Arrays.equals(array,
						((StrokesArrayValue) o).array));
	}

	@Override
	public Strokes[] getStrokesArray() {
		return array;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(array);
	}

	@Override
	public String toString() {
		return Arrays.toString(array);
	}

	/**
	 * Create an array of the given capacity
	 * 
	 * @param capacity
	 *            the array length
	 */
	public StrokesArrayValue(int capacity) {
		array = new Strokes[capacity];
	}

	@Override
	public int getType() {
		// Reports the strokes-array type code.
		return TYPE_ARRAY_STROKES;
	}
}
