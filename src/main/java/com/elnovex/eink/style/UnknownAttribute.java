/*
 * Immutable pair of an int attribute name and its Value; unlike the style classes here, it
 * implements no attribute interface and has no paint or layout behaviour.
 */
package com.elnovex.eink.style;

import com.elnovex.dom.Value;

/**
 * 样式属性
 */
public final class UnknownAttribute {
	private final Value value;
	private final int name;

	public UnknownAttribute(int name, Value value) {
		this.value = value;
		this.name = name;
	}

	public int getName() {
		return name;
	}
	
	public Value getValue() {
		return value;
	}
}
