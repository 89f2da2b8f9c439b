/*
 * Wraps a byte array as a Value, keeping the reference passed in, so changes to that array show
 * through getByteArray. Equality and the hash follow the contents via Arrays, and two values that
 * wrap null are equal.
 */
package com.elnovex.dom;

import java.util.Arrays;

public final class ByteArrayValue extends Value {
	private final byte[] array;

	/**
	 * Create a new instance of ByteArrayValue
	 * 
	 * @param value
	 *            a byte array(may be null)
	 */
	public ByteArrayValue(byte[] value) {
		this.array = value;
	}

	@Override
	public boolean equals(Object o) {
		return (o == this)
				|| ((o instanceof ByteArrayValue) && Arrays.equals(array,
						((ByteArrayValue) o).array));
	}

	@Override
	public byte[] getByteArray() {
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
		return TYPE_ARRAY_BYTE;
	}
}
