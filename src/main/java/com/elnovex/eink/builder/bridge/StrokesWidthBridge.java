/*
 * Converts attribute 656 to a StrokeWidth style and back. A missing value builds a width of 0, and
 * a null style yields a null value.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.FloatValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.StrokeWidth;

public class StrokesWidthBridge extends AbstractBridge {

    @Override
    public int getLocalName() {
        return 656;
    }

    @Override
    public Object buildAttribute(Value value) {
        float width = (value == null) ? 0 : value.getFloat();
        return new StrokeWidth(width);
    }

    @Override
    public Value buildValue(Object attribute) {
        if (attribute == null) {
            return null;
        }
        StrokeWidth width = (StrokeWidth) attribute;
        return new FloatValue(width.getValue());
    }

}
