/*
 * Wraps LocalBroadcastManager for in-process broadcasts and forwards system-wide broadcasts to the
 * Application. Every call looks up DLApplication.getApplication(), so it needs the Application to
 * exist.
 */
package com.dorratra.androidfwk.utils.communication;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dorratra.androidfwk.DLApplication;

/**
 * 广播：应用内（LocalBroadcastManager）与系统广播
 */
public class DLBroadcastUtil {

	private static LocalBroadcastManager getLocalManager() {
		return LocalBroadcastManager.getInstance(DLApplication.getApplication());
	}

	public static void registerReceiverLocal(BroadcastReceiver receiver, IntentFilter filter) {
		getLocalManager().registerReceiver(receiver, filter);
	}

	public static void unRegisterReceiverLocal(BroadcastReceiver receiver) {
		getLocalManager().unregisterReceiver(receiver);
	}

	public static boolean sendBroadcastLocal(Intent intent) {
		// Returns whether any registered local receiver matched the intent.
		return getLocalManager().sendBroadcast(intent);
	}

	/**
	 * 发送系统广播（其它进程的接收者也能收到）
	 */
	public static void sendBroadcast(Intent intent) {
		// No package is set on the intent, so any receiver on the device whose filter matches can
		// get it.
		DLApplication.getApplication().sendBroadcast(intent);
	}
}
