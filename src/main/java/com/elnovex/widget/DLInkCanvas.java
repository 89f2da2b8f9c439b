/*
 * Keeps drawables in four ordered layers and paints them for a DLInkView, bottom layer first so
 * each later layer covers the earlier ones. Adding a drawable sets the view as its callback, so
 * its invalidateSelf requests reach the view; removing it clears the callback. Float invalidation
 * rectangles are rounded out to whole pixels before being passed on.
 */
package com.elnovex.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class DLInkCanvas implements DrawableLayers {
	/**
	 * TOP_LAYER | DRAW_LAYER | SELECTION_LAYER | BOTTOM_LAYER
	 */
	public static final int BOTTOM_LAYER = 0;
	public static final int SELECTION_LAYER = 1;
	public static final int DRAW_LAYER = 2;
	public static final int TOP_LAYER = 3;

	/**
	 * Position in this array is paint order, and its length sizes the layer lists.
	 */
	protected static int[] gLayers = new int[] { BOTTOM_LAYER, SELECTION_LAYER,
			DRAW_LAYER, TOP_LAYER };

	private DLInkView mWidget;
	private ArrayList<Drawable> mPaintListeners[];

	private RectF mTmpRectF = new RectF();
	public Matrix mInvertMatrix = new Matrix();
	public Matrix mViewMatrix = new Matrix();

	public DLInkCanvas(DLInkView widget) {
		mWidget = widget;

		// One list is created per layer here, so a new layer constant needs its list added too.
		mPaintListeners = new ArrayList[gLayers.length];
		mPaintListeners[0] = new ArrayList<Drawable>();
		mPaintListeners[1] = new ArrayList<Drawable>();
		mPaintListeners[2] = new ArrayList<Drawable>();
		mPaintListeners[3] = new ArrayList<Drawable>();
	}

	public DLInkView getInkView() {
		return mWidget;
	}

	/**
	 * After this, invalidate and addDrawable have no view to work with, so they must not be
	 * called.
	 */
	public void dispose() {
		mWidget = null;
	}

	public void paintComponent(Canvas canvas) {
		int nLen = gLayers.length;
		for (int index = 0; index < nLen; index++) {
			// Within a layer, drawables paint in the order they were added.
			for (Drawable dr : mPaintListeners[index]) {
				dr.draw(canvas);
			}
		}
	}

	public boolean needPaint() {
		int nLen = gLayers.length;
		for (int index = 0; index < nLen; index++) {
			if (mPaintListeners[index].size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * layerId must be 0 to 3. A drawable already in this layer is not added twice, but it is still
	 * invalidated.
	 */
	public void addDrawable(int layerId, Drawable d) {
		if (null == d) {
			return;
		}
		ArrayList<Drawable> list = mPaintListeners[layerId];

		if (list != null && !list.contains(d)) {
			list.add(d);
			d.setCallback(mWidget);
		}
		d.invalidateSelf();
	}

	public void removeDrawable(Drawable d) {
		if (null == d) {
			return;
		}
		// Invalidates before clearing the callback so the request still reaches the view. The
		// drawable is then dropped from every layer.
		d.invalidateSelf();
		d.setCallback(null);
		try {
			mPaintListeners[BOTTOM_LAYER].remove(d);
			mPaintListeners[SELECTION_LAYER].remove(d);
			mPaintListeners[DRAW_LAYER].remove(d);
			mPaintListeners[TOP_LAYER].remove(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeDrawable(int layerId, Drawable d) {
		if (null == d) {
			return;
		}
		d.invalidateSelf();
		d.setCallback(null);
		try {
			mPaintListeners[layerId].remove(d);
		} catch (Exception e) {

		}
	}

	public void invalidate(float left, float top, float right, float bottom) {
		// Reuses one scratch rectangle, so calls must come from a single thread.
		mTmpRectF.set(left, top, right, bottom);
		invalidate(mTmpRectF);
	}

	public void invalidate(RectF displayRect) {
		if (displayRect == null) {
			mWidget.invalidate();
			return;
		}
		Rect r = new Rect();
		// Rounds outward, e.g. (1.2, 3.7, 5.1, 6.5) becomes (1, 3, 6, 7). A null rectangle instead
		// repaints the whole view.
		displayRect.roundOut(r);
		mWidget.invalidate(r);
	}
}
