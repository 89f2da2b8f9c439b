/*
 * Converts a DefaultLineHeight to and from a FloatValue under tag 80; a null value reads as height
 * 0, and a null height writes as null.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.FloatValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.DefaultLineHeight;

public class DefaultLineHeightBridge extends AbstractBridge {
	@Override
	public Object buildAttribute(Value value) {
		return new DefaultLineHeight(value == null ? 0 : value.getFloat());
	}

	@Override
	public Value buildValue(Object value) {
		if (value == null) {
			return null;
		}
		DefaultLineHeight defaultLineHeight = (DefaultLineHeight) value;
		return new FloatValue(defaultLineHeight.getValue());
	}

	@Override
	public int getLocalName() {
		return 80;
	}
}
