/*
 * A LinearLayout that reports each size change, with the new and previous width and height, to one
 * optional listener.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private OnResizeListener listener;

	public interface OnResizeListener {

		public void OnResize(int w, int h, int oldW, int oldH);
	}

	public void setOnResizeListener(OnResizeListener l) {
		listener = l;
	}

	/**
	 * The listener runs before the superclass handler. With no listener set, only the default
	 * handling happens.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (listener != null) {
			listener.OnResize(w, h, oldw, oldh);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
