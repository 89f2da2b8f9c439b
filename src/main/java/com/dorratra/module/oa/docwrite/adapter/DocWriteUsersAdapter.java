/*
 * Lists users with a check mark each; a row is checked when its user's creator id is in the
 * checked set, and it shows the creator's name. loadData swaps in both the list and the set, then
 * refreshes.
 */
package com.dorratra.module.oa.docwrite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.http.beens.DocPzBgList;
import com.dorratra.module.oa.http.beens.DocPzBgList.Data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DocWriteUsersAdapter extends BaseAdapter {

	private List<Data.PizhuUser> mListData = new ArrayList<DocPzBgList.Data.PizhuUser>();
	/**
	 * Holds creator ids, not names, since getView tests membership with getCreater.
	 */
	private Set<String> mCheckedUsers = new HashSet<String>();

	class Tag {
		public Tag(View view) {
			txt_row = (CheckedTextView) view.findViewById(R.id.txt_row);
		}

		CheckedTextView txt_row;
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.doc_write_users_item, parent, false);
			tag = new Tag(convertView);
			convertView.setTag(tag);
		} else {
			tag = (Tag) convertView.getTag();
		}
		Data.PizhuUser item = (Data.PizhuUser) getItem(position);
		// Checked state is recomputed from the set on every bind, so a recycled row never keeps a
		// previous row's check.
		tag.txt_row.setChecked(mCheckedUsers.contains(item.getCreater()));
		tag.txt_row.setText(item.getCreaterName());
		return convertView;
	}

	public void loadData(List<Data.PizhuUser> listData,
			Set<String> checkedUsers) {
		this.mListData = listData;
		// The caller's set object itself is stored, so later changes to it appear the next time
		// rows are bound.
		this.mCheckedUsers = checkedUsers;
		notifyDataSetChanged();
	}

}
