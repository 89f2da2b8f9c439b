/*
 * Overlays an inflated progress view on a RelativeLayout by hiding every existing child and
 * clearing padding, then restores them on hide. showProgress records each child's visibility in
 * mVisibilityMap and the padding in mOPading before adding the progress view; hideProgress removes
 * it and writes those saved values back. Both run through post. A show while the progress view is
 * already attached does nothing, so the saved state is not overwritten by the hidden one.
 */
package com.dorratra.androidfwk.widgets.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.dorratra.androidfwk.R;

import java.util.HashMap;
import java.util.Map;

public class ProgressRelativeLayout extends RelativeLayout {

	View mLayout;
	Map<View, Integer> mVisibilityMap = new HashMap<View, Integer>();
	/**
	 * Left, top, right and bottom padding saved by showProgress, restored by hideProgress.
	 */
	int[] mOPading = {0, 0, 0, 0};

	public ProgressRelativeLayout(Context context) {
		super(context);
	}

	public ProgressRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void hideProgress() {
		post(new Runnable() {

			@Override
			public void run() {
				if (mLayout != null) {
					ViewParent parent = mLayout.getParent();
					if (parent == ProgressRelativeLayout.this) {
						removeView(mLayout);
						int childCount = getChildCount();
						for (int i = 0; i < childCount; i++) {
							View child = getChildAt(i);
							// A child added while progress was showing has no saved entry, so it
							// keeps its current visibility.
							Integer visibility = mVisibilityMap.get(child);
							if (visibility != null) {
								child.setVisibility(visibility);
							}
						}
						setPadding(mOPading[0], mOPading[1], mOPading[2], mOPading[3]);
					}
				}
			}
		});
	}

	public void showProgress() {
		post(new Runnable() {

			@Override
			public void run() {
				if (mLayout == null || mLayout.getParent() != ProgressRelativeLayout.this) {
					if (mLayout == null) {
						mLayout = LayoutInflater.from(getContext()).inflate(R.layout.progress_layout, null);
					}
					ViewParent parent = mLayout.getParent();
					if (parent != ProgressRelativeLayout.this) {
						mVisibilityMap.clear();
						int childCount = getChildCount();
						for (int i = 0; i < childCount; i++) {
							View child = getChildAt(i);
							mVisibilityMap.put(child, child.getVisibility());
							child.setVisibility(View.GONE);
						}
						addView(mLayout, -1, -1);
						mOPading[0] = getPaddingLeft();
						mOPading[1] = getPaddingTop();
						mOPading[2] = getPaddingRight();
						mOPading[3] = getPaddingBottom();
						// Padding is cleared so the MATCH_PARENT progress view covers the whole
						// area; hide restores the saved values.
						setPadding(0, 0, 0, 0);
					}
				}
			}
		});
	}
}
