/*
 * Converts a ParagraphAlignmentSpan to and from an IntValue under tag 272; a null value reads as
 * alignment 0, and a null span writes as null.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.IntValue;
import com.elnovex.dom.Value;
import com.elnovex.eink.style.ParagraphAlignmentSpan;

public class AlignmentSpanBridge extends AbstractBridge {
    @Override
    public Object buildAttribute(Value value) {
        return new ParagraphAlignmentSpan(value != null ? value.getInt() : 0);
    }

    @Override
    public Value buildValue(Object value) {
        if (value == null) {
            return null;
        }
        ParagraphAlignmentSpan alignment = (ParagraphAlignmentSpan) value;
        return new IntValue(alignment.getValue());
    }

    @Override
    public int getLocalName() {
        return 272;
    }
}
