/*
 * Saves a paragraph's spans with toBytes, rebuilds them with the byte-array constructor and
 * compares them span by span. The stored form is JSON: a spanArr of entries, each holding start,
 * end, flag, a numeric span type id and a data array of strings. Entries that cannot be rebuilt
 * are dropped on their own, while the rest of the load goes ahead.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The style spans of a draft paragraph as the paragraph element stores them: each comes back as
 * the same style over the same range; a span no style id can rebuild is left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParagraphSpansTest {

	@Test
	public void stylesSurviveSavingAndLoading() {
		ParagraphSpans spans = new ParagraphSpans();
		spans.add(new SpanCollection.ETextForegroundColorSpan(0xff0000ff), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spans.add(new SpanCollection.EStrokeColorSpan(0xff00ff00), 1, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// The three spans use different flags and overlapping ranges, so the comparison covers
		// flags as well as ranges.
		spans.add(new SpanCollection.ETextBoldSpan(true), 2, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		ParagraphSpans loaded = new ParagraphSpans(spans.toBytes());

		assertEquals(3, loaded.size());
		for (int i = 0; i < spans.size(); i++) {
			// The check relies on each entry's equals comparing the range and flag along with the
			// style. Index i in the loaded set matches index i in the saved set, so the order is
			// kept.
			assertTrue("span " + i, spans.get(i).equals(loaded.get(i)));
		}
		assertTrue(loaded.get(0).getSpan() instanceof ISpan.ITextSpan);
		// The rebuilt objects keep their marker interfaces, so text spans and stroke spans can
		// still be told apart after loading.
		assertTrue(loaded.get(1).getSpan() instanceof ISpan.IStrokeSpan);
	}

	@Test
	public void aBadRangeOrUnknownStyleIsLeftOut() {
		ParagraphSpans spans = new ParagraphSpans();
		// Start 4 lies after end 2, so add refuses the span at once and the collection stays
		// empty.
		spans.add(new SpanCollection.ETextBoldSpan(true), 4, 2, 0);
		assertEquals(0, spans.size());

		// The first entry uses a type id that no style knows and is dropped. The second uses the
		// bold span's own id with data "true" and is kept, so one span loads.
		String stored = "{\"spanArr\":[{\"start\":0,\"end\":1,\"flag\":0,\"span\":9999,\"data\":[\"x\"]},"
				+ "{\"start\":0,\"end\":1,\"flag\":0,\"span\":" + new SpanCollection.ETextBoldSpan(true).getTypeId()
				+ ",\"data\":[\"true\"]}]}";
		assertEquals(1, new ParagraphSpans(stored.getBytes()).size());
	}
}
