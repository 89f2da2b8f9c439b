package com.dorratra.module.oa.base.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework's DLRelativeLayout that also tells a listener each time it lays out its
 * children (the launch screen uses it).
 */
public class DLRelativeLayout extends com.dorratra.androidfwk.widgets.DLRelativeLayout {

	public interface OnLayoutListener {
		void onLayoutForMyLinearLayout(DLRelativeLayout mydlRelativeLayout, boolean changed, int l, int t, int r, int b);
	}

	private OnLayoutListener onLayoutListener;

	public DLRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DLRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DLRelativeLayout(Context context) {
		super(context);
	}

	public OnLayoutListener getOnLayoutListener() {
		return onLayoutListener;
	}

	public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
		this.onLayoutListener = onLayoutListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (onLayoutListener != null) {
			onLayoutListener.onLayoutForMyLinearLayout(this, changed, l, t, r, b);
		}
	}
}
