/*
 * Shows a colour wheel in a dialog. ColorPickerView draws a ring swept from red through magenta,
 * blue, cyan, green and yellow back to red, with a filled centre disc in the current colour.
 * Touching or dragging outside the disc recolours it from the touch angle. A press that both
 * starts and ends inside the disc hands its colour to the wrapping listener built in onCreate,
 * which passes it to the caller's listener and dismisses the dialog.
 */
package com.dorratra.module.oa.support.web.write.dlwrite_ydy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dialog with a colour ring: touching the ring picks a colour shown in the centre, touching the
 * centre takes it and tells the listener.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener mListener;
	private int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wraps the caller's listener so that choosing a colour also closes the dialog.
		OnColorChangedListener l = new OnColorChangedListener() {
			public void colorChanged(int color) {
				mListener.colorChanged(color);
				dismiss();
			}
		};
		setContentView(new ColorPickerView(getContext(), l, mInitialColor));
		setTitle("Pick a color");
	}

	private static class ColorPickerView extends View {
		/**
		 * The view is 200 by 200 px, centred at (100, 100), with a 32 px disc radius.
		 */
		private static final int CENTER_X = 100;
		private static final int CENTER_Y = 100;
		private static final int CENTER_RADIUS = 32;
		private static final float PI = 3.1415926f;

		private Paint mPaint;
		private Paint mCenterPaint;
		private final int[] mColors;
		private OnColorChangedListener mListener;
		private boolean mTrackingCenter;

		ColorPickerView(Context c, OnColorChangedListener l, int color) {
			super(c);
			mListener = l;
			mColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
			// The gradient is centred at the origin because onDraw translates the canvas to the
			// view centre; red appears first and last so the ring joins without a seam.
			Shader s = new SweepGradient(0, 0, mColors, null);
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setShader(s);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(32);
			mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCenterPaint.setColor(color);
			mCenterPaint.setStrokeWidth(5);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// r = 100 - 16 = 84, so the 32 px stroke spans radii 68 to 100 and reaches the view
			// edge.
			float r = CENTER_X - mPaint.getStrokeWidth() * 0.5f;
			canvas.translate(CENTER_X, CENTER_X);
			canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
			canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(CENTER_X * 2, CENTER_Y * 2);
		}

		private int ave(int s, int d, float p) {
			// Rounded linear blend; for example s 0, d 255 and p 0.5 give 0 + round(127.5) = 128.
			return s + Math.round(p * (d - s));
		}

		private int interpColor(int colors[], float unit) {
			if (unit <= 0) {
				return colors[0];
			}
			if (unit >= 1) {
				return colors[colors.length - 1];
			}
			// Example: unit 0.25 gives p 1.5, so i is 1 with fraction 0.5, halfway from 0xFFFF00FF
			// to 0xFF0000FF, which gives 0xFF8000FF.
			float p = unit * (colors.length - 1);
			int i = (int) p;
			p -= i;
			int c0 = colors[i];
			int c1 = colors[i + 1];
			return Color.argb(ave(Color.alpha(c0), Color.alpha(c1), p), ave(Color.red(c0), Color.red(c1), p),
					ave(Color.green(c0), Color.green(c1), p), ave(Color.blue(c0), Color.blue(c1), p));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - CENTER_X;
			float y = event.getY() - CENTER_Y;
			// The disc test is distance from the centre up to 32 px; anywhere else counts as the
			// ring, even outside the drawn ring.
			boolean inCenter = Math.sqrt(x * x + y * y) <= CENTER_RADIUS;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press inside the disc starts centre tracking; a press elsewhere falls through
				// to the move case, so the tap itself picks a colour.
				mTrackingCenter = inCenter;
				if (inCenter) {
					break;
				}
			case MotionEvent.ACTION_MOVE:
				if (!mTrackingCenter) {
					float angle = (float) Math.atan2(y, x);
					// atan2 gives -π to π, so unit runs from -0.5 to 0.5; negatives get 1 added,
					// so a point straight below the centre gives 0.25.
					float unit = angle / (2 * PI);
					if (unit < 0) {
						unit += 1;
					}
					mCenterPaint.setColor(interpColor(mColors, unit));
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// A release outside the disc after a press inside it cancels without telling the
				// listener.
				if (mTrackingCenter) {
					if (inCenter) {
						mListener.colorChanged(mCenterPaint.getColor());
					}
					mTrackingCenter = false;
					invalidate();
				}
				break;
			}
			// Returning true keeps the whole gesture's events coming to this view.
			return true;
		}
	}
}
