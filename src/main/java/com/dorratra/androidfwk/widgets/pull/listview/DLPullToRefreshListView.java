package com.dorratra.androidfwk.widgets.pull.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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
		lv.setId(android.R.id.list);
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
			super.setEmptyView(emptyView);
		}
	}
}
