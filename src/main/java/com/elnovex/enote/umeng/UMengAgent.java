/*
 * Forwards lifecycle and event calls to AnalyticsAgent through static methods, swallowing any
 * exception so analytics failures never reach the caller. onError forwards nothing.
 */
package com.elnovex.enote.umeng;

import android.content.Context;

import com.elnovex.analytics.AnalyticsAgent;

public class UMengAgent {
    public static void onError(Context c) {
    }

    public static void onResume(Context c) {
        try {
            AnalyticsAgent.onResume(c);
        } catch (Exception e) {
        }
    }

    public static void onEvent(Context c, String evtId) {
        try {
            AnalyticsAgent.onEvent(c, evtId);
        } catch (Exception e) {
        }
    }

    public static void onPause(Context c) {
        try {
            AnalyticsAgent.onPause(c);
        } catch (Exception e) {
        }
    }

    public static void onEvent(Context c, String evtId, String label) {
        try {
            AnalyticsAgent.onEvent(c, evtId, label);
        } catch (Exception e) {
        }
    }

    /**
     * Sends a numeric value along with the event id; UMengUtil.sendPasswordLength uses this
     * overload.
     */
    public static void onEvent(Context c, String evtId, int value) {
        try {
            AnalyticsAgent.onEvent(c, evtId, value);
        } catch (Exception e) {
        }
    }
}
