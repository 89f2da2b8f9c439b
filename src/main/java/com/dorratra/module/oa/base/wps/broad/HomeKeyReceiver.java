/*
 * Broadcast receiver that only shows a short toast saying the Home key was heard; it never reads
 * the intent.
 */
package com.dorratra.module.oa.base.wps.broad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class HomeKeyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		Toast.makeText(context, "监听Home键", Toast.LENGTH_SHORT).show();
	}

}
