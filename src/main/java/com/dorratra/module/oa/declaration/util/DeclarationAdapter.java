/*
 * Supplies list rows from a list of DeclarationListInfo items and fills each row's three text
 * views with its property's content, creator name and created time. After a row is filled, getView
 * passes it to every registered OnGetViewListener in the order they were added, so callers can
 * change the row further. A null list counts as zero rows. setList_DeclarationListInfos only swaps
 * the reference and does not call notifyDataSetChanged, so callers must refresh the view
 * themselves.
 */
package com.dorratra.module.oa.declaration.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorratra.module.oa.R;

import java.util.ArrayList;
import java.util.List;

public class DeclarationAdapter extends BaseAdapter {
	private List<DeclarationListInfo> list_DeclarationListInfos = null;
	private Context context;

	/**
	 * Listeners run on every getView call, including for recycled rows, so they must set every
	 * view state they touch and not assume a freshly inflated row.
	 */
	List<OnGetViewListener> mOnGetViewListeners = new ArrayList<OnGetViewListener>();

	public interface OnGetViewListener {

		void onGetView(DeclarationAdapter adapter, int position, View convertView, ViewGroup parent);

	}

	public DeclarationAdapter(List<DeclarationListInfo> list_DeclarationListInfos, Context context) {
		this.list_DeclarationListInfos = list_DeclarationListInfos;
		this.context = context;
	}

	public List<DeclarationListInfo> getList_DeclarationListInfos() {
		return list_DeclarationListInfos;
	}

	public void setList_DeclarationListInfos(List<DeclarationListInfo> list_DeclarationListInfos) {
		this.list_DeclarationListInfos = list_DeclarationListInfos;
	}

	@Override
	public int getCount() {
		return list_DeclarationListInfos == null ? 0 : list_DeclarationListInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// getCount reports 0 for a null list, so the list view does not normally ask for rows
		// then; if it does, the possibly null convertView is handed back unchanged.
		if (list_DeclarationListInfos == null)
			return convertView;
		final DeclarationListInfo wdclListInfo = list_DeclarationListInfos.get(position);
		// A recycled row already holds the same layout, so it is only refilled; the texts below
		// are always overwritten, which stops values from a previous position showing through.
		if (convertView == null) {
			convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.declaration_item_mainfragment, null);
		}

		((TextView) convertView.findViewById(R.id.common_declaration_mian_item_content)).setText(wdclListInfo
				.getProperty().getContent());
		((TextView) convertView.findViewById(R.id.common_declaration_main_item_creater)).setText(wdclListInfo
				.getProperty().getCreatername());
		((TextView) convertView.findViewById(R.id.common_declaration_main_item_createdtime)).setText(wdclListInfo
				.getProperty().getCreatedTime());

		// Runs after the texts are set, so a listener can override them; a listener registered
		// twice is called twice, and removeOnGetViewListener removes only one entry.
		for (int i = 0; i < mOnGetViewListeners.size(); i++) {
			mOnGetViewListeners.get(i).onGetView(this, position, convertView, parent);
		}

		return convertView;
	}

	public void addOnGetViewListener(OnGetViewListener listener) {
		mOnGetViewListeners.add(listener);
	}

	public void removeOnGetViewListener(OnGetViewListener listener) {
		mOnGetViewListeners.remove(listener);
	}

}
