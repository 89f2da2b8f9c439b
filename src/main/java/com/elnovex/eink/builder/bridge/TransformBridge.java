/*
 * Converts a Transform attribute to a document value and back through ValueUtils, under tag 512.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Value;
import com.elnovex.eink.style.Transform;
import com.elnovex.util.ValueUtils;

/**
 * Transform attribute (512): the nine matrix values as a float array.
 */
public class TransformBridge extends AbstractBridge {

    @Override
    public int getLocalName() {
        return 512;
    }

    @Override
    public Object buildAttribute(Value value) {
        return new Transform(ValueUtils.toTransform(value));
    }

    @Override
    public Value buildValue(Object attribute) {
        // A missing transform writes no value, so the element carries no transform attribute.
        if (attribute == null) {
            return null;
        }
        return ValueUtils.toValue(((Transform) attribute).getValue());
    }
}
