/*
 * A RelativeLayout that can hand its choice to intercept child touches to an outside callback.
 * While a PageInterceptTouchEvent is set, that callback's answer replaces the default. With none
 * set, the normal RelativeLayout logic applies.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PageEditRelativeLayout extends RelativeLayout {

	public PageEditRelativeLayout(Context context) {
		super(context);
	}

	public PageEditRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageEditRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private PageInterceptTouchEvent mPageInterceptTouchEvent = null;

	public interface PageInterceptTouchEvent {

		public boolean onInterceptTouchEvent(MotionEvent event);
	}

	/**
	 * Returning true sends the rest of the gesture to this layout's own onTouchEvent instead of
	 * its children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mPageInterceptTouchEvent != null) {
			return mPageInterceptTouchEvent.onInterceptTouchEvent(event);
		}
		return super.onInterceptTouchEvent(event);
	}

	public void setPageInterceptTouchEvent(PageInterceptTouchEvent event) {
		this.mPageInterceptTouchEvent = event;
	}

}
