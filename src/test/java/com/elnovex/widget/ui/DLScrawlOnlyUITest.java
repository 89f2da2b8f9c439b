package com.elnovex.widget.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.StrokesNode;
import com.elnovex.widget.DLInkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The scrawl UI of a DLInkView (its default UI): a pen line leaves a strokes node of the
 * document as one undo step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DLScrawlOnlyUITest {

	private static MotionEvent touch(int action, int tool, float x, float y) {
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
		for (float x = x0 + 10; x <= x1; x += 10) {
			view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, tool, x, y));
		}
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, tool, x1, y));
	}

	private static int strokes(DLInkView view) {
		return view.getInkData().select(StrokesNode.class).length();
	}

	@Test
	public void penLineBecomesAStrokesNodeAsOneUndoStepAndAFingerDoesNotWrite() {
		DLInkView view = new DLInkView(RuntimeEnvironment.getApplication());
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 400);

		drag(view, MotionEvent.TOOL_TYPE_STYLUS, 50, 250, 100);
		assertEquals(1, strokes(view));

		// a finger does not write: only the stylus is accepted
		drag(view, MotionEvent.TOOL_TYPE_FINGER, 50, 250, 200);
		assertEquals(1, strokes(view));

		view.undo();
		assertEquals(0, strokes(view));
		view.redo();
		assertEquals(1, strokes(view));
	}
}
