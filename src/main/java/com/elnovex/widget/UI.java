/*
 * Defines the callbacks an interaction mode on an InkView receives: touch, hover and key input,
 * drawing, layout and measuring, viewport and size changes, attribute changes, and loading and
 * unloading. AbsUI gives most callbacks an empty or false-returning default and adds helpers that
 * forward undo actions and invalidation to getInkView(). AbstractUI supplies that view by storing
 * it in onLoad and dropping it in onUnload after endEdit has run. NULL is a UI whose only state is
 * that stored view.
 */
package com.elnovex.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnHoverListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;

import com.elnovex.eink.util.undoredo.UndoRedo.Action;
import com.elnovex.util.Disposable;

public interface UI extends OnTouchListener, OnHoverListener, OnKeyListener,
		Disposable {
	/**
	 * getInkView returns null before onLoad and after onUnload, so the AbsUI helpers may only be
	 * used in between.
	 */
	abstract class AbstractUI extends AbsUI {

		private InkView inkView;

		@Override
		public InkView getInkView() {
			return this.inkView;
		}

		@Override
		public void onLoad(InkView inkView) {
			this.inkView = inkView;

		}

		@Override
		public void onUnload() {
			// super.onUnload runs endEdit first, while the view is still available to it.
			super.onUnload();
			this.inkView = null;
		}

	}

	/**
	 * Every input callback returns false, so events pass on unconsumed.
	 */
	public static UI NULL = new AbstractUI() {

	};

	public static abstract class AbsUI implements UI {

		public abstract InkView getInkView();

		protected void recordAction(Action action) {
			getInkView().addAction(action);
		}

		protected void doAndAddAction(Action action) {
			getInkView().addAndDoAction(action);
		}

		public void onUnload() {
			endEdit();
		}

		protected void invalidateView() {
			getInkView().invalidate();
		}

		protected void invalidateRect(Rect rect) {
			getInkView().invalidate(rect);
		}

		protected void invalidateArea(int left, int top, int right, int bottom) {
			getInkView().invalidate(left, top, right, bottom);
		}

		protected void invalidateRectF(RectF rectF){
			invalidateFloatArea(rectF.left, rectF.top, rectF.right, rectF.bottom);	
		}
		
		protected void invalidateFloatArea(float left, float top,
				float right, float bottom) {
			// Casting truncates, and one is added to right and bottom so that the integer area
			// covers the float one: 2.7, 3.2, 5.2, 8.9 becomes 2, 3, 6, 9.
			invalidateArea((int)left, (int)top, (int)right+1, (int)bottom+1);
		}

		public void draw(Canvas canvas, Paint paint) {

		}

		public void onAttributeValueChanged(String name, Object oldValue,
				Object newValue) {

		}

		public boolean onHover(View v, MotionEvent e) {
			return false;
		}

		public void onLayout(boolean changed, int left, int top, int right,
				int bottom) {

		}

		public void onLoad(InkView view) {

		}

		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		}

		public boolean onTouch(View v, MotionEvent e) {
			return false;
		}

		public void onViewPortChanged(Rect oldViewPort, Rect newViewPort) {

		}

		public void onViewSizeChanged(int width, int height) {

		}

		public void setAttribute(Object value) {

		}

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return false;
		}

		public void dispose() {

		}

		public void endEdit() {

		}
	}

	public void draw(Canvas canvas, Paint paint);

	public void endEdit();

	public void onAttributeValueChanged(String name, Object oldValue,
			Object newValue);

	/**
	 * Called on layout of the view.
	 * 
	 * @param changed
	 *            This is a new size or position for this view
	 * @param left
	 *            Left position, relative to parent
	 * @param top
	 *            Top position, relative to parent
	 * @param right
	 *            Right position, relative to parent
	 * @param bottom
	 *            Bottom position, relative to parent
	 */
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom);

	public void onLoad(InkView view);

	/**
	 * Called on measuring of the view.
	 */
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

	public void onUnload();

	public void onViewPortChanged(Rect oldViewPort, Rect newViewPort);

	public void onViewSizeChanged(int width, int height);

	public void setAttribute(Object value);

}
