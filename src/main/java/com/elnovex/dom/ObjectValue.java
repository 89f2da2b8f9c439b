package com.elnovex.dom;

/**
 * Wraps any object; equality is identity because equals is not overridden.
 */
public class ObjectValue extends Value {
	protected final Object value;

	/**
	 * Create a new instance of ObjectValue
	 * 
	 * @param value
	 *            a object(may be null)
	 */
	public ObjectValue(Object value) {
		this.value = value;
	}

	@Override
	public Object getObject() {
		return this.value;
	}

	@Override
	public int getType() {
		return TYPE_OBJECT;
	}
}
