/*
 * Wraps a char array as a Value, keeping the reference passed in. Equality and hashing compare
 * contents, so separate arrays with the same characters are equal; toString gives the characters
 * as text rather than a bracketed list.
 */
package com.elnovex.dom;

import java.util.Arrays;

public final class CharArrayValue extends Value {
	private final char[] array;

	/**
	 * Create a new instance of CharArrayValue
	 * 
	 * @param value
	 *            a char array(may be null)
	 */
	public CharArrayValue(char[] value) {
		this.array = value;
	}

	@Override
	public boolean equals(Object o) {
		return (o == this)
				|| ((o instanceof CharArrayValue) && Arrays.equals(array,
						((CharArrayValue) o).array));
	}

	@Override
	public char[] getCharArray() {
		return array;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(array);
	}

	@Override
	public String toString() {
		return new String(array);
	}

	@Override
	public int getType() {
		return TYPE_ARRAY_CHAR;
	}
}
