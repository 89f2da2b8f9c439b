/*
 * Immutable long Value; two instances are equal exactly when their numbers match.
 */
package com.elnovex.dom;

public final class LongValue extends Value {
	private final long value;

	/**
	 * Create a new instance of LongValue
	 * 
	 * @param value
	 *            an long value
	 */
	public LongValue(long value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof LongValue) && (value == ((LongValue) o).value);
	}

	@Override
	public long getLong() {
		return value;
	}

	@Override
	public int hashCode() {
		// XOR of the high and low 32 bits, the same fold that Long.hashCode uses.
		return (int) (value ^ (value >>> 32));
	}

	@Override
	public String toString() {
		return "[" + value + "]";
	}

	@Override
	public int getType() {
		return TYPE_LONG;
	}
}
