/*
 * Static helpers that give a DLPullToRefreshListView's inner list a common look: no scrolling
 * cache, no header dividers and, on newer platform versions, no overscroll effect. The divider
 * variant sets the given drawable with a 1 dip height and then delegates to the two-argument
 * method. The no-divider variant repeats those settings with a divider height of 0.
 */
package com.dorratra.androidfwk.widgets.pull.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.dorratra.androidfwk.utils.ui.DLUIUtil;

public class DLPullToRefreshListViewUtils {

    public static void stylePullListViewDefault(Context cxt, DLPullToRefreshListView pullToRefreshListView, Drawable divider) {
        pullToRefreshListView.getRefreshableView().setDivider(divider);
        // setDividerHeight takes pixels, so the 1.0 dip value goes through DLUIUtil.dip2px first.
        pullToRefreshListView.getRefreshableView().setDividerHeight(DLUIUtil.dip2px(cxt, 1.0F));
        stylePullListViewDefault(cxt, pullToRefreshListView);
    }

    public static void stylePullListViewDefault(Context cxt, DLPullToRefreshListView pullToRefreshListView) {
        pullToRefreshListView.setBackgroundResource(cxt.getResources().getColor(android.R.color.transparent));
        pullToRefreshListView.getRefreshableView().setScrollingCacheEnabled(false);
        pullToRefreshListView.getRefreshableView().setCacheColorHint(android.R.color.transparent);
        pullToRefreshListView.getRefreshableView().setHeaderDividersEnabled(false);
        // setOverScrollMode exists from API level 9 onward; the check SDK_INT > 9 skips level 9
        // itself as well as older versions.
        if (Build.VERSION.SDK_INT > 9) {
            pullToRefreshListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public static void stylePullListViewDefaultNoDivider(Context cxt, DLPullToRefreshListView pullToRefreshListView) {
        pullToRefreshListView.setBackgroundResource(cxt.getResources().getColor(android.R.color.transparent));
        // A divider height of 0 hides dividers without replacing the drawable.
        pullToRefreshListView.getRefreshableView().setDividerHeight(0);
        pullToRefreshListView.getRefreshableView().setScrollingCacheEnabled(false);
        pullToRefreshListView.getRefreshableView().setCacheColorHint(0);
        pullToRefreshListView.getRefreshableView().setCacheColorHint(android.R.color.transparent);
        pullToRefreshListView.getRefreshableView().setHeaderDividersEnabled(false);
        if (Build.VERSION.SDK_INT > 9) {
            pullToRefreshListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
}
