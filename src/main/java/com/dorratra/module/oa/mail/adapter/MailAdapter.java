package com.dorratra.module.oa.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.DLKJStringUtils;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.mail.entity.Mail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailAdapter extends BaseAdapter {

	private List<Mail> mailList = null;// 列表数据的List
	private Context context;
	Map<String, Boolean> checks = new HashMap<String, Boolean>();
	TextView tvCheckedNumber;
	boolean isShowCheckBox;
	int checkedNum;
	List<OnGetViewListener> mOnGetViewListeners = new ArrayList<OnGetViewListener>();

	public List<Mail> getMailList() {
		return mailList;
	}

	public void setMailList(List<Mail> mailList) {
		this.mailList = mailList;
	}

	public MailAdapter(List<Mail> list, Context context, TextView tvCheckedNumber) {
		this.mailList = list;
		this.context = context;
		this.tvCheckedNumber = tvCheckedNumber;
		this.tvCheckedNumber.setText("" + checkedNum);
	}

	@Override
	public int getCount() {
		return mailList.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (mailList == null) {
			return convertView;
		}

		// 获取布局填充器服务
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Mail mail = (Mail) mailList.get(position);
		Holder mHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_maillist_fragment_main_item, null);
			mHolder = new Holder(convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		mHolder.position = position;

		mHolder.contenTextView.setText(DLKJStringUtils.removeHtmlTag(mail.getTitle()));

		mHolder.contenTextView.getPaint().setFakeBoldText(!mail.getReadflag());
		mHolder.contenTextView.setTextSize(mail.getReadflag() ? 17 : 19);
		mHolder.ll_attachment.setVisibility(mail.getHasfile() ? View.VISIBLE : View.GONE);
		mHolder.createrTextView.setText(mail.getMailfromname());
		mHolder.createdTimeTextView.setText(mail.getSendtime());

		Boolean checked = checks.get(mail.getMailid().toString());
		mHolder.checkBox1.setOnCheckedChangeListener(null);
		if (checked == null) {
			mHolder.checkBox1.setChecked(false);
		} else {
			mHolder.checkBox1.setChecked(true);
		}
		mHolder.checkBox1.setOnCheckedChangeListener(mHolder.OnCheckedChangeListener);

		if (isShowCheckBox) {
			mHolder.checkBox1.setVisibility(View.VISIBLE);
		} else {
			mHolder.checkBox1.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void addOnGetViewListener(OnGetViewListener onGetViewListener) {
		mOnGetViewListeners.add(onGetViewListener);
	}

	public void removeOnGetViewListener(OnGetViewListener onGetViewListener) {
		mOnGetViewListeners.remove(onGetViewListener);
	}

	public interface OnGetViewListener {
		public void onGetView(MailAdapter mailAdapter, int position, View convertView, ViewGroup parent);
	}

	public List<Mail> getCheckedList() {

		List<Mail> checkedMailList = new ArrayList<Mail>();
		if (mailList != null) {
			for (Mail mail : mailList) {
				if (checks.containsKey(mail.getMailid().toString())) {
					checkedMailList.add(mail);
				}
			}
		}

		return checkedMailList;
	}

	public void checkAll() {
		if (mailList != null) {
			for (Mail mail : mailList) {
				checks.put(mail.getMailid().toString(), true);

			}
			this.checkedNum = mailList.size();
		}
		this.tvCheckedNumber.setText(this.checkedNum + "");
	}

	public void uncheckAll() {
		checks.clear();
		this.checkedNum = 0;
		this.tvCheckedNumber.setText(this.checkedNum + "");
	}

	public void showCheckBox() {
		this.isShowCheckBox = true;
	}

	public void hideCheckBox() {
		this.isShowCheckBox = false;
	}

	public void remove(Mail mail) {
		if (checks.remove(mail.getMailid().toString()) != null) {
			checkedNum--;
			this.tvCheckedNumber.setText(this.checkedNum + "");
		}
		mailList.remove(mail);
	}

	// 用于缓存视图的class
	class Holder {

		Integer position;

		private TextView contenTextView;
		TextView createrTextView;
		TextView createdTimeTextView;
		LinearLayout ll_attachment;
		CheckBox checkBox1;

		CompoundButton.OnCheckedChangeListener OnCheckedChangeListener;

		public Holder(View convertView) {

			contenTextView = (TextView) convertView.findViewById(R.id.common_maillist_mian_item_content);
			ll_attachment = (LinearLayout) convertView.findViewById(R.id.ll_attachment);
			createrTextView = (TextView) convertView.findViewById(R.id.common_maillist_main_item_creater);
			createdTimeTextView = (TextView) convertView.findViewById(R.id.common_maillist_main_item_createdtime);
			checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);

			// 添加checkbox点击监听器
			OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Mail mail = mailList.get(position);
					if (isChecked) {
						checks.put(mail.getMailid().toString(), true);
						checkedNum++;
					} else {
						checks.remove(mail.getMailid().toString());
						checkedNum--;
					}
					tvCheckedNumber.setText(checkedNum + "");
				}
			};
		}
	}
}
