/*
 * Wraps a double array as a Value, keeping the caller's reference. Arrays.equals compares the
 * elements by bit pattern, so NaN matches NaN; the hash and the text also come from Arrays, and
 * two nulls are equal.
 */
package com.elnovex.dom;

import java.util.Arrays;

public final class DoubleArrayValue extends Value {
	private final double[] array;

	/**
	 * Create a new instance of DoubleArrayValue
	 * 
	 * @param value
	 *            a double array(may be null)
	 */
	public DoubleArrayValue(double[] value) {
		this.array = value;
	}

	@Override
	public boolean equals(Object o) {
		return (o == this)
				|| ((o instanceof DoubleArrayValue) && Arrays.equals(array,
						((DoubleArrayValue) o).array));
	}

	@Override
	public double[] getDoubleArray() {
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

	@Override
	public int getType() {
		return TYPE_ARRAY_DOUBLE;
	}
}
