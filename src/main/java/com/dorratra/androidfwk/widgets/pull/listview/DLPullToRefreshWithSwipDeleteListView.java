package com.dorratra.androidfwk.widgets.pull.listview;

import android.content.Context;
import android.util.AttributeSet;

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
		lv.setId(android.R.id.list);
		return lv;
	}

	public DLSwipeListViewDeletePopup getDlSwipeListViewDeletePopup() {
		return getRefreshableView();
	}
}
