package com.dorratra.module.oa.base.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal "busy" box: a progress wheel with a message, shown while signing in or saving.
 */
public class DLProgressAlertHUD extends Dialog {

	private TextView tvMessage;

	public DLProgressAlertHUD(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(30, 30, 30, 30);
		layout.setBackgroundColor(0xCC000000);
		layout.addView(new ProgressBar(context));
		tvMessage = new TextView(context);
		tvMessage.setTextColor(Color.WHITE);
		tvMessage.setGravity(Gravity.CENTER);
		tvMessage.setPadding(0, 15, 0, 0);
		layout.addView(tvMessage);
		setContentView(layout);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public void setMessage(CharSequence message) {
		tvMessage.setText(message);
	}

	/**
	 * Shows a HUD with message that the user cannot cancel.
	 */
	public static DLProgressAlertHUD show(Context context, String message) {
		DLProgressAlertHUD hud = new DLProgressAlertHUD(context);
		hud.setMessage(message);
		hud.setCancelable(false);
		hud.show();
		return hud;
	}
}
