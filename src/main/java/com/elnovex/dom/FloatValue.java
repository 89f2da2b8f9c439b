package com.elnovex.dom;

public final class FloatValue extends Value {
	/**
	 * Tolerance of 1.0; equality compares exact values, not this tolerance.
	 */
	private static final float EPSILON = 1.0f;
	private final float value;

	/**
	 * Create a new instance of FloatValue
	 * 
	 * @param value
	 *            an float value
	 */
	public FloatValue(float value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof FloatValue)
				&& (Float.floatToIntBits(value) == Float.floatToIntBits(((FloatValue) o).value));
	}

	@Override
	public float getFloat() {
		return value;
	}

	@Override
	public int hashCode() {
		// Hash uses exact bits, consistent with equals.
		return Float.floatToIntBits(value);
	}

	@Override
	public String toString() {
		return "[" + value + "]";
	}

	@Override
	public int getType() {
		return TYPE_FLOAT;
	}
}
