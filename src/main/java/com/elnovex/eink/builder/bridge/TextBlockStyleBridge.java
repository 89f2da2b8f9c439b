/*
 * Converts attribute 816 to a TextBlockStyle int and back. A missing value gives style 0, and a
 * null style gives a null value, so the two directions mirror each other.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.TextBlockStyle;

public class TextBlockStyleBridge extends AbstractBridge {

    @Override
    public int getLocalName() {
        return 816;
    }

    @Override
    public Object buildAttribute(Value value) {
        int style = (value == null) ? 0 : value.getInt();
        return new TextBlockStyle(style);
    }

    @Override
    public Value buildValue(Object attribute) {
        if (attribute == null) {
            return null;
        }
        TextBlockStyle style = (TextBlockStyle) attribute;
        return new IntValue(style.getValue());
    }

}
