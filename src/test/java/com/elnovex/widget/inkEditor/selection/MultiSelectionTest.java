/*
 * Lays out an ink editor at 400 by 400, inserts two images, selects both and drags their shared
 * frame 30 pixels to the right. The drag goes through the selection's own down, move and validate
 * calls rather than through the view's touch handling. Each node's horizontal offset is read from
 * its transform before and after the drag. A single undo must then restore both offsets and leave
 * no current selection item.
 */
package com.elnovex.widget.inkEditor.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.widget.InkEditor;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Selecting several nodes of the ink editor and dragging the frame around them moves them all,
 * as one undo step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiSelectionTest {

	/**
	 * Builds a single stylus pointer with id 0 at (x, y). The down time and the event time are
	 * both now, and the meta state, button state, precision and flags are left at zero.
	 */
	private static MotionEvent pen(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[0].toolType = MotionEvent.TOOL_TYPE_STYLUS;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].x = x;
		coords[0].y = y;
		// The caller owns the returned event. These tests never recycle it.
		return MotionEvent.obtain(now, now, action, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * A node with no transform has not moved and counts as offset 0. Otherwise the translate-x
	 * entry of its matrix is returned.
	 */
	private static float dx(GraphicsNode node) {
		Matrix m = node.getTransform();
		if (m == null) {
			return 0;
		}
		float[] v = new float[9];
		m.getValues(v);
		return v[Matrix.MTRANS_X];
	}

	@Test
	public void draggingTheFrameMovesEverySelectedNodeAndUndoesAtOnce() {
		InkEditor editor = new InkEditor(RuntimeEnvironment.getApplication());
		editor.init();
		// Both measure specs are EXACTLY 400, so the editor takes that size no matter what it asks
		// for. The layout then fixes its bounds at 0..400.
		editor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		editor.layout(0, 0, 400, 400);

		InkObject ink = (InkObject) editor.getInk();
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// The same 10 by 10 bitmap is inserted twice, scaled into two 50 by 50 boxes side by side,
		// which leaves a gap from x 100 to 150.
		ink.insertImage(bitmap, new RectF(50, 50, 100, 100));
		ink.insertImage(bitmap, new RectF(150, 50, 200, 100));
		// The images become children of the document's top node in insertion order, so index 0 is
		// the left image and index 1 the right.
		List<GraphicsNode> nodes = ink.getGVTTree().getSVGNode().getChildren();
		assertEquals(2, nodes.size());
		GraphicsNode first = nodes.get(0);
		GraphicsNode second = nodes.get(1);

		InkCanvas canvas = editor.getInkCanvas();
		Selection selection = canvas.getSelection();
		selection.handleSelection(first, true, true);
		selection.handleSelection(second, true, true);
		// Both nodes are added before the refresh, so the frame is built once around both and the
		// selection reports two nodes.
		selection.refreshSelection(true);
		assertEquals(2, selection.getSelectionSize());

		// the frame (the bound, position 9) around both images
		SelectionItem frame = selection.findSelectionItem(120, 75);
		assertNotNull(frame);
		assertEquals(9, frame.mPosition);

		float firstX = dx(first);
		float secondX = dx(second);
		// The down event starts the drag at (120, 75). doAction moves it to (150, 75) and
		// validateAction ends it there, a shift of 30 in x and none in y.
		selection.drawingAction(pen(MotionEvent.ACTION_DOWN, 120, 75), MotionEvent.ACTION_DOWN);
		selection.doAction(150, 75);
		selection.validateAction(150, 75);

		// Each node gains exactly 30, so the frame's move applies to every selected node and not
		// just one; the 0.01 tolerance absorbs float error from the matrices.
		assertEquals(firstX + 30, dx(first), 0.01);
		assertEquals(secondX + 30, dx(second), 0.01);

		// One undo reverts both moves, which shows the drag was recorded as a single action.
		canvas.getUndoRedo().undoLastAction();
		assertEquals(firstX, dx(first), 0.01);
		assertEquals(secondX, dx(second), 0.01);
		// The undo also clears the item the drag was acting on, so a later touch starts a fresh
		// hit test.
		assertNull(selection.getCurrentSelectionItem());
	}
}
