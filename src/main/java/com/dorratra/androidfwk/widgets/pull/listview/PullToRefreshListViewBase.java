/*
 * Adapts a ListView to PullToRefreshBase. The adapter and click listeners pass straight to the
 * inner list, and setEmptyView keeps a single empty view in the wrapper. The two isReadyFor checks
 * tell the base when the list sits at its top or bottom edge, so a drag may become a pull.
 */
package com.dorratra.androidfwk.widgets.pull.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorratra.androidfwk.widgets.pull.internal.EmptyViewMethodAccessor;
import com.dorratra.androidfwk.widgets.pull.utils.PullToRefreshBase;

/**
 * 包住一个ListView的下拉刷新：列表的适配器、点击与空数据View在此设置
 */
public abstract class PullToRefreshListViewBase<T extends ListView> extends PullToRefreshBase<T> {

	private View mEmptyView;

	public PullToRefreshListViewBase(Context context) {
		super(context);
	}

	public PullToRefreshListViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		getRefreshableView().setOnItemLongClickListener(listener);
	}

	/**
	 * 列表没有数据时显示的View：从原父布局移到列表所在的容器中
	 */
	public final void setEmptyView(View newEmptyView) {
		FrameLayout wrapper = getRefreshableViewWrapper();
		if (mEmptyView != null) {
			// The previous empty view is removed first, so at most one lives in the wrapper;
			// passing null clears it.
			wrapper.removeView(mEmptyView);
		}
		if (newEmptyView != null) {
			// Clickable so touches on the empty view are consumed there and do not reach the list
			// behind it.
			newEmptyView.setClickable(true);
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(newEmptyView);
			}
			wrapper.addView(newEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		}
		// An inner list implementing EmptyViewMethodAccessor gets the view through
		// setEmptyViewInternal, because its public setEmptyView calls back into this method.
		if (getRefreshableView() instanceof EmptyViewMethodAccessor) {
			((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(newEmptyView);
		} else {
			getRefreshableView().setEmptyView(newEmptyView);
		}
		mEmptyView = newEmptyView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// With no adapter or no rows, a pull is allowed at both ends.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Position 0 is the empty header, so a first visible row at position 1 still counts. The
		// list is ready only when the first child's top is at or below the top padding.
		if (list.getFirstVisiblePosition() <= 1) {
			View first = list.getChildAt(0);
			if (first != null) {
				return first.getTop() >= list.getPaddingTop();
			}
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastItemPosition = list.getCount() - 1;
		int lastVisiblePosition = list.getLastVisiblePosition();
		// Allows one row of slack. The child index is the adapter position minus the first visible
		// position, and the list is ready when that child's bottom is within the bottom padding.
		if (lastVisiblePosition >= lastItemPosition - 1) {
			View last = list.getChildAt(lastVisiblePosition - list.getFirstVisiblePosition());
			if (last != null) {
				return last.getBottom() <= list.getHeight() - list.getPaddingBottom();
			}
		}
		return false;
	}
}
