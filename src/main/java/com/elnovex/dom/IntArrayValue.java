/*
 * Wraps an int array as a Value without copying it, so edits to the array show through
 * getIntArray. Equality, hash and text follow the elements, and two values that wrap null are
 * equal.
 */
package com.elnovex.dom;

import java.util.Arrays;

public final class IntArrayValue extends Value {
	private final int[] array;

	/**
	 * Create a new instance of IntArrayValue
	 * 
	 * @param value
	 *            an int array(may be null)
	 */
	public IntArrayValue(int[] value) {
		this.array = value;
	}

	@Override
	public boolean equals(Object o) {
		return (o == this)
				|| ((o instanceof IntArrayValue) && Arrays.equals(array,
						((IntArrayValue) o).array));
	}

	@Override
	public int[] getIntArray() {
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
		return TYPE_ARRAY_INT;
	}
}
