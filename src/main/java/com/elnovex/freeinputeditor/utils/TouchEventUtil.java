/*
 * Turns the raw touch events of a TextView into listener callbacks for finger clicks, side-key
 * clicks and drags, long presses, scrolling and flings. touch must receive every event of a
 * gesture in order. Events with an unknown source go straight to onPenTouch; the rest feed a
 * VelocityTracker and a TouchEventParams that holds the down point and the gesture flags. A
 * delayed CheckForLongPress reads that shared state, and up or cancel resets it.
 */
package com.elnovex.freeinputeditor.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class TouchEventUtil {
	private static final String LOG_TAG = "TouchEventUtil";
	private TouchEventListener listener;
	private TextView view;
	private TouchEventParams params;
	private Handler handler;
	private VelocityTracker velocityTracker;
	/**
	 * These are static, so each new instance overwrites them for all instances with the scaled
	 * values from its own view's context.
	 */
	private static int maxFlingVelocity = 8000; // default fling velocity
	private static int minFlingVelocity = 50; // default fling velocity
	private float lastY;
	private int touchSequence;

	public TouchEventUtil(TextView view) {
		if (view == null) {
			Log.e(LOG_TAG, "The param handle view is null!");
			return;
		}

		this.view = view;
		this.params = new TouchEventParams();
		this.handler = new Handler(Looper.getMainLooper());
		this.velocityTracker = VelocityTracker.obtain();

		ViewConfiguration config = ViewConfiguration.get(this.view.getContext());
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
	}

	public boolean touch(MotionEvent ev) {
		boolean handled = true;

		if (listener == null) {
			return handled;
		}

		if (ev.getSource() == InputDevice.SOURCE_UNKNOWN) {
			return listener.onPenTouch(ev);
		} else {

			// add velocity tracker
			if (this.velocityTracker == null) {
				this.velocityTracker = VelocityTracker.obtain();
			}
			this.velocityTracker.addMovement(ev);

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.requestFocus();
				params.down(ev);
				handled = params.isSideKeyDown() ? listener.onSideKeyTouch(ev) : true;

				// Stays between 0 and 999. The long-press check compares against it to ignore
				// checks posted by earlier gestures.
				touchSequence = (touchSequence+1)%1000;
				
				handler.postDelayed(new CheckForLongPress(), ViewConfiguration.getLongPressTimeout());
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				params.move(ev);
				float y = ev.getY();
				// Positive when the finger moves up. The clamp keeps the scroll from going above
				// the top: at scrollY 30, a move with ty -50 becomes -30 and lands on 0.
				float ty = (lastY - y);
				if (view.getScrollY() + ty < 0) {
					ty = -view.getScrollY();
				}

				if (!params.isSideKeyDown()) {
					if (this.listener.onScrollBy(0, (int) ty)) {
						// A true return from onScrollBy drops the samples collected so far, so a
						// later fling is measured only from the movement after it.
						this.velocityTracker.clear();
					}
				}

				if (params.isMoved()) {
					if (params.isSideKeyMove()) {
						handled = listener.onSideKeyTouch(ev);
					}
				}
				lastY = ev.getY();
				
				break;
			case MotionEvent.ACTION_UP:
				params.up(ev);
				if (params.isSideKeyDown()) {
					handled = listener.onSideKeyTouch(ev);
				}

				// A click needs both that no long press fired and that the gesture never passed
				// the 10-pixel move threshold.
				if (!params.isLongClick() && !params.isMoved()) {
					if (params.isSideKeyDown()) {
						listener.onSideKeyClick(ev);
					} else {
						listener.onFingerClick(ev);
					}
				}
				if (!params.isSideKeyDown()) {
					VelocityTracker tracker = this.velocityTracker;
					// Units of 1000 give pixels per second. A finger moving down at 2000 px/s
					// yields onScrollFling(-2000), and any speed at or below minFlingVelocity
					// sends nothing.
					tracker.computeCurrentVelocity(1000, maxFlingVelocity);
					int velocity = (int) tracker.getYVelocity();
					if (Math.abs(velocity) > minFlingVelocity) {
						this.listener.onScrollFling(-velocity);
					}
				}
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				params.reset();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				params.reset();
				break;
			}

		}

		return handled;
	}

	public void setTouchEventListener(TouchEventListener listener) {
		this.listener = listener;
	}

	public interface TouchEventListener {
		void onFingerClick(MotionEvent ev);

		boolean onScrollBy(int deltaX, int deltaY);

		void onScrollFling(int velocity);

		/**
		 * 钢笔开始触摸之前
		 */
		boolean onPenTouch(MotionEvent ev);

		void onSideKeyClick(MotionEvent ev);

		void onLongClick(float x, float y);

		boolean onSideKeyTouch(MotionEvent ev);
	}

	public boolean isTouching() {
		return params.isTouching();
	}

	
	/**
	 * Calls onLongClick at the down point only if the gesture it was posted for is still touching
	 * and has not moved. Setting longClick then suppresses the click on up and makes params ignore
	 * further moves.
	 */
	class CheckForLongPress implements Runnable {
	    private int sequence;
	    
	    public CheckForLongPress() {
	        captureSequence();
	    }
		@Override
		public void run() {
		    if (params.isMoved()) {
		        return;
		    }
			if (params.isTouching() && sequence == touchSequence) {
				params.setLongClick(true);
				if (listener != null) {
					listener.onLongClick(params.getDownX(), params.getDownY());
				}
			}
		}
		void captureSequence() {
		    sequence = touchSequence;
		}
	}

}
