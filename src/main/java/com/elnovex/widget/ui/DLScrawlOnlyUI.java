/*
 * Draws pen or finger input onto an overlay layer of the ink view and, when a stroke ends, stores
 * it in the document as a strokes node through an undoable append. onLoad must run first. It
 * creates the overlay, finds the editable node sequence, and binds either the view's handwriting
 * listener or this UI's own start and end handlers. onTouch then filters events by tool type and
 * passes the accepted ones to the overlay. The stroke width is multiplied by screenScale when a
 * stroke starts and divided by it when the stroke is stored, so the saved width stays in document
 * units.
 */
package com.elnovex.widget.ui;

import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.StrokeWidth;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.epen.scrawl.Scrawl;
import com.elnovex.epen.scrawl.ScrawlDrawable;
import com.elnovex.widget.DLInkView;
import com.elnovex.widget.DLUI;

/**
 * Writing on a {@link DLInkView}: the pen (or, when accepted, the finger) draws a stroke on an
 * overlay of the view's canvas; each finished stroke becomes a strokes node of the document, in
 * the view's stroke colour and width, as an undo step. A handwriting listener of the view, when
 * set, takes the strokes instead.
 */
public class DLScrawlOnlyUI extends DLUI.DLAbstractUI {
	/**
	 * The two values are bit flags and can be combined: ACCEPT_FINGER | ACCEPT_STYLUS, which is 3,
	 * accepts both tools.
	 */
	public static final int ACCEPT_FINGER = 0x1;
	public static final int ACCEPT_STYLUS = 0x2;

	private static final float DEFAULT_STROKE_WIDTH = 2.0f;
	private static final int DEFAULT_STROKE_COLOR = Color.BLACK;
	/**
	 * The canvas layer of the stroke being written.
	 */
	private static final int DRAW_LAYER = 2;

	/**
	 * By default only the stylus draws; a mask of 0 makes onTouch reject every event.
	 */
	private int acceptMask = ACCEPT_STYLUS;
	private Editable editable;
	protected ScrawlDrawable drawable;
	/**
	 * True when the bound handler is this UI's own anonymous listener rather than the view's;
	 * dispatchStrokeEnd reads it to avoid ending a stroke twice.
	 */
	private boolean ownListener;

	/**
	 * Which inputs draw: a mask of {@link #ACCEPT_FINGER} and {@link #ACCEPT_STYLUS}.
	 */
	public void accept(int mask) {
		acceptMask = mask;
		// Before onLoad the drawable is still null, so only the mask is stored here and onLoad
		// applies the pen tip later.
		if (drawable != null && (acceptMask & ACCEPT_FINGER) != 0) {
			drawable.setPentip(3);
		}
	}

	public void setAutoSelect() {
		// The drawable exists only between onLoad and dispose, so this must be called inside that
		// window.
		drawable.setAutoSelect();
	}

	@Override
	public void onLoad(DLInkView view) {
		super.onLoad(view);
		drawable = new StrokeDrawable(view);
		NodeSequence data = view.getInkData().getNodeSequence();
		// When the sequence is not Editable, editable stays null.
		if (data instanceof Editable) {
			editable = (Editable) data;
		}
		bindHandwritingListener();
		if ((acceptMask & ACCEPT_FINGER) != 0) {
			drawable.setPentip(3);
		}
	}

	@Override
	public void onUnload() {
		// The listener is detached before super.onUnload so the overlay stops calling back into
		// this UI.
		drawable.setHandwritingEventListener(null);
		editable = null;
		super.onUnload();
	}

	@Override
	public void dispose() {
		// The null check lets dispose be called twice, or before onLoad, without failing.
		if (drawable != null) {
			drawable.dispose();
			drawable = null;
		}
	}

