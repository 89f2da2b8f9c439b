/*
 * A horizontal LinearLayout that holds the tabs and also draws beneath them: a thin full-width
 * bottom border and a thicker indicator under the selected tab. SlidingTabLayout calls
 * onViewPagerPageChanged with the page index and swipe fraction, which are stored and trigger a
 * redraw. onDraw then blends the indicator's edges between the current tab and the next by that
 * fraction.
 */
package com.dorratra.slidingtablayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * SlidingTabLayout 中放各标签的横向条：在当前标签下画指示线，翻页时随偏移滑动
 */
class SlidingTabStrip extends LinearLayout {

	private static final int INDICATOR_THICKNESS_DIPS = 3;
	private static final int BOTTOM_BORDER_THICKNESS_DIPS = 1;
	private static final int INDICATOR_COLOR = 0xFF33B5E5;
	private static final int BOTTOM_BORDER_COLOR = 0x26000000;

	private final int mIndicatorThickness;
	private final int mBottomBorderThickness;
	private final Paint mIndicatorPaint = new Paint();
	private final Paint mBottomBorderPaint = new Paint();

	private int mSelectedPosition;
	private float mSelectionOffset;

	SlidingTabStrip(Context context) {
		super(context);
		// LinearLayout skips onDraw by default; without this the indicator and border would never
		// be drawn.
		setWillNotDraw(false);
		float density = getResources().getDisplayMetrics().density;
		mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
		mBottomBorderThickness = (int) (BOTTOM_BORDER_THICKNESS_DIPS * density);
		mIndicatorPaint.setColor(INDICATOR_COLOR);
		mBottomBorderPaint.setColor(BOTTOM_BORDER_COLOR);
	}

	void onViewPagerPageChanged(int position, float positionOffset) {
		mSelectedPosition = position;
		mSelectionOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getHeight();
		int childCount = getChildCount();
		if (childCount > 0 && mSelectedPosition < childCount) {
			View selectedTitle = getChildAt(mSelectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			// The last tab has no next tab, so its indicator does not slide.
			if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
				View nextTitle = getChildAt(mSelectedPosition + 1);
				// This is a linear blend. With an offset of 0.25, a current tab spanning 0..100
				// and a next tab spanning 100..250, left becomes 25 and right becomes 137 after
				// truncating 137.5.
				left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
				right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
			}
			canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
		}
		// Drawn after the indicator, so it paints over the indicator's bottom pixels.
		canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);
	}
}
