/*
 * Converts a ForegroundColor attribute to an IntValue and back.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.ForegroundColor;

/**
 * Colour attribute (256): the packed ARGB int.
 */
public class ForegroundColorBridge extends AbstractBridge {

    @Override
    public int getLocalName() {
        return 256;
    }

    @Override
    public Object buildAttribute(Value value) {
        // value must hold the packed int that buildValue wrote, so the colour round-trips
        // unchanged.
        return new ForegroundColor(value.getInt());
    }

    @Override
    public Value buildValue(Object attribute) {
        // A missing colour gives no value, so nothing is written for it.
        if (attribute == null) {
            return null;
        }
        return new IntValue(((ForegroundColor) attribute).getValue());
    }
}
