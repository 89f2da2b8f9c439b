/*
 * Converts Padding to and from the value under tag 128 through ValueUtils' RectF conversions; a
 * null value reads as an empty RectF, and null padding writes as null.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.RectF;

import com.elnovex.dom.Value;
import com.elnovex.eink.style.Padding;
import com.elnovex.util.ValueUtils;

public class PaddingBridge extends AbstractBridge {

    @Override
    public Object buildAttribute(Value value) {
        return new Padding(value == null ? new RectF() : ValueUtils.toRectF(value));
    }

    @Override
    public Value buildValue(Object value) {
        if (value == null) {
            return null;
        }
        return ValueUtils.toValue(((Padding) value).getValue());
    }

    @Override
    public int getLocalName() {
        return 128;
    }

}
