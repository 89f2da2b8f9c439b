/*
 * Stand-in for com.baidu.mobstat.StatService (Baidu mobile statistics). Analytics are not
 * collected: every call does nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void setOn(Context context, int exceptionType) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Baidu's library records this event for its statistics service; this stub ignores every
     * argument.
     */
    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, int acc) {
    }

    public static void onEventStart(Context context, String eventId, String label) {
    }

    public static void onEventEnd(Context context, String eventId, String label) {
    }

    public static void onEventDuration(Context context, String eventId, String label, long milliseconds) {
    }
}
