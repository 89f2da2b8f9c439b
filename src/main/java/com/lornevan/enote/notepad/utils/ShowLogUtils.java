/*
 * Writes info-level log lines under one fixed tag, each prefixed with a marker. The multi-argument
 * forms print tag:value pairs and show a null value as "---". It also reads a system property
 * through reflection.
 */
package com.lornevan.enote.notepad.utils;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class ShowLogUtils {

    public static final boolean DEBUGABLE = true;
    private static final String TAG = "notepad";
    private static final String LOG_FLAG = "~~~";

    public static void showLog(String msg) {
        Log.i(TAG, LOG_FLAG + msg);
    }

    public static void showLog(String tag, Object msg) {
        // For example, showLog("uri", null) logs ~~~uri:---, so logging a null never throws here.
        msg = (msg == null) ? "---" : msg;
        Log.i(TAG, LOG_FLAG + tag + ":" + msg.toString());
    }

    public static void showLog(String tag, Object msg, String tag2, Object msg2) {
        msg = (msg == null) ? "---" : msg;
        msg2 = (msg2 == null) ? "---" : msg2;
        // The marker also separates the pairs, for example ~~~a:1~~~b:2.
        Log.i(TAG, LOG_FLAG + tag + ":" + msg.toString() + LOG_FLAG + tag2 + ":" + msg2.toString());
    }

    public static void showLog(String tag, Object msg, String tag2, Object msg2, String tag3, Object msg3) {
        msg = (msg == null) ? "---" : msg;
        msg2 = (msg2 == null) ? "---" : msg2;
        msg3 = (msg3 == null) ? "---" : msg3;
        Log.i(TAG, LOG_FLAG + tag + ":" + msg.toString() + LOG_FLAG + tag2 + ":" + msg2.toString() + LOG_FLAG + tag3 + ":" + msg3.toString());
    }

    /**
     * Reads a system property through reflection; true only when its value is "on".
     */
    public static boolean getSystemProperty(String key, String def) {
        // SystemProperties is hidden API, so it is reached by reflection. Any failure, such as a
        // missing class or method, is logged at debug level and gives false. An empty or unset
        // value also gives false.
        try {
            @SuppressWarnings("rawtypes")
            Class onClass = Class.forName("android.os.SystemProperties");
            Method mGet = onClass.getDeclaredMethod("get", String.class);
            String value = (String) mGet.invoke(null, key);

            if (!TextUtils.isEmpty(value)) {
                return value.equals("on");
            }
        } catch (Exception e) {
            Log.d(TAG, "Unable to read system properties");
        }
        return false;
    }
}
