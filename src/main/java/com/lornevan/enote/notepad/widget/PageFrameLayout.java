/*
 * A RelativeLayout that intercepts every touch gesture, so its child views never receive touches.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PageFrameLayout extends RelativeLayout {

	public PageFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PageFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageFrameLayout(Context context) {
		super(context);
	}

	/**
	 * Always true, so each gesture is taken from the children at its first event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	public interface PageInterceptTouchEvent {

		public boolean onInterceptTouchEvent(MotionEvent event);
	}

}
