/*
 * Writes spans through the parser's serializer into a single byte array and reads them back
 * through its deserializer, checking that each span's kind, colour and range survive the trip. The
 * deserializer works as a cursor. load must come first, and after each next call, getStart and
 * getEnd describe the span that call returned. A second test checks which span kinds the parser
 * accepts at all.
 */
package com.elnovex.widget.inkBrowser.bridge.span;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The spans of a spanned text node as its element stores them: written and read back in order,
 * with their ranges; spans of kinds the parser does not know are not taken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpanParserTest {

	@Test
	public void colourSpansComeBackWithTheirRanges() {
		SpanParser parser = new SpanParser();
		SpanParser.Serializer out = parser.getSerializer();
		out.addSpan(new ForegroundColorSpan(0xff112233), 2, 5);
		out.addSpan(new ForegroundColorSpan(0xffff0000), 0, 9);
		// Both spans go into one byte array in the order they were added.
		byte[] bytes = out.serialize();

		SpanParser.Deserializer in = parser.getDeserializer();
		in.load(bytes);
		assertTrue(in.hasNext());
		// Spans come back in insertion order, not sorted by start: the 2..5 span was added first
		// and is read first, although the 0..9 span starts earlier.
		assertEquals(0xff112233, ((ForegroundColorSpan) in.next()).getForegroundColor());
		assertEquals(2, in.getStart());
		assertEquals(5, in.getEnd());
		assertEquals(0xffff0000, ((ForegroundColorSpan) in.next()).getForegroundColor());
		assertEquals(0, in.getStart());
		assertEquals(9, in.getEnd());
		// After the second span, hasNext turns false, so the array holds exactly the two spans
		// written and nothing extra.
		assertFalse(in.hasNext());
	}

	@Test
	public void unknownSpanKindsAreNotStored() {
		SpanParser parser = new SpanParser();
		assertTrue(parser.isSupportedSpan(new ForegroundColorSpan(0)));
		// A bold StyleSpan is a platform span like ForegroundColorSpan, yet the parser refuses it,
		// so support depends on the exact span kind.
		assertFalse(parser.isSupportedSpan(new StyleSpan(Typeface.BOLD)));
	}
}
