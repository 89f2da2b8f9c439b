package com.elnovex.dom;

/**
 * Immutable int attribute; equality and hash use the value directly.
 */
public final class IntValue extends Value {
	private final int value;

	/**
	 * Create a new instance of IntValue
	 * 
	 * @param value
	 *            an int value
	 */
	public IntValue(int value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof IntValue) && (value == ((IntValue) o).value);
	}

	@Override
	public int getInt() {
		return value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public String toString() {
		return "[" + value + "]";
	}

	@Override
	public int getType() {
		return TYPE_INT;
	}
}
