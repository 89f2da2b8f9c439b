/*
 * Same as DLPullToRefreshListView but wraps a DLSwipeListViewDeletePopup, with the same
 * non-selectable empty header that shifts row positions by one.
 */
package com.dorratra.androidfwk.widgets.pull.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dorratra.androidfwk.widgets.swipe.listview.widgets.DLSwipeListViewDeletePopup;

/**
 * 可下拉刷新、并可横滑删除行的列表
 */
public class DLPullToRefreshWithSwipDeleteListView extends PullToRefreshListViewBase<DLSwipeListViewDeletePopup> {

	public DLPullToRefreshWithSwipDeleteListView(Context context) {
		super(context);
	}

	public DLPullToRefreshWithSwipDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected DLSwipeListViewDeletePopup createRefreshableView(Context context, AttributeSet attrs) {
		DLSwipeListViewDeletePopup lv = new DLSwipeListViewDeletePopup(context, attrs);
		// android.R.id.list is the platform's standard id for a list view.
		lv.setId(android.R.id.list);
		// 列表的头（下拉刷新的位置）：点击位置比数据位置大1，调用者减去1
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}

	public DLSwipeListViewDeletePopup getDlSwipeListViewDeletePopup() {
		// getRefreshableView is typed by the generic parameter, so no cast is needed.
		return getRefreshableView();
	}
}
