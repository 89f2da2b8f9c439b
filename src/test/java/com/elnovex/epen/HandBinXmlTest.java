/*
 * Round-trips documents through the handwriting binary XML: H8XmlSerializer writes tags and typed
 * attribute values into a byte buffer, and H8XmlParser or H5XmlParser is stepped event by event to
 * read them back. A stroke built by StrokesFactory supplies both the raw points, pressures and
 * times and an outline Path; the path is compared after the trip by its bounds. Tests repeat under
 * both settings of the static Library.setLibraryArmType, which the After method resets. Parser
 * events are compared as bare numbers, so each test's sequence of next() calls must follow the
 * written structure exactly.
 */
package com.elnovex.epen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.dom.CharArrayValue;
import com.elnovex.dom.FloatValue;
import com.elnovex.dom.IntValue;
import com.elnovex.dom.LongArrayValue;
import com.elnovex.dom.PathValue;
import com.elnovex.dom.StrokesValue;
import com.elnovex.eink.util.binxml.BinXmlParser;
import com.elnovex.eink.util.binxml.hand.H5XmlParser;
import com.elnovex.eink.util.binxml.hand.H8XmlParser;
import com.elnovex.eink.util.binxml.hand.H8XmlSerializer;
import com.elnovex.utils.latest.Library;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The handwriting binary XML form: what the serializer writes, the parser reads back, with the
 * strokes and the outline path of a written stroke; data of the other form is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandBinXmlTest {
    /**
     * Tag and attribute names are plain ints; a later test uses PATH + 1 to store the path under a
     * name other than PATH.
     */
    private static final int DOC = 2432, LINE = 2336, STROKES = 48, PATH = 640;

    @After
    public void restore() {
        // The arm type is static state shared by all tests; resetting it to false keeps the last
        // loop value of one test from leaking into the next.
        Library.setLibraryArmType(false);
    }

    /**
     * Builds a three-point stroke of width 4; each point has x, y, a pressure and an event time,
     * and the round-trip test compares all of them.
     */
    private static StrokesRenderer stroke() {
        StrokesFactory factory = new StrokesFactory();
        factory.setWidth(4);
        factory.moveTo(5, 5, 0.5f, 100);
        factory.lineTo(30, 12, 0.7f, 110);
        factory.lineTo(60, 40, 0.9f, 120);
        return factory.getRenderer();
    }

    @Test
    public void documentWrittenIsReadBackEqualOnBothBindings() {
        // Both settings run inside one method, and the After reset runs only once, when the method
        // ends.
        for (boolean arm32 : new boolean[] { true, false }) {
            Library.setLibraryArmType(arm32);
            StrokesRenderer renderer = stroke();
            Strokes strokes = renderer.getData();
            Path outline = renderer.getOutline();

            H8XmlSerializer out = new H8XmlSerializer();
            out.reset();
            out.startDocument();
            out.startTag(DOC);
            // A negative int, a float, a long array holding Long.MIN_VALUE and a char array of
            // non-ASCII text cover signed, extreme and multi-byte values.
            out.attribute(1, new IntValue(-7));
            out.attribute(2, new FloatValue(1.5f));
            out.attribute(3, new LongArrayValue(new long[] { Long.MIN_VALUE, 42 }));
            out.attribute(4, new CharArrayValue("中文 ink".toCharArray()));
            out.startTag(LINE);
            out.attribute(STROKES, new StrokesValue(strokes));
            out.attribute(PATH, new PathValue(outline));
            out.endTag(LINE);
            out.endTag(DOC);
            out.endDocument();
            byte[] data = out.getBuffer();
            assertEquals("the first byte names the H8 form", 1, data[0]);

            H8XmlParser in = new H8XmlParser();
            in.setInput(data);
            assertEquals(1, in.getEventType());
            // After code 3, getName returns the tag; after code 5, getValue returns an attribute.
            // The next() calls must step through the attributes in the order they were written.
            assertEquals(3, in.next());
            assertEquals(DOC, in.getName());
            assertEquals(5, in.next());
            assertEquals(-7, in.getValue().getInt());
            in.next();
            assertEquals(1.5f, in.getValue().getFloat(), 0f);
            in.next();
            assertArrayEquals(new long[] { Long.MIN_VALUE, 42 }, in.getValue().getLongArray());
            in.next();
            assertEquals("中文 ink", new String(in.getValue().getCharArray()));
            assertEquals(3, in.next());
            assertEquals(LINE, in.getName());

            in.next();
            assertEquals(STROKES, in.getName());
            // A StrokesValue comes back from getObject as a Strokes object; points and pressures
            // must match with zero tolerance.
            Strokes read = (Strokes) in.getValue().getObject();
            assertArrayEquals(strokes.getPoints(), read.getPoints(), 0f);
            assertArrayEquals(strokes.getPressures(), read.getPressures(), 0f);
            assertArrayEquals(strokes.getEventTimes(), read.getEventTimes());

            in.next();
            assertEquals(PATH, in.getName());
            // Path has no value equality, so the path is compared by its bounding box through
            // RectF.toString.
            Path path = (Path) in.getValue().getObject();
            RectF expected = new RectF(), actual = new RectF();
            outline.computeBounds(expected, false);
            path.computeBounds(actual, false);
            assertEquals(expected.toString(), actual.toString());

            // Two closing events, for LINE and then for DOC, are followed by code 2 and then 6;
            // the cut-data test stops its loop on these same two codes.
            assertEquals(4, in.next());
            assertEquals(4, in.next());
            assertEquals(DOC, in.getName());
            assertEquals(2, in.next());
            assertEquals(6, in.next());
        }
    }

    @Test
    public void pathUnderAnotherNameIsReadBackByEachParserOnBothBindings() {
        Path outline = stroke().getOutline();
        H8XmlSerializer out = new H8XmlSerializer();
        out.startDocument();
        out.startTag(DOC);
        out.attribute(PATH + 1, new PathValue(outline));
        out.endTag(DOC);
        out.endDocument();
        byte[] h8 = out.getBuffer();
        // The H5 input is the same bytes with the first byte set to 0, the byte the round-trip
        // test requires to be 1 for the H8 form.
        byte[] h5 = h8.clone();
        h5[0] = 0;
        RectF expected = new RectF(), actual = new RectF();
        outline.computeBounds(expected, false);

        for (boolean arm32 : new boolean[] { true, false }) {
            Library.setLibraryArmType(arm32);
            for (BinXmlParser in : new BinXmlParser[] {
                    new H8XmlParser(), new H5XmlParser() }) {
                // Each parser gets the buffer that carries its own first byte.
                in.setInput(in instanceof H8XmlParser ? h8 : h5);
                // The first next() moves onto the DOC start tag, and the second must land on the
                // path attribute.
                in.next();
                assertEquals(5, in.next());
                ((Path) in.getValue().getObject()).computeBounds(actual, false);
                assertEquals(expected.toString(), actual.toString());
            }
        }
    }

    @Test
    public void otherFormAndCutDataAreRefused() {
        H8XmlSerializer out = new H8XmlSerializer();
        out.startDocument();
        out.startTag(DOC);
        out.attribute(1, new IntValue(3));
        out.endTag(DOC);
        out.endDocument();
        byte[] data = out.getBuffer();

        H5XmlParser h5 = new H5XmlParser();
        h5.setInput(data);
        // H5XmlParser refuses the H8 buffer as soon as setInput is called: the event type is
        // already 9, labelled a data version error, before any next().
        assertEquals("data version error", 9, h5.getEventType());

        H8XmlParser h8 = new H8XmlParser();
        // Dropping the last six bytes cuts off the end of the written document.
        h8.setInput(java.util.Arrays.copyOf(data, data.length - 6));
        int event = h8.getEventType();
        int last = event;
        // Steps until code 2 or 6, the codes that close the round trip; last holds the event seen
        // just before the final one.
        while (event != 2 && event != 6) {
            last = event;
            event = h8.next();
        }
        assertEquals("cut data ends without the end of the document", 6, event);
        // The last event before stopping is the attribute, code 5, so the parser reads the intact
        // part and then reports 6 without reaching 2.
        assertEquals(5, last);
    }
}
