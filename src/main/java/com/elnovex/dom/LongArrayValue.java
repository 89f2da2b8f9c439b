/*
 * Wraps a long array as a Value without copying it, so edits to the array show through
 * getLongArray. Equality, hash and text follow the elements, and two values that wrap null are
 * equal.
 */
package com.elnovex.dom;

import java.util.Arrays;

public final class LongArrayValue extends Value {
	private final long[] array;

	/**
	 * Create a new instance of LongArrayValue
	 * 
	 * @param value
	 *            an long array(may be null)
	 */
	public LongArrayValue(long[] value) {
		this.array = value;
	}

	@Override
	public boolean equals(Object o) {
		return (o == this)
				|| ((o instanceof LongArrayValue) && Arrays.equals(array,
						((LongArrayValue) o).array));
	}

	@Override
	public long[] getLongArray() {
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
		return TYPE_ARRAY_LONG;
	}
}
