package com.elnovex.dom;

import java.util.Arrays;

/**
 * Equality and hash compare contents; the array is held by reference, not copied.
 */
public final class ShortArrayValue extends Value {
	private final short[] array;

	/**
	 * Create a new instance of ShortArrayValue
	 * 
	 * @param value
	 *            a short array(may be null)
	 */
	public ShortArrayValue(short[] value) {
		this.array = value;
	}

	@Override
	public boolean equals(Object o) {
		return (o == this)
				|| ((o instanceof ShortArrayValue) && Arrays.equals(array,
						((ShortArrayValue) o).array));
	}

	@Override
	public short[] getShortArray() {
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
	 */
	public ShortArrayValue(int capacity) {
		array = new short[capacity];
	}

	@Override
	public int getType() {
		return TYPE_ARRAY_SHORT;
	}
}
