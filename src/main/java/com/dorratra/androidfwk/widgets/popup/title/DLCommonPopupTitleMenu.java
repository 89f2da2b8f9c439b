/*
 * Shows a list of text entries in a PopupWindow. addAction appends to mActionItems and refreshes
 * the adapter, which draws each entry as a centered single-line TextView. A click dismisses the
 * popup, then passes the entry and its position to the listener. showBelow measures the content so
 * it can be centered under an anchor.
 */
package com.dorratra.androidfwk.widgets.popup.title;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorratra.androidfwk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏下方弹出的菜单：一列文字项，点击一项后关闭并回调
 */
public class DLCommonPopupTitleMenu extends PopupWindow {

	/**
	 * 菜单项点击回调
	 */
	public interface OnItemOnClickListener {
		void onItemClick(DLCommonPopupTitleActionItem item, int position);
	}

	private final Context mContext;
	private final List<DLCommonPopupTitleActionItem> mActionItems = new ArrayList<DLCommonPopupTitleActionItem>();
	private final ListView mListView;
	private final BaseAdapter mAdapter;
	private OnItemOnClickListener mItemOnClickListener;

	public DLCommonPopupTitleMenu(Context context) {
		super(context);
		mContext = context;
		View content = LayoutInflater.from(context).inflate(R.layout.common_popup_titlemenu, null);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable lets a back press or an outside touch dismiss the
		// popup; on older platforms PopupWindow handles those dismissals only when a background
		// drawable is set, hence the transparent ColorDrawable.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));

		mListView = (ListView) content.findViewById(R.id.common_popup_titlemenu_lv_list);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mActionItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses convertView only when it is already a TextView. The padding is 16dp by
				// 10dp in pixels: density 2.0 gives 32 and 20.
				TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
				float density = mContext.getResources().getDisplayMetrics().density;
				tv.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine(true);
				// setTextSize with a single argument is in sp.
				tv.setTextSize(16);
				DLCommonPopupTitleActionItem item = mActionItems.get(position);
				tv.setText(item.getTitle());
				tv.setTextColor(item.getTextColor());
				return tv;
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// dismiss runs before the callback, so the listener may open another popup or
				// screen. position indexes mActionItems directly because this list has no header.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
	}

	public Context getContext() {
		return mContext;
	}

	public void addAction(DLCommonPopupTitleActionItem action) {
		// null items are ignored; duplicates are kept as separate rows.
		if (action != null) {
			mActionItems.add(action);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		mItemOnClickListener = listener;
	}

	/**
	 * 在anchor下方居中弹出
	 */
	public void showBelow(View anchor) {
		View content = getContentView();
		// The popup is WRAP_CONTENT and may not be shown yet, so its content is measured
		// unconstrained to get a width.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Example: an anchor of 300 px and content of 200 px give xoff 50; content wider than the
		// anchor gives a negative offset, which shifts it left.
		int xoff = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
		showAsDropDown(anchor, xoff, 0);
	}
}
