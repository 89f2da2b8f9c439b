/*
 * Shows one tab per page of a ViewPager inside a horizontally scrolling strip. setViewPager
 * rebuilds the tabs from the adapter's page titles and installs an inner listener on the pager.
 * That listener moves the strip's indicator, keeps the current tab in view, marks the selected
 * tab, and then forwards each event to the listener given through setOnPageChangeListener. Tabs
 * are built only inside populateTabStrip, so setCustomTabView must be called before setViewPager
 * to affect them.
 */
package com.dorratra.slidingtablayout.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager上方的标签栏：每页一个标签（页标题），点击切换页，当前标签下有随翻页滑动的指示线，
 * 标签超出宽度时可横向滚动并自动滚到当前标签。
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * In dp. The constructor converts it to pixels as mTitleOffset, the gap left before the
	 * current tab when scrolling to it.
	 */
	private static final int TITLE_OFFSET_DIPS = 24;
	private static final int TAB_VIEW_PADDING_DIPS = 16;
	private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

	/**
	 * Scaled by screen density, e.g. 24 dp at density 2.0 gives 48 px.
	 */
	private final int mTitleOffset;
	/**
	 * Zero means no custom layout, and populateTabStrip then builds default text tabs.
	 */
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
	private final SlidingTabStrip mTabStrip;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Lets the strip stretch to the full width, so with few tabs their weight of 1 spreads
		// them evenly.
		setFillViewport(true);
		mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
		mTabStrip = new SlidingTabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 翻页事件同时转给此监听（ViewPager自己的监听已被本控件占用）
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	/**
	 * 用layoutResId作为标签布局，其中textViewId的TextView显示页标题
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	public void setViewPager(ViewPager viewPager) {
		// Cleared first so that calling again, or passing null, never leaves old tabs behind.
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager != null) {
			// Replaces any listener already set on the pager, which is why outside listeners must
			// go through setOnPageChangeListener.
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	protected TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		return textView;
	}

	private void populateTabStrip() {
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		// One listener is shared by all tabs. It finds the clicked tab's index by scanning the
		// strip, so the index always matches the tab's current position.
		OnClickListener tabClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < mTabStrip.getChildCount(); i++) {
					if (v == mTabStrip.getChildAt(i)) {
						mViewPager.setCurrentItem(i);
						return;
					}
				}
			}
		};
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;
			// If the custom layout has no view with mTabViewTextViewId, tabTitleView stays null
			// and is handled by the checks below.
			if (mTabViewLayoutId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
				tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
			}
			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
			}
			// A default tab, or a custom layout whose root is itself a TextView, shows the title
			// directly.
			if (tabTitleView == null && tabView instanceof TextView) {
				tabTitleView = (TextView) tabView;
			}
			if (tabTitleView != null) {
				tabTitleView.setText(adapter.getPageTitle(i));
			}
			// Wrap content with weight 1, so any extra width from the filled viewport is shared
			// equally among the tabs.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);
			tabView.setOnClickListener(tabClickListener);
			mTabStrip.addView(tabView, lp);
			// Only the pager's current page is marked selected, so state-list styling shows it.
			tabView.setSelected(i == mViewPager.getCurrentItem());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mViewPager != null) {
			// Brings the pager's current tab into view when the control is attached to a window.
			scrollToTab(mViewPager.getCurrentItem(), 0);
		}
	}

	/**
	 * positionOffset is in pixels. The target is the tab's left edge plus the offset, minus
	 * mTitleOffset unless this is the first tab at rest, which keeps tab 0 flush at the start. For
	 * example, a tab with left 300, offset 50 and title offset 48 scrolls to 302.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		int tabStripChildCount = mTabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}
		View selectedChild = mTabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;
			if (tabIndex > 0 || positionOffset > 0) {
				targetScrollX -= mTitleOffset;
			}
			scrollTo(targetScrollX, 0);
		}
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		/**
		 * Holds the last state from onPageScrollStateChanged. onPageSelected uses it to tell a
		 * selection made at rest from one made during a swipe.
		 */
		private int mScrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = mTabStrip.getChildCount();
			if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
				return;
			}
			mTabStrip.onViewPagerPageChanged(position, positionOffset);
			View selectedTitle = mTabStrip.getChildAt(position);
			// Converts the page fraction into pixels of the current tab's width, e.g. 0.5 of a 200
			// px tab gives 100, so the strip scrolls in step with the swipe.
			int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
			scrollToTab(position, extraOffset);
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// This runs only when idle. During a drag or settle, onPageScrolled already moves the
			// indicator and the scroll position, and doing it here too would jump them ahead.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mTabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			// Every tab is updated so that only the new page's tab stays selected.
			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				mTabStrip.getChildAt(i).setSelected(position == i);
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}
	}
}
