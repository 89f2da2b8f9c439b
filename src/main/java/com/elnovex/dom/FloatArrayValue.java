/*
 * Wraps a float array as a Value, keeping the caller's reference. Equality and hashing use the
 * elements via Arrays, which compares floats by bit pattern, so NaN matches NaN; two nulls are
 * equal.
 */
package com.elnovex.dom;

import java.util.Arrays;

public final class FloatArrayValue extends Value {
	private final float[] array;

	/**
	 * Create a new instance of FloatArrayValue
	 * 
	 * @param value
	 *            a float array(may be null)
	 */
	public FloatArrayValue(float[] value) {
		this.array = value;
	}

	@Override
	public boolean equals(Object o) {
		return (o == this)
				|| ((o instanceof FloatArrayValue) && Arrays.equals(array,
						((FloatArrayValue) o).array));
	}

	@Override
	public float[] getFloatArray() {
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
		return TYPE_ARRAY_FLOAT;
	}
}
