/*
 * Supplies a plain ListView to the pull-to-refresh base and sends empty-view handling through the
 * outer container. The inner list forwards setEmptyView to the outer view, which moves the empty
 * view into its wrapper and then registers it back through setEmptyViewInternal.
 */
package com.dorratra.androidfwk.widgets.pull.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dorratra.androidfwk.widgets.pull.internal.EmptyViewMethodAccessor;

/**
 * 可下拉刷新的ListView
 */
public class DLPullToRefreshListView extends PullToRefreshListViewBase<ListView> {

	public DLPullToRefreshListView(Context context) {
		super(context);
	}

	public DLPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		// android.R.id.list is the platform's standard id for a list view.
		lv.setId(android.R.id.list);
		// 列表的头（下拉刷新的位置）：点击位置比数据位置大1，调用者减去1
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}

	/**
	 * 列表的setEmptyView转给外层，空数据View放进外层的容器
	 */
	private class InternalListView extends ListView implements EmptyViewMethodAccessor {

		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			DLPullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Calls ListView's own setEmptyView; the outer view uses this path so it does not loop
			// back through the override above.
			super.setEmptyView(emptyView);
		}
	}
}
