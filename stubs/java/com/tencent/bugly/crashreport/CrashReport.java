/*
 * Stand-in for com.tencent.bugly.crashreport.CrashReport (Tencent Bugly crash reporting). Nothing
 * is sent anywhere: reports are written to the local log only.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "crash reports are kept in the local log");
    }

    public static void postCatchedException(Throwable thr) {
        // Only the message is logged, with no stack trace, while Bugly uploads the caught
        // exception.
        Log.i(TAG, String.valueOf(thr.getMessage()));
    }
}
