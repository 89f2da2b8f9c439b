package com.dorratra.module.oa.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.mail.entity.MailFloderNotReadStat;

import java.util.ArrayList;
import java.util.List;

public class MailFloderNotReadStatAdapter extends BaseAdapter {

	private List<MailFloderNotReadStat> mailFloderNotReadStatList = null;// 列表数据的List

	public MailFloderNotReadStatAdapter() {
	}

	private Context context;

	public MailFloderNotReadStatAdapter(Context context) {
		this.context = context;
	}

	public List<MailFloderNotReadStat> getMailFloderNotReadStatList() {
		if (mailFloderNotReadStatList == null) {
			mailFloderNotReadStatList = new ArrayList<MailFloderNotReadStat>();
		}
		return mailFloderNotReadStatList;
	}

	public void setMailFloderNotReadStatList(List<MailFloderNotReadStat> mailFloderNotReadStatList) {
		this.mailFloderNotReadStatList = mailFloderNotReadStatList;
	}

	@Override
	public int getCount() {
		return getMailFloderNotReadStatList().size();
	}

	@Override
	public Object getItem(int i) {
		return getMailFloderNotReadStatList().get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			// 获取布局填充器服务
			convertView = LayoutInflater.from(context).inflate(R.layout.mail_home_item, null);
		}

		MailFloderNotReadStat mailFloderNotReadStat = getMailFloderNotReadStatList().get(position);
		TextView tosnoTextView = (TextView) convertView.findViewById(R.id.tv_title);
		tosnoTextView.setText(mailFloderNotReadStat.getFlodername());

		TextView stateTextView = (TextView) convertView.findViewById(R.id.tv_unread_num);
		int notread = mailFloderNotReadStat.getNotread();
		if (notread > 0) {
			if (notread > 99) {
				stateTextView.setVisibility(View.VISIBLE);
				stateTextView.setText("99+");
			} else if (notread > 0) {
				stateTextView.setVisibility(View.VISIBLE);
				stateTextView.setText(notread + "");
			}

		} else {
			stateTextView.setVisibility(View.GONE);
		}

		return convertView;
	}
}
