/*
 * Converts attribute 688 to a TextFont and back through a char array. A missing value falls back
 * to a fixed font file name; otherwise the value must be a CharArrayValue, whose toString gives
 * the name.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.TextFont;

public class TextFontBridge extends AbstractBridge {
    public int getLocalName() {
        return 688;
    }

    public Object buildAttribute(Value value) {
        String font = (value == null) ? "DroidSansFallback.ttf" : ((CharArrayValue) value).toString();
        return new TextFont(font);
    }

    public Value buildValue(Object attribute) {
        if (attribute == null) {
            return null;
        }
        TextFont TextFont = (TextFont) attribute;
        // The font name is stored as its chars, matching the CharArrayValue cast in
        // buildAttribute.
        return new CharArrayValue(TextFont.getValue().toCharArray());
    }
}
