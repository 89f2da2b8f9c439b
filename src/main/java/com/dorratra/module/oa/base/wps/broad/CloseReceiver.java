/*
 * Broadcast receiver that reads the closed file, the third-party package, the view progress, the
 * scale and the scroll position from the intent's extras into local values.
 */
package com.dorratra.module.oa.base.wps.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CloseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// getExtras() is used without a null check, so the intent must carry an extras bundle.
		// Missing keys give null strings, or 0 for the numbers.
		String closeStr = intent.getExtras().getString("CloseFile");
		String curTipStr = intent.getExtras().getString("ThirdPackage");
		float progress = intent.getExtras().getFloat("ViewProgress");
		float scale = intent.getExtras().getFloat("ViewScale");
		int scrollX = intent.getExtras().getInt("ViewScrollX");
		int scrollY = intent.getExtras().getInt("ViewScrollY");
	}

}
