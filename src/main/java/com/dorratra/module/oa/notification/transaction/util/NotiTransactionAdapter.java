/*
 * Binds a list of to-do notification items to list rows. getView inflates one of two row layouts,
 * picked by a device check, and fills in the title with HTML tags removed, the source system and
 * the remind time. It shows a cancel button only for items not marked must-deal, and forwards
 * clicks on that button, with the row position, to an OnClickEvent listener the caller sets.
 * getCount, getItem and getView all read the same list; setList_NotiTransactionInfos replaces it
 * without calling notifyDataSetChanged.
 */
package com.dorratra.module.oa.notification.transaction.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.module.oa.R;

import java.util.List;

/**
 * NotiTransactionAdapter
 * <p>
 * 待办事项消息适配器
 */
public class NotiTransactionAdapter extends BaseAdapter {

	/**
	 * list_NotiTransactionInfos:通知待办事项集合
	 */
	private List<NotiTransactionInfo> list_NotiTransactionInfos = null;

	/**
	 * context
	 */
	private Context context = null;

	/**
	 * The context is kept for the layout inflater and for the device check that picks the row
	 * layout.
	 */
	public NotiTransactionAdapter(
			List<NotiTransactionInfo> list_NotiTransactionInfos, Context context) {
		super();
		this.list_NotiTransactionInfos = list_NotiTransactionInfos;
		this.context = context;
	}

	public List<NotiTransactionInfo> getList_NotiTransactionInfos() {
		return list_NotiTransactionInfos;
	}

	public void setList_NotiTransactionInfos(
			List<NotiTransactionInfo> list_NotiTransactionInfos) {
		this.list_NotiTransactionInfos = list_NotiTransactionInfos;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so ids shift when the list changes.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return list_NotiTransactionInfos.get(position);
	}

	@Override
	public int getCount() {
		// Needs a non-null list before the adapter is attached to a view.
		return list_NotiTransactionInfos.size();
	}

	public OnClickEvent getOnClickEvent() {
		return onClickEvent;
	}

	public void setOnClickEvent(OnClickEvent onClickEvent) {
		this.onClickEvent = onClickEvent;
	}

	/**
	 * May stay null, in which case cancel clicks do nothing.
	 */
	private OnClickEvent onClickEvent;

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view = convertView;
		// With no list, the recycled view is returned unchanged, which may be null.
		if (list_NotiTransactionInfos == null) {
			return view;
		}
		final NotiTransactionInfo info = list_NotiTransactionInfos
				.get(position);
		// A recycled row is rebound as is; a layout is inflated only when there is no row to
		// reuse.
		if (view == null) {

			// 加载条目布局
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Devices matching either check get the ebenz row layout, and all others get the
			// default one.
			if (DLKJPropertiesUtils.isEBenz(context)
					|| DLKJPropertiesUtils.isHuaweiPad(context)) {
				view = inflater.inflate(
						R.layout.ebenz_notification_transaction_item_mainfragment,
						null);
			} else {
				view = inflater.inflate(
						R.layout.notification_transaction_item_mainfragment,
						null);
			}
		}

		// 设置通知消息正文
		TextView tv_content = (TextView) view
				.findViewById(R.id.noti_transaction_mian_item_content);
		// 将相关html字符串标签转化控制
		tv_content.setText(DLKJStringUtils.removeHtmlTag(info.getProperty().getTitle()));

		// 设置通知消息创建者
		TextView tv_creater = (TextView) view
				.findViewById(R.id.noti_transaction_main_item_creater);
		tv_creater.setText(info.getProperty().getFromSystem());

		// 设置通知消息创建时间
		TextView tv_created_time = (TextView) view
				.findViewById(R.id.noti_transaction_main_item_createdtime);
		tv_created_time.setText(info.getProperty().getRemindTime());

		// 设置取消按钮
		Button bt_cancel = (Button) view
				.findViewById(R.id.noti_transaction_item_btn_cancel);
		// Visibility is set in both branches because a recycled row keeps the state from its
		// previous item. A must-deal item gets no cancel button.
		if (info.getProperty().isMustdeal()) {
			bt_cancel.setVisibility(View.GONE);
		} else {
			bt_cancel.setVisibility(View.VISIBLE);
		}

		// A new listener is set on each bind and captures the current position, so a reused row
		// reports the position of the item it now shows.
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getOnClickEvent() != null) {
					getOnClickEvent().OnButtonCancelClick(v, position);
					return;
				}

			}
		});
		return view;
	}

	/**
	 * OnClickEvent
	 * <p>
	 * 
	 * 待办事项Item的交互事件类
	 */
	public interface OnClickEvent {

		/**
		 * index is the adapter position of the row whose cancel button was clicked.
		 */
		public void OnButtonCancelClick(View view, int index);
	}
}
