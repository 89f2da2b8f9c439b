/*
 * A swipe-to-delete popup view with no behaviour of its own; it only extends
 * DLSwipeListViewDeletePopup.
 */
package com.dorratra.module.oa.base.widgets.swipe.listview.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.dorratra.androidfwk.widgets.swipe.listview.widgets.DLSwipeListViewDeletePopup;

/**
 * 滑动删除的弹出元素
 */
public class DLCommonListViewSwipeDelete extends DLSwipeListViewDeletePopup {

	/**
	 * Each of the three constructors passes its arguments straight to the matching
	 * DLSwipeListViewDeletePopup constructor, so the view can be built from code or inflated from
	 * XML.
	 */
	public DLCommonListViewSwipeDelete(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public DLCommonListViewSwipeDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DLCommonListViewSwipeDelete(Context context) {
		super(context);
	}
}
