/*
 * Broadcast receiver that starts MonitorService for any intent it receives, after logging the
 * action, using the platform call each Android version needs.
 */
package com.lornevan.enote.notepad.logic.monitor.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class MonitorLifeCircleReceiver extends BroadcastReceiver {

    public static final String TAG = "LifeCircleReceiver";
    public static final String PAGE_MONITOR = "com.elnovex.enote.PAGE_MONITOR";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive intent=" + intent.getAction());

        Intent serviceIntent = new Intent();
        // The service name is built from this receiver's own package, so the service has to stay
        // in the same package.
        ComponentName cn = new ComponentName(context.getPackageName(), MonitorLifeCircleReceiver.class.getPackage().getName() + ".MonitorService");
        serviceIntent.setComponent(cn);
        // From Android O on, starting a service from a receiver needs startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
