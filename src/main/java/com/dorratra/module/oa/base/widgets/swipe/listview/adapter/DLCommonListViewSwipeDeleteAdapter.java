package com.dorratra.module.oa.base.widgets.swipe.listview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the swipe-to-delete lists (DLCommonListViewSwipeDelete): one row per item, showing
 * the item's title. The caller changes getDataList and calls notifyDataSetChanged.
 */
public class DLCommonListViewSwipeDeleteAdapter<T extends DLCommonListViewSwipeDeleteAdapter.Item> extends BaseAdapter {

	/** An item of the list: what its row shows. */
	public interface Item {
		String getTitle();
	}

	private final Context context;
	private List<T> dataList = new ArrayList<T>();

	public DLCommonListViewSwipeDeleteAdapter(Context context) {
		this.context = context;
	}

	public List<T> getDataList() {
		return dataList;
	}

	public void setDataList(List<T> dataList) {
		this.dataList = dataList == null ? new ArrayList<T>() : dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView title = (TextView) view.findViewById(android.R.id.text1);
		title.setText(getItem(position).getTitle());
		return view;
	}
}
