/*
 * Converts attribute 240 to a TextBlockBackground color and back as an int. A missing value gives
 * color 0, and a null style gives a null value.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.TextBlockBackground;

public class TextBlockBackgroundBridge extends AbstractBridge {
    public int getLocalName() {
        return 240;
    }

    public Object buildAttribute(Value value) {
        int backgroundColor = (value == null) ? 0 : value.getInt();
        return new TextBlockBackground(backgroundColor);
    }

    public Value buildValue(Object attribute) {
        if (attribute == null) {
            return null;
        }
        TextBlockBackground backgroundColor = (TextBlockBackground) attribute;
        return new IntValue(backgroundColor.getValue());
    }
}
