/*
 * Converts attribute 800 to a TextIndent float and back. A missing value gives indent 0, and a
 * null style gives a null value.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.FloatValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.TextIndent;

public class TextIndentBridge extends AbstractBridge {
    public int getLocalName() {
        return 800;
    }

    public Object buildAttribute(Value value) {
        return new TextIndent((value == null) ? 0f : value.getFloat());
    }

    public Value buildValue(Object attribute) {
        if (attribute == null) {
            return null;
        }
        TextIndent textIndentFirst = (TextIndent) attribute;
        return new FloatValue(textIndentFirst.getValue());
    }
}
