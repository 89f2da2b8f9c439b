/*
 * Reports whether a paragraph's first line is indented, judged by the indent span at the start of
 * its first editable.
 */
package com.elnovex.enote.draft.util;

import android.text.Editable;

import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection;

public class ParagraphUtil {
    public static boolean isIndent(Paragraph p) {
        if (p == null) {
            return false;
        }
        Editable[] editables = p.getEditable();
        if (editables.length > 0) {
            // For non-empty text the range 0..1 covers the first character; for empty text the
            // zero-length range 0..0 still finds spans at position 0.
            int end = (editables[0].length() > 0 ? 1 : 0);
            SpanCollection.AbsParaIndentSpan[] indentSpans = editables[0].getSpans(0, end, SpanCollection.AbsParaIndentSpan.class);
            if (indentSpans.length > 0) {
                // When several spans match, the last one in the returned array decides.
                return indentSpans[indentSpans.length - 1].isIndentFirstLine();
            }
        }
        return false;
    }
}
