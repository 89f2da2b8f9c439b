package com.dorratra.module.oa.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The empty view of the lists: a centred "no data" text that the caller can change.
 */
public class DLCommonNoDataLinearLayout extends LinearLayout {

	private TextView tv_Content;

	public DLCommonNoDataLinearLayout(Context context) {
		super(context);
		initView(context);
	}

	public DLCommonNoDataLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		tv_Content = new TextView(context);
		tv_Content.setText("暂无数据");
		tv_Content.setGravity(Gravity.CENTER);
		addView(tv_Content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public TextView getTv_Content() {
		return tv_Content;
	}
}
