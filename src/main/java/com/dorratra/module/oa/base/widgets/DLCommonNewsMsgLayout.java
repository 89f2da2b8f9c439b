package com.dorratra.module.oa.base.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.xmpp.model.DLIMMessage;

import java.util.List;

/**
 * The red badge with the number of unread messages (on the message tab). It hides itself at 0
 * and shows "99+" above 99.
 */
public class DLCommonNewsMsgLayout extends LinearLayout {

	private TextView tvCount;
	private int msgCount = 0;

	public DLCommonNewsMsgLayout(Context context) {
		super(context);
		initView(context);
	}

	public DLCommonNewsMsgLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setGravity(Gravity.CENTER);
		tvCount = new TextView(context);
		tvCount.setTextColor(Color.WHITE);
		tvCount.setTextSize(11);
		tvCount.setGravity(Gravity.CENTER);
		tvCount.setPadding(8, 1, 8, 1);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(20);
		tvCount.setBackgroundDrawable(bg);
		addView(tvCount, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setMsgCount(0);
	}

	public int getMsgCount() {
		return msgCount;
	}

	/**
	 * Shows count unread messages.
	 */
	public void setMsgCount(int count) {
		msgCount = Math.max(0, count);
		tvCount.setText(msgCount > 99 ? "99+" : String.valueOf(msgCount));
		setVisibility(msgCount > 0 ? VISIBLE : GONE);
	}

	/**
	 * count messages have been read.
	 */
	public void releaseMsgCount(int count) {
		setMsgCount(msgCount - count);
	}

	/**
	 * Shows the sum of the conversations' unread counts (as the rows and the list's first load show them).
	 */
	public void updateMsgCount(List<DLIMMessage> messages) {
		int count = 0;
		if (messages != null) {
			for (DLIMMessage message : messages) {
				if (message != null) {
					count += message.getUnReadedCount();
				}
			}
		}
		setMsgCount(count);
	}
}
