/*
 * Immutable double Value; equality compares doubleToLongBits, so NaN equals NaN while 0.0 and -0.0
 * differ.
 */
package com.elnovex.dom;

public final class DoubleValue extends Value {
	private final double value;

	/**
	 * Create a new instance of DoubleValue
	 * 
	 * @param value
	 *            an double value
	 */
	public DoubleValue(double value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof DoubleValue)
				&& (Double.doubleToLongBits(value) == Double
						.doubleToLongBits(((DoubleValue) o).value));
	}

	@Override
	public double getDouble() {
		return value;
	}

	@Override
	public int hashCode() {
		// Folds the 64 bits into 32 by XORing the high and low halves, which stays consistent with
		// equals.
		final long bits = Double.doubleToLongBits(value);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "[" + value + "]";
	}

	@Override
	public int getType() {
		return TYPE_DOUBLE;
	}
}
