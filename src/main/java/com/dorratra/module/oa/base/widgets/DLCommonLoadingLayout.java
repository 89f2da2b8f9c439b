package com.dorratra.module.oa.base.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "loading" layer of the lists: a spinning progress bar with a short text, shown while a
 * list loads (the fragments show and hide it with setVisibility).
 */
public class DLCommonLoadingLayout extends LinearLayout {

	private TextView tvContent;

	public DLCommonLoadingLayout(Context context) {
		super(context);
		initView(context);
	}

	public DLCommonLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		tvContent = new TextView(context);
		tvContent.setText("正在加载...");
		tvContent.setPadding(10, 0, 0, 0);
		addView(tvContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public TextView getTv_Content() {
		return tvContent;
	}
}
