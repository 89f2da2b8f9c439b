/*
 * Checks that TemplateFactory parses a template's XML into a name, page attributes and a layout,
 * and that the layout then draws onto a canvas using those attributes. A Canvas subclass records
 * each rectangle, line and text call as a string, so the tests compare drawing order, colours,
 * widths and positions without looking at pixels. One XML string serves every test, and variants
 * of it are made by string replacement, so its exact substrings matter.
 */
package com.elnovex.enote.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Page templates: parsed from their XML and drawn onto a page background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateTest {
    /**
     * The tests replace two substrings of this string: the line shape's fill-color element and the
     * "0,0,255</default" of the default stroke colour. If either text changes, replace finds
     * nothing and the variant test runs on the unchanged XML.
     */
    private static final String XML = "<template>"
            + "<name>Meeting</name>"
            + "<page-attributes><default-stroke-color>0,0,255</default-stroke-color>"
            + "<default-stroke-width>3</default-stroke-width>"
            + "<recognize-area><region>10,20,300,400</region><line-height>40</line-height></recognize-area>"
            + "</page-attributes>"
            + "<layout>"
            + "<shape type=\"rectangle\" fill=\"true\"><point-array>0,0,50,50</point-array>"
            + "<fill-color>0,255,0</fill-color></shape>"
            + "<shape type=\"line\"><point-array>0,60,100,60</point-array>"
            + "<fill-color>255,0,0</fill-color></shape>"
            + "<label type=\"row\"><region>0,100,90,130</region><text>Day</text></label>"
            + "</layout></template>";

    @Test
    public void templateIsParsedAndDrawnOntoThePage() {
        // createTemplateByXml returns null on malformed XML, as the last test shows, so the result
        // is checked before any use.
        Template template = TemplateFactory.get().createTemplateByXml(XML);
        assertNotNull(template);
        assertEquals("Meeting", template.getName());
        RecognizeArea area = template.getAttributes().getRecognizeArea();
        // The four comma-separated numbers of a region come back in Rect constructor order: left,
        // top, right, bottom.
        assertEquals(new Rect(10, 20, 300, 400), area.getRegion());
        assertEquals(40f, area.getLineHeight(), 0f);

        RecordingCanvas canvas = new RecordingCanvas();
        // draw is given the page attributes so a shape without stroke settings of its own takes
        // the default colour and width. The label region 0..90 splits "Day" into three 30-wide
        // cells, so the recorded x values 15, 45 and 75 are the cell middles.
        template.getLayout().draw(canvas, template.getAttributes());
        // The filled rectangle in its own colour, the line in the page's default colour and
        // width (a line takes no fill colour), then the label one character per cell.
        assertEquals(Arrays.asList("rect 0,0,50,50 fill " + Color.GREEN,
                "lines 0,60,100,60 stroke " + Color.BLUE + " w3",
                "text D 15", "text a 45", "text y 75"), canvas.calls);
    }

    /**
     * Overrides only the three draw methods the layout is expected to use and turns each call into
     * a string in calls. Any other draw call reaches the real Canvas unrecorded and would show up
     * as a shorter list.
     */
    private static class RecordingCanvas extends Canvas {
        final List<String> calls = new ArrayList<String>();

        RecordingCanvas() {
            // Canvas is given a backing bitmap here; its size does not limit what is recorded.
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRect(RectF r, Paint p) {
            // Coordinates are cast to int so the float geometry compares as plain text.
            calls.add("rect " + (int) r.left + "," + (int) r.top + "," + (int) r.right + ","
                    + (int) r.bottom + " " + style(p));
        }

        @Override
        public void drawLines(float[] pts, Paint p) {
            // Only the first segment, four floats, is recorded; the line shape here has exactly
            // one.
            calls.add("lines " + (int) pts[0] + "," + (int) pts[1] + "," + (int) pts[2] + ","
                    + (int) pts[3] + " " + style(p) + " w" + (int) p.getStrokeWidth());
        }

        @Override
        public void drawText(String text, float x, float y, Paint p) {
            // y is left out; only the horizontal cell position is checked.
            calls.add("text " + text + " " + (int) x);
        }

        private static String style(Paint p) {
            // Any style other than FILL, including FILL_AND_STROKE, is reported as stroke.
            return (p.getStyle() == Paint.Style.FILL ? "fill " : "stroke ") + p.getColor();
        }
    }

    @Test
    public void whiteStrokeOfTheShapeOrThePageIsDrawnWhite() {
        // Swaps the line's fill colour for a white stroke colour of its own, while the page
        // default stays blue.
        String own = XML.replace("<fill-color>255,0,0</fill-color>", "<stroke-color>255,255,255</stroke-color>");
        // Leaves the line without a stroke colour of its own and makes the page default white
        // instead.
        String page = XML.replace("0,0,255</default", "255,255,255</default");
        for (String xml : new String[] {own, page}) {
            Template template = TemplateFactory.get().createTemplateByXml(xml);
            RecordingCanvas canvas = new RecordingCanvas();
            template.getLayout().draw(canvas, template.getAttributes());
            // Index 1 is the line because the rectangle is drawn first; in both variants the width
            // 3 still comes from the page.
            assertEquals("lines 0,60,100,60 stroke " + Color.WHITE + " w3", canvas.calls.get(1));
        }
    }

    @Test
    public void brokenXmlGivesNoTemplate() {
        // The name element is never closed, so parsing fails and null is returned instead of a
        // partial template.
        assertNull(TemplateFactory.get().createTemplateByXml("<template><name>x</template>"));
    }
}