	@Override
	public void endEdit() {
		if (drawable != null) {
			drawable.stopCurrentStroke();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Only the first pointer's tool type decides; an eraser or mouse, for example, is never
		// accepted here.
		int tool = event.getToolType(0);
		boolean accepted = (tool == MotionEvent.TOOL_TYPE_STYLUS && (acceptMask & ACCEPT_STYLUS) != 0)
				|| (tool == MotionEvent.TOOL_TYPE_FINGER && (acceptMask & ACCEPT_FINGER) != 0);
		if (!accepted) {
			// Returning false leaves the event to other handlers of the view.
			return false;
		}
		return drawable.onTouch(getInkView(), event);
	}

	/**
	 * The view's listener when it has one, else this UI's own handling.
	 */
	private void bindHandwritingListener() {
		Scrawl.HandwritingEventListener listener = getInkView().getHandwritingEventListener();
		// This is fixed at bind time; dispatchStrokeStart rebinds on every stroke, so it follows
		// the view's current listener.
		ownListener = listener == null;
		drawable.setHandwritingEventListener(listener != null ? listener : new Scrawl.AbstractHandwritingEventListener() {
			@Override
			public int onStrokeStart(MotionEvent event) {
				return handleStrokeStart(event);
			}

			@Override
			public int onStrokeEnd(StrokesRenderer renderer) {
				return handleStrokeEnd(renderer);
			}
		});
	}

	/**
	 * The stored width is in document units: on screen it is spread by the density over the
	 * view's transform value and by the view's scale.
	 */
	private float screenScale() {
		DLInkView view = getInkView();
		Matrix m = new Matrix();
		view.getInkEditor().getInkRenderer().getViewTransform(m);
		// For example, a view x scale of 2, a density of 1.5 and a trans value of 3 give 1.0, so a
		// stored width of 2 is drawn 2 px wide.
		return xScale(m) * view.getWindowdensity() / view.getTransValue();
	}

	/**
	 * A stroke starts: the overlay takes the view's colour and width and is shown.
	 */
	protected int handleStrokeStart(MotionEvent event) {
		DLInkView view = getInkView();
		// The attributes are read at every stroke start, so a colour or width change takes effect
		// on the next stroke.
		drawable.setColor(view.getAttributes().getInt("KEY_STROKE_COLOR", DEFAULT_STROKE_COLOR));
		drawable.setStrokeWidth(view.getAttributes().getFloat("KEY_STROKE_WIDTH", DEFAULT_STROKE_WIDTH)
				* screenScale());
		// The overlay is added to the canvas layer at the start of each stroke and removed again
		// in handleStrokeEnd.
		view.getInkCanvas().addDrawable(DRAW_LAYER, drawable.getDrawable());
		return 0;
	}

	/**
	 * A stroke ends: it becomes a strokes node of the document (an undo step) and the overlay
	 * goes.
	 */
	protected int handleStrokeEnd(StrokesRenderer renderer) {
		DLInkView view = getInkView();
		// The view is null after unload; 1 is returned and no node is created.
		if (view == null) {
			return 1;
		}
		StrokesNode node = GraphicsNodeFactory.newStrokesNode();
		node.setAttribute(new ForegroundColor(renderer.getColor()));
		// This reverses the scaling applied at stroke start: a rendered width of 3 at a screen
		// scale of 1.5 is stored as 2.
		node.setAttribute(new StrokeWidth(renderer.getWidth() / screenScale()));
		Matrix toDocument = new Matrix();
		view.getInkEditor().getInkRenderer().getDocTransform(toDocument);
		Strokes strokes = renderer.getData();
		// The captured points are in view coordinates and are moved into document space before
		// being stored.
		strokes.transform(toDocument);
		node.setStrokeData(strokes);
		UndoRedo.Action action = ActionHelper.createAppendAction(editable, node);
		// The overlay is taken off the canvas only when an append action was built.
		if (action != null) {
			addAndDoAction(action);
			view.getInkCanvas().removeDrawable(DRAW_LAYER, drawable.getDrawable());
		}
		return 1;
	}

	private static float xScale(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		// Only the horizontal scale entry is read; the other matrix terms do not affect the
		// result.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * The overlay the stroke is written on; a stroke the view's listener leaves is handled here.
	 */
	private class StrokeDrawable extends ScrawlDrawable {
		StrokeDrawable(DLInkView view) {
			super(view.getContext(), false, 2);
		}

		@Override
		protected int dispatchStrokeStart(MotionEvent event) {
			// a listener set on the view after loading takes the next stroke
			bindHandwritingListener();
			int result = super.dispatchStrokeStart(event);
			// Unless the dispatched listener returned 1, this UI applies its own colour, width and
			// overlay layer.
			if (result != 1) {
				handleStrokeStart(event);
			}
			return result;
		}

		@Override
		protected int dispatchStrokeEnd(StrokesRenderer renderer) {
			int result = super.dispatchStrokeEnd(renderer);
			// This only runs for a listener taken from the view that did not return 1; the UI's
			// own listener has already stored the stroke during super.dispatchStrokeEnd.
			if (result != 1 && !ownListener) {
				result = handleStrokeEnd(renderer);
			}
			return result;
		}
	}
}
