/*
 * Converts attribute 704 to a TextSize float and back. A missing value gives size 0, and a null
 * style gives a null value.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.FloatValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.TextSize;

public class TextSizeBridge extends AbstractBridge {
    public int getLocalName() {
        return 704;
    }

    public Object buildAttribute(Value value) {
        float size = (value == null) ? 0f : value.getFloat();
        return new TextSize(size);
    }

    public Value buildValue(Object attribute) {
        if (attribute == null) {
            return null;
        }
        TextSize textSize = (TextSize) attribute;
        return new FloatValue(textSize.getValue());
    }
}
