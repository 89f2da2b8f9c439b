/*
 * Drives StrokesFactory through one short ballpoint stroke and checks the outline its renderer
 * reports, once with Library set to the 32-bit binding and once to the 64-bit one. A shared helper
 * writes the four fixed points and returns the renderer. The bounds check compares the outline
 * with the points padded by half the pen width. Other tests check that the renderer rebuilds its
 * outline after its Strokes data is offset or its width changes, and how a lone point and a
 * rewound factory behave.
 */
package com.elnovex.epen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.utils.latest.Library;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Stroke outlines from the native generator, through the factory the scrawl views use, on both
 * the 32-bit handles the application forces and the 64-bit ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StrokesFactoryTest {

    private static final float WIDTH = 6f;
    private static final float[][] POINTS = { { 10, 20 }, { 40, 25 }, { 80, 60 }, { 90, 100 } };

    @After
    public void restore() {
        // Library's binding choice is static, so resetting it to 64-bit keeps the 32-bit pass of
        // the loop from reaching later tests.
        Library.setLibraryArmType(false);
    }

    private static StrokesRenderer write(StrokesFactory factory) {
        factory.setWidth(WIDTH);
        factory.setPentip(StrokesFactory.PEN_TIP_BALLPOINT);
        factory.moveTo(POINTS[0][0], POINTS[0][1], 1f, 0);
        for (int i = 1; i < POINTS.length; i++) {
            // Event times are i * 10, so the fourth point (index 3) carries 30, which the first
            // test reads back from the stored data.
            factory.lineTo(POINTS[i][0], POINTS[i][1], 1f, i * 10L);
        }
        return factory.getRenderer();
    }

    private static void assertCoversPointsAndWidth(RectF bounds) {
        float half = WIDTH / 2;
        for (float[] p : POINTS) {
            // Each point padded by half the width (3 units) on every side must lie inside the
            // bounds; the 0.01 slack absorbs float rounding in the generated outline.
            assertTrue(bounds + " misses " + p[0] + "," + p[1], bounds.left <= p[0] - half + 0.01f
                    && bounds.right >= p[0] + half - 0.01f && bounds.top <= p[1] - half + 0.01f
                    && bounds.bottom >= p[1] + half - 0.01f);
        }
        // and hardly wider than the pen round the points
        assertEquals(10 - WIDTH / 2, bounds.left, 0.2f);
        // Worked bounds: the smallest x is 10 and the largest y is 100, so left should be about 7
        // and bottom about 103, each within 0.2.
        assertEquals(100 + WIDTH / 2, bounds.bottom, 0.2f);
    }

    @Test
    public void outlineCoversThePointsAndThePenWidthOnBothBindings() {
        for (boolean arm32 : new boolean[] { true, false }) {
            Library.setLibraryArmType(arm32);
            StrokesFactory factory = new StrokesFactory();
            StrokesRenderer renderer = write(factory);

            assertCoversPointsAndWidth(renderer.getBounds(new RectF()));
            Strokes data = renderer.getData();
            assertEquals(POINTS.length, data.getPointCount());
            assertEquals(30L, data.getEventTimes()[3]);

            // the same strokes give the same outline again from the stored data
            Path again = factory.getOutline(data);
            RectF b = new RectF();
            again.computeBounds(b, false);
            assertEquals(renderer.getBounds(new RectF()), b);
        }
    }

    @Test
    public void rendererRebuildsItsOutlineWhenItsStrokesMove() {
        StrokesRenderer renderer = write(new StrokesFactory());
        RectF before = renderer.getBounds(new RectF());

        // Offsetting the data moves every point, so the next getBounds should be shifted by
        // exactly 100 on x.
        renderer.getData().offset(100, 0);
        RectF after = renderer.getBounds(new RectF());
        assertEquals(before.left + 100, after.left, 0.01f);

        renderer.setWidth(2 * WIDTH);
        // A zero offset moves no point, but the test relies on it making the renderer rebuild, so
        // the doubled width shows up in the bounds.
        renderer.getData().offset(0, 0);
        assertTrue(renderer.getBounds(new RectF()).width() > after.width());
    }

    @Test
    public void aSinglePointIsADotAndNoPointsNoOutline() {
        StrokesFactory factory = new StrokesFactory();
        factory.setWidth(WIDTH);
        // the fountain pen (the default) has the set width at half pressure, wider when pressed
        factory.moveTo(50, 50, 0.5f, 0);
        RectF dot = factory.getBounds(new RectF());
        // At pressure 0.5 the fountain tip draws the set width, so the dot should be about 6 wide,
        // within 0.3.
        assertEquals(WIDTH, dot.width(), 0.3f);
        StrokesFactory pressed = new StrokesFactory();
        pressed.setWidth(WIDTH);
        pressed.moveTo(50, 50, 1f, 0);
        // At full pressure the same tip must be wider than 1.4 times the width, that is wider than
        // 8.4 units.
        assertTrue(pressed.getBounds(new RectF()).width() > WIDTH * 1.4f);
        assertFalse(factory.isEmpty());

        // rewind drops the points, after which the factory reports empty and its outline has no
        // contours.
        factory.rewind();
        assertTrue(factory.isEmpty());
        assertTrue(factory.getOutline().isEmpty());
    }
}
