/*
 * Feeds a ListView with history groups, where each row shows the same history icon beside the
 * group's text. Row views are recycled through a holder stored as the view's tag. Callers replace
 * the backing list with setListData, which does not refresh the list, or with loadData, which also
 * calls notifyDataSetChanged.
 */
package com.dorratra.module.oa.docwrite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.http.beens.DocPzBgList;

import java.util.ArrayList;
import java.util.List;

public class DocPzBgHisListAdapter extends BaseAdapter {

	/**
	 * Holds the row's child views so a recycled row needs no second findViewById.
	 */
	class Tag	{
		public Tag(View convertView) {
			mIcon = (ImageView) convertView.findViewById(R.id.icon);
			mRowText = (TextView) convertView.findViewById(R.id.txt_row);
		}

		ImageView mIcon;
		TextView mRowText;
	}

	List<DocPzBgList.Data.HisGroup> mListData = new ArrayList<DocPzBgList.Data.HisGroup>();
	private Context mContext;

	public DocPzBgHisListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Swaps the list without notifying observers, so the list shows it only after a later refresh.
	 */
	public void setListData(List<DocPzBgList.Data.HisGroup> data) {
		this.mListData = data;
	}

	public List<DocPzBgList.Data.HisGroup> getListData() {
		return mListData;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Tag tag = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.doc_write_item, null);
			tag = new Tag(convertView);
			convertView.setTag(tag);
		} else {
			tag = (Tag) convertView.getTag();
		}

		tag.mIcon.setImageResource(R.drawable.doc_pz_bg_his_list_2);
		tag.mRowText.setText(mListData.get(position).getText());

		return convertView;
	}

	/**
	 * The list must be non-null, since getCount calls size on it.
	 */
	public void loadData(List<DocPzBgList.Data.HisGroup> data) {
		mListData = data;
		notifyDataSetChanged();
	}

}
