package com.elnovex.dom;

public final class FloatValue extends Value {
	/**
	 * Values closer than 1.0 count as equal, e.g. 2.0 and 2.9.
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
				&& (Math.abs(value - ((FloatValue) o).value) < EPSILON);
	}

	@Override
	public float getFloat() {
		return value;
	}

	@Override
	public int hashCode() {
		// Hash uses exact bits, so two values equal within EPSILON may hash differently.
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
