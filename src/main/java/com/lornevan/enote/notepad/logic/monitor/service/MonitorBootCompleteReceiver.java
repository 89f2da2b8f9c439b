/*
 * Broadcast receiver that only logs the action of each intent it gets; it starts or changes
 * nothing.
 */
package com.lornevan.enote.notepad.logic.monitor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MonitorBootCompleteReceiver extends BroadcastReceiver {

    public static final String TAG = "BootCompleteReceiver";
    public static final String PAGE_MONITOR = "com.elnovex.enote.PAGE_MONITOR";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive intent=" + intent.getAction());
    }
}
