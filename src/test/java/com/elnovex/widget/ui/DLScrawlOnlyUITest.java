/*
 * Drives a DLInkView, and a DLPennableView inflated from a layout, with synthetic touch events,
 * then counts the StrokesNode entries in their ink data to see what each mode did. touch builds a
 * one-pointer event for a chosen tool at half pressure. drag turns such events into a down, moves
 * every 10 pixels and an up along a horizontal line. strokes reads the count. A view must be
 * measured and laid out, or its layout inflated and the main looper idled, before the first event
 * reaches it.
 */
package com.elnovex.widget.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorratra.module.oa.R;
import com.elnovex.eink.api.DLPennableView;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.style.Transform;
import com.elnovex.widget.DLInkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The UIs of a DLInkView (its default scrawl UI): a pen line leaves a strokes node of the
 * document as one undo step; the eraser and a selection act on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DLScrawlOnlyUITest {

	/**
	 * Every event gets the same down time and event time, so a sequence built from it carries no
	 * elapsed time between its points.
	 */
	public static MotionEvent touch(int action, int tool, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[0].toolType = tool;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].x = x;
		coords[0].y = y;
		coords[0].pressure = 0.5f;
		return MotionEvent.obtain(now, now, action, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void drag(View view, int tool, float x0, float x1, float y) {
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, tool, x0, y));
		// With x0 at 50 and x1 at 250, this sends 20 moves at 60, 70, up to 250, then the up again
		// at 250, so the last move and the up share a point.
		for (float x = x0 + 10; x <= x1; x += 10) {
			view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, tool, x, y));
		}
		// Events go straight to onTouchEvent, which skips the window's dispatch and any parent
		// that might intercept them.
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, tool, x1, y));
	}

	private static int strokes(DLInkView view) {
		// Counts the strokes nodes that select finds in the view's ink data, which is how each
		// test sees whether a line exists.
		return view.getInkData().select(StrokesNode.class).length();
	}

	@Test
	public void penLineBecomesAStrokesNodeAsOneUndoStepAndAFingerDoesNotWrite() {
		DLInkView view = new DLInkView(RuntimeEnvironment.getApplication());
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		// Measure and layout give the view a 400 by 400 surface, so the lines at y 100 and y 200
		// fall inside it.
		view.layout(0, 0, 400, 400);

		// A horizontal pen line at y 100, from x 50 to x 250.
		drag(view, MotionEvent.TOOL_TYPE_STYLUS, 50, 250, 100);
		assertEquals(1, strokes(view));

		// a finger does not write: only the stylus is accepted
		drag(view, MotionEvent.TOOL_TYPE_FINGER, 50, 250, 200);
		assertEquals(1, strokes(view));

		// Undo removes the whole line at once and redo restores it, so the down, the 20 moves and
		// the up made a single undo step.
		view.undo();
		assertEquals(0, strokes(view));
		view.redo();
		assertEquals(1, strokes(view));
	}

	/**
	 * The annotation page (doc_pz_item) as the doc-write screen inflates it: the eraser takes the
	 * line away and undo brings it back (the line is in the page the renderer and eraser see), and
	 * a frame dragged around it selects it and moves it, as one undo step.
	 */
	@Test
	public void onTheAnnotationPageTheEraserRemovesALineAndASelectionMovesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.doc_pz_item);
		DLPennableView view = activity.findViewById(R.id.DLTouchPennableView1);
		// Idling the main looper runs the work the inflation and activity setup queued, before the
		// first touch arrives.
		ShadowLooper.idleMainLooper();
		drag(view, MotionEvent.TOOL_TYPE_STYLUS, 50, 250, 100);
		// The same drag as in the first test, so the annotation page accepts stylus lines in its
		// default mode.
		assertEquals(1, strokes(view));

		view.setEraserMode(true);
		// The eraser stroke runs straight down at x 150, from y 50 to y 150, and crosses the line
		// drawn at y 100.
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS, 150, 50));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_STYLUS, 150, 150));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS, 150, 150));
		assertEquals(0, strokes(view));
		view.undo();
		// Undo brings the erased line back as a strokes node, so the erasure was recorded as a
		// step of its own.
		assertEquals(1, strokes(view));

		view.setSelectionMode(true);
		// The selection frame from (30, 60) to (280, 140) encloses the whole line, which spans x
		// 50 to 250 at y 100.
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS, 30, 60));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_STYLUS, 280, 140));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS, 280, 140));
		ShadowLooper.idleMainLooper();
		StrokesNode line = (StrokesNode) view.getInkData().select(StrokesNode.class).nodeAt(0);
		// Exactly the one line is selected. No other node falls inside the frame.
		assertArrayEquals(new GraphicsNode[] { line }, view.getSelectedGraphicsNodes());
		// The drag starts at (150, 100) on the selected line and ends at (200, 100), which should
		// translate the line by 50 in x.
		drag(view, MotionEvent.TOOL_TYPE_STYLUS, 150, 200, 100);
		assertEquals(50, dx(line), 0.01);
		view.undo();
		// Undo returns the translation to 0, so the whole move was one undo step.
		assertEquals(0, dx(line), 0.01);
	}

	/**
	 * Reads the x translation from the matrix held by the node's Transform attribute. Unlike the
	 * helper in the selection test, it does not treat a missing transform as 0.
	 */
	private static float dx(StrokesNode node) {
		float[] values = new float[9];
		node.getAttribute(Transform.class).getValue().getValues(values);
		return values[Matrix.MTRANS_X];
	}
}
