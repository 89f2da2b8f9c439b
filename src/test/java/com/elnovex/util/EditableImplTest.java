/*
 * Edits one EditableImpl buffer through insert, replace, delete and append. Along the way it
 * tracks an exclusive span on "world", an inclusive span added later, and a TextWatcher span over
 * the whole text whose afterTextChanged calls are counted. Each expected offset follows from the
 * span flags.
 */
package com.elnovex.util;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The span text buffer under the notepad's paragraphs: edits move the spans with the text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditableImplTest {

    @Test
    public void spansFollowInsertReplaceDeleteAndAppend() {
        EditableImpl text = new EditableImpl("hello world");
        Object word = new Object();
        Object tail = new Object();
        text.setSpan(word, 6, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        final int[] changes = new int[1];
        text.setSpan(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { changes[0]++; }
        }, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Inserting 4 characters at 0 moves word from 6..11 to 10..15; replacing 3 characters with
        // 4 moves it once more, to 11..16.
        text.insert(0, "say ");
        text.replace(0, 3, "tell");
        assertEquals("tell hello world", text.toString());
        assertEquals(11, text.getSpanStart(word));
        assertEquals(16, text.getSpanEnd(word));

        // Deleting 11..13 removes "wo" from inside word, so its end drops by 2 to 14 while its
        // start stays at 11.
        text.delete(11, 13);
        assertEquals("tell hello rld", text.toString());
        assertEquals(14, text.getSpanEnd(word));

        text.setSpan(tail, 11, 14, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Appending at 14: the exclusive end of word stays at 14, while the inclusive end of tail
        // grows to 15.
        text.append("!");
        assertEquals(14, text.getSpanEnd(word));
        assertEquals(15, text.getSpanEnd(tail));
        // Only the watcher span overlaps 0..5, since word starts at 11.
        assertEquals(1, text.getSpans(0, 5, Object.class).length);
        assertEquals("rld!", text.subSequence(11, 15).toString());
        // One afterTextChanged for each edit: insert, replace, delete and append.
        assertEquals(4, changes[0]);
    }
}
