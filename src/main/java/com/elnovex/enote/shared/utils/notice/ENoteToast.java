/*
 * Shows short toasts from any thread by posting them to the main looper.
 */
package com.elnovex.enote.shared.utils.notice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Notices from the data loaders and writers, which may run off the UI thread: the toast is posted
 * to the main looper.
 */
public class ENoteToast {

	public static void notice(Context context, int resId) {
		// The resource string is resolved on the calling thread before posting.
		notice(context, context.getString(resId));
	}

	public static void notice(final Context context, final String text) {
		// The toast is shown after this method returns, once the main thread runs the posted task.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
