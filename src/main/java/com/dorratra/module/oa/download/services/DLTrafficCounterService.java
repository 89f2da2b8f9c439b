/*
 * Measures this app's network traffic while the service runs. It keeps the uid counters read in
 * onCreate and subtracts them from the current ones. The start values are static, so the stat
 * screen reads the live session without binding. onDestroy adds the session to the totals in the
 * preferences and sets the start values back to -1, after which getTotal* sees only the kept
 * totals.
 */
package com.dorratra.module.oa.download.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.IBinder;
import android.os.Process;

/**
 * 流量统计服务: runs while the download page is open and counts the bytes this app receives
 * and sends in that time (TrafficStats for the app's uid). What one run counted is added to
 * the totals kept in the preferences "dl_traffic" when the service stops.
 */
public class DLTrafficCounterService extends Service {

	static final String PREFS = "dl_traffic";
	static final String KEY_RX = "rx";
	static final String KEY_TX = "tx";

	/** The counts of the running service at its start; -1 while none runs. */
	private static long startRx = -1, startTx = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startRx = uidRxBytes();
		startTx = uidTxBytes();
	}

	@Override
	public void onDestroy() {
		long rx = getSessionRxBytes(), tx = getSessionTxBytes();
		SharedPreferences sp = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// commit writes synchronously, so the new totals are stored before the start values are
		// cleared and the session drops to 0.
		sp.edit().putLong(KEY_RX, sp.getLong(KEY_RX, 0) + rx).putLong(KEY_TX, sp.getLong(KEY_TX, 0) + tx).commit();
		startRx = startTx = -1;
		super.onDestroy();
	}

	private static long uidRxBytes() {
		// TrafficStats returns a negative value when the counter is unsupported, and that is
		// clamped to 0.
		return Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()));
	}

	private static long uidTxBytes() {
		return Math.max(0, TrafficStats.getUidTxBytes(Process.myUid()));
	}

	/** Bytes received since the running service started; 0 when none runs. */
	public static long getSessionRxBytes() {
		// A current count below the start gives 0, not a negative session. For example, a start of
		// 5000 and a clamped 0 now gives 0 rather than -5000.
		return startRx < 0 ? 0 : Math.max(0, uidRxBytes() - startRx);
	}

	/** Bytes sent since the running service started; 0 when none runs. */
	public static long getSessionTxBytes() {
		return startTx < 0 ? 0 : Math.max(0, uidTxBytes() - startTx);
	}

	/** All bytes received while the download page was open, this run included. */
	public static long getTotalRxBytes(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_RX, 0) + getSessionRxBytes();
	}

	/** All bytes sent while the download page was open, this run included. */
	public static long getTotalTxBytes(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_TX, 0) + getSessionTxBytes();
	}

	/** Clears the kept totals and starts the running count again. */
	public static void reset(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
		// With no running service there is no session to restart, so the start values stay -1.
		if (startRx >= 0) {
			startRx = uidRxBytes();
			startTx = uidTxBytes();
		}
	}
}
