/*
 * Contract for a pluggable interaction and drawing layer of a DLInkView. It receives touch, hover
 * and key events, plus load, layout, measure, viewport, size and attribute-change callbacks. AbsUI
 * gives empty defaults and returns false from each event handler, so events are not consumed. It
 * routes invalidation and undo actions through getInkView. DLAbstractUI keeps the view passed to
 * onLoad and clears it on unload; NULL is an instance of it that keeps every default.
 */
package com.elnovex.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.util.undoredo.UndoRedo;
import com.elnovex.util.Disposable;

public interface DLUI extends View.OnTouchListener, View.OnHoverListener,
		View.OnKeyListener, Disposable {
	/**
	 * One shared instance: calling onLoad on it stores that view for everyone who uses NULL.
	 */
	DLUI NULL = new DLAbstractUI() {
	};

	void draw(Canvas canvas, Paint paint);

	void onAttributeValueChanged(String key, Object oldValue, Object newValue);

	void onLayout(boolean changed, int left, int top, int right, int bottom);

	void onLoad(DLInkView widget);

	void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

	void onUnload();

	void endEdit();
	
	void onViewPortChanged(Rect oldViewPort, Rect newViewPort);

	void onViewSizeChanged(int w, int h);

	void setAttribute(Object attribute);

	abstract class DLAbstractUI extends AbsUI {
		private DLInkView mInkView;

		@Override
		public DLInkView getInkView() {
			return mInkView;
		}

		@Override
		public void onLoad(DLInkView widget) {
			mInkView = widget;
		}

		@Override
		public void onUnload() {
			// super.onUnload calls endEdit while the view is still set; only then is the view
			// cleared.
			super.onUnload();
			mInkView = null;
		}
	}

	abstract class AbsUI implements DLUI {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}

		@Override
		public boolean onHover(View v, MotionEvent event) {
			return false;
		}

		/**
		 * The invalidate and action helpers below go through this, so they need a loaded view; in
		 * DLAbstractUI it is null before onLoad and after onUnload.
		 */
		public abstract DLInkView getInkView();

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return false;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void draw(Canvas canvas, Paint paint) {

		}

		@Override
		public void onAttributeValueChanged(String key, Object oldValue,
				Object newValue) {

		}

		@Override
		public void onLayout(boolean changed, int left, int top, int right,
				int bottom) {

		}

		@Override
		public void onLoad(DLInkView widget) {
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		}

		@Override
		public void onUnload() {
			// Unloading ends any edit in progress first.
			endEdit();
		}

		@Override
		public void onViewSizeChanged(int w, int h) {
		}

		@Override
		public void onViewPortChanged(Rect oldViewPort, Rect newViewPort) {
		}

		protected void invalidate(Rect r) {
			getInkView().invalidate(r);
		}

		protected void invalidate(int l, int t, int r, int b) {
			getInkView().invalidate(l, t, r, b);
		}

		protected void invalidate() {
			getInkView().invalidate();
		}

		protected void invalidate(RectF rect) {
			invalidate(rect.left, rect.top, rect.right, rect.bottom);
		}

		protected void invalidate(float l, float t, float r, float b) {
			// Truncates to int and widens right and bottom by one pixel; (1.5, 2.5, 10.2, 20.7)
			// becomes (1, 2, 11, 21).
			invalidate((int) l, (int) t, (int) r + 1, (int) b + 1);
		}

		protected void addAction(UndoRedo.Action action) {
			getInkView().addAction(action);
		}

		protected void addAndDoAction(UndoRedo.Action action) {
			getInkView().addAndDoAction(action);
		}

		@Override
		public void endEdit() {

		}

		@Override
		public void setAttribute(Object attribute) {

		}
	}
}
