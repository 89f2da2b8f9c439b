/*
 * Gives the list inside a swipe-delete pull list a plain look: no background, divider, header
 * divider or overscroll glow.
 */
package com.dorratra.androidfwk.widgets.pull.listview;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * 可横滑删除的下拉刷新列表的默认样式
 */
public class DLPullToRefreshWithSwipDeleteListViewUtils {

	/**
	 * 透明背景、无分隔线、无越界效果
	 */
	public static void stylePullListViewDefaultNoDivider(Context cxt, DLPullToRefreshWithSwipDeleteListView pullToRefreshListView) {
		pullToRefreshListView.setBackgroundResource(0);
		ListView list = pullToRefreshListView.getRefreshableView();
		list.setDividerHeight(0);
		list.setScrollingCacheEnabled(false);
		// A cache color hint of 0 is transparent, so scrolling does not paint a solid color behind
		// rows.
		list.setCacheColorHint(0);
		list.setHeaderDividersEnabled(false);
		list.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
}
