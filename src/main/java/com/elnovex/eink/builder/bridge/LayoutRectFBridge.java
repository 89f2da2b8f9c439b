/*
 * Converts a LayoutRectF to and from the value under tag 112 through ValueUtils; a null value
 * reads as an empty RectF, and a null rect writes as null.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.RectF;

import com.elnovex.dom.Value;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.util.ValueUtils;

public class LayoutRectFBridge extends AbstractBridge {
	@Override
	public Object buildAttribute(Value value) {
		return new LayoutRectF(value == null ? new RectF() : ValueUtils.toRectF(value));
	}

	@Override
	public Value buildValue(Object value) {
		if (value == null) {
			return null;
		}
		return ValueUtils.toValue(((LayoutRectF) value).getValue());
	}

	@Override
	public int getLocalName() {
		return 112;
	}
}
