/*
 * Extends the pennable view with finger zoom and pan, both held in mZoomMatrix. Touch events go to
 * the parent's pen handling unless the view is read-only, a second finger is down or a drag is
 * already running; in those cases the scale detector and the pan code change the matrix instead.
 * Every change goes through applyZoomMatrix, which clamps the page to the view and hands the
 * result to both the image and the ink.
 */
package com.elnovex.eink.api;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A pennable view over a background image (an annotation page) that fingers zoom and pan: one
 * finger drags, two pinch. The image and the ink share one transform, so ink stays on the image.
 * When read-only, no ink is written and every touch zooms or pans.
 */
public class DLTouchPennableView extends DLPennableView {
	private final Matrix mZoomMatrix = new Matrix();
	private final float[] mValues = new float[9];
	/**
	 * Both limits start at 1, so the zoom stays at 1 until a caller raises mMaxZoom.
	 */
	private float mMinZoom = 1f;
	private float mMaxZoom = 1f;
	private boolean mReadOnly;

	private ScaleGestureDetector mScaleDetector;
	private float mLastX;
	private float mLastY;
	/**
	 * Set by the first touch that reaches zoom handling and cleared on up or cancel. While it is
	 * set, even one-finger events stay with pan instead of the pen.
	 */
	private boolean mDragging;

	public DLTouchPennableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initZoom();
	}

	public DLTouchPennableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initZoom();
	}

	public DLTouchPennableView(Context context) {
		super(context);
		initZoom();
	}

	private void initZoom() {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						setZoom(getZoom() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	public void setReadOnly(boolean readOnly) {
		mReadOnly = readOnly;
	}

	public boolean isReadOnly() {
		return mReadOnly;
	}

	public void setMinZoom(float zoom) {
		mMinZoom = zoom;
	}

	public float getMinZoom() {
		return mMinZoom;
	}

	public void setMaxZoom(float zoom) {
		mMaxZoom = zoom;
	}

	public float getMaxZoom() {
		return mMaxZoom;
	}

	public float getZoom() {
		mZoomMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * Zooms to the given scale, kept within the minimum and maximum zoom, around (px, py) in
	 * view coordinates.
	 */
	public void setZoom(float zoom, float px, float py) {
		// Clamps into the range from mMinZoom to the larger of the two limits, so a maximum set
		// below the minimum cannot invert the range. With min 1 and max 3, a request of 5 becomes
		// 3 and a request of 0.5 becomes 1.
		float target = Math.max(mMinZoom, Math.min(zoom, Math.max(mMinZoom, mMaxZoom)));
		// Scales by the ratio to the present zoom: at zoom 2, a target of 3 posts a factor of 1.5
		// about the focus point.
		float factor = target / getZoom();
		mZoomMatrix.postScale(factor, factor, px, py);
		applyZoomMatrix();
	}

	/**
	 * Width of the background image in its own pixels, 0 while there is none.
	 */
	public float getImageWidth() {
		Drawable d = getDrawable();
		return d == null ? 0f : d.getIntrinsicWidth();
	}

	private float getImageHeight() {
		Drawable d = getDrawable();
		return d == null ? 0f : d.getIntrinsicHeight();
	}

	/**
	 * Whether the zoomed page can still move to show more on the left (direction &lt; 0) or on the
	 * right (direction &gt; 0).
	 */
	public boolean canScrollHorizontallyFroyo(int direction) {
		mZoomMatrix.getValues(mValues);
		float tx = mValues[Matrix.MTRANS_X];
		// Width of the page on screen. A 1000 px image at zoom 1.5 with tx -200 spans -200 to
		// 1300, so in a 1080 px view it can still scroll both ways.
		float contentWidth = getImageWidth() * mValues[Matrix.MSCALE_X];
		if (direction < 0) {
			return tx < -0.5f;
		} else if (direction > 0) {
			return tx + contentWidth > getWidth() + 0.5f;
		}
		return false;
	}

	/**
	 * Keeps the page from leaving the view, then gives the transform to the image and the ink.
	 */
	private void applyZoomMatrix() {
		mZoomMatrix.getValues(mValues);
		float scale = mValues[Matrix.MSCALE_X];
		float tx = mValues[Matrix.MTRANS_X];
		float ty = mValues[Matrix.MTRANS_Y];
		float contentWidth = getImageWidth() * scale;
		float contentHeight = getImageHeight() * scale;
		float dx = 0;
		float dy = 0;
		// A page no wider than the view is pinned to the left edge; a wider one is pushed back so
		// that neither edge leaves a gap. With a 1500 px page in a 1080 px view, tx 50 becomes 0
		// and tx -600 becomes -420. Vertically the same rule pins a short page to the top.
		if (contentWidth <= getWidth()) {
			dx = -tx;
		} else if (tx > 0) {
			dx = -tx;
		} else if (tx + contentWidth < getWidth()) {
			dx = getWidth() - (tx + contentWidth);
		}
		if (contentHeight <= getHeight()) {
			dy = -ty;
		} else if (ty > 0) {
			dy = -ty;
		} else if (ty + contentHeight < getHeight()) {
			dy = getHeight() - (ty + contentHeight);
		}
		mZoomMatrix.postTranslate(dx, dy);
		setImageMatrix(mZoomMatrix);
		// The ink receives a separate copy, so it never shares the matrix that later gestures
		// change in place.
		setTransform(new Matrix(mZoomMatrix));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mReadOnly && event.getPointerCount() < 2 && !mDragging) {
			return super.onTouchEvent(event);
		}
		if (!mReadOnly && !mDragging) {
			// a second finger turns a stroke just begun into a zoom: the stroke is cancelled
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			mDragging = true;
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning only with one finger and no pinch keeps the pinch from also translating the
			// page. The last position is updated either way, so the next pan step starts from
			// here.
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mZoomMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				applyZoomMatrix();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Picks the finger that stays, index 1 when index 0 lifts and 0 otherwise, so the next
			// move does not jump by the distance between the fingers.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ending the gesture hands the next single-finger touch back to the pen.
			mDragging = false;
			break;
		default:
			break;
		}
		return true;
	}
}
