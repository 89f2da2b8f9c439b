/*
 * Supplies a fixed two-row menu, each row pairing an icon with a string resource. Rows are
 * rendered through the same recycled row layout and holder pattern.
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

public class DocWriteAdapter extends BaseAdapter {

	class Tag	{
		public Tag(View convertView) {
			mIcon = (ImageView) convertView.findViewById(R.id.icon);
			mRowText = (TextView) convertView.findViewById(R.id.txt_row);
		}

		ImageView mIcon;
		TextView mRowText;
	}

	/**
	 * mIcons and mListData are parallel arrays: getCount uses the length of mListData while
	 * getView indexes mIcons by the same position, so both must stay the same length.
	 */
	int[] mIcons = new int[] { R.drawable.doc_write_1, R.drawable.doc_write_2 };
	int[] mListData = new int[] { R.string.doc_write_1, R.string.doc_write_2 };
	private Context mContext;

	public DocWriteAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mListData.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's string resource id, boxed as an Integer, not the text.
		return mListData[position];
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

		tag.mIcon.setImageResource(mIcons[position]);
		tag.mRowText.setText(mListData[position]);

		return convertView;
	}

}
