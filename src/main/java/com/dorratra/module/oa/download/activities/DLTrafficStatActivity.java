/*
 * Shows the traffic counted by DLTrafficCounterService as four text lines. They are refreshed
 * whenever the screen comes to the front and right after a reset. The layout is built in code as a
 * vertical column: the text view, a reset button and a back button.
 */
package com.dorratra.module.oa.download.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratra.module.oa.download.services.DLTrafficCounterService;
import com.dorratra.module.oa.download.utils.data.DLDownloadDataFormat;

/**
 * 流量统计界面: the bytes counted by DLTrafficCounterService, this time and in all, with a
 * button that clears them.
 */
public class DLTrafficStatActivity extends Activity {

	private TextView tv_Stat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("流量统计");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16 dp of padding turned into pixels and truncated to an int; on a density of 2.0 this
		// gives 32 px.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		tv_Stat = new TextView(this);
		layout.addView(tv_Stat);
		Button btn_Reset = new Button(this);
		btn_Reset.setText("清零");
		btn_Reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reset clears the kept totals and restarts the running count. The view is
				// redrawn at once so it does not show stale numbers until the next onResume.
				DLTrafficCounterService.reset(DLTrafficStatActivity.this);
				showStat();
			}
		});
		layout.addView(btn_Reset);
		Button btn_Back = new Button(this);
		btn_Back.setText("返回");
		btn_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(btn_Back);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showStat();
	}

	private void showStat() {
		// The session figures read 0 when the counter service is not running. The totals are the
		// kept figures plus the running session.
		tv_Stat.setText("本次接收: " + size(DLTrafficCounterService.getSessionRxBytes())
				+ "\n本次发送: " + size(DLTrafficCounterService.getSessionTxBytes())
				+ "\n累计接收: " + size(DLTrafficCounterService.getTotalRxBytes(this))
				+ "\n累计发送: " + size(DLTrafficCounterService.getTotalTxBytes(this)));
	}

	private static String size(long bytes) {
		return DLDownloadDataFormat.readableFileSizeForBig(bytes);
	}
}
