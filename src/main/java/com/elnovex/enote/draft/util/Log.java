/*
 * Passes messages to android.util.Log behind compile-time flags. Verbose and debug calls print
 * only when DEBUG and their own flag are both true, info depends only on iLog, and warn and error
 * print when either DEBUG or their own flag is true. Two helpers turn float and byte arrays into
 * bracketed text for log messages.
 */
package com.elnovex.enote.draft.util;

public final class Log {
    /**
     * Public so other code can gate its own logging on the same switch; the per-level flags stay
     * package-private.
     */
    public static final boolean DEBUG = true;
    static final boolean dLog = true;
    static final boolean eLog = true;
    static final boolean iLog = true;
    static final boolean vLog = true;
    static final boolean wLog = true;

    /**
     * Lets a call site add its own switch: the message reaches v(tag, msg) only when on is true,
     * and that method still checks DEBUG and vLog.
     */
    public static void v(boolean on, String tag, String msg) {
        if (on) v(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG && vLog) android.util.Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable throwable) {
        if (DEBUG && vLog) {
            android.util.Log.v(tag, msg, throwable);
        }
    }
    
    public static void d(String tag, String msg) {
        if (DEBUG && dLog) android.util.Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        if (DEBUG && dLog) android.util.Log.d(tag, msg, throwable);
    }

    public static void i(String tag, String msg) {
        if (iLog) android.util.Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        if (iLog) android.util.Log.i(tag, msg, throwable);
    }

    public static void w(String tag, String msg) {
        // Because of the "||", setting DEBUG to false does not silence warnings; wLog must also be
        // false.
        if (DEBUG || wLog) android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        if (DEBUG || wLog) android.util.Log.w(tag, msg, throwable);
    }

    public static void e(String tag, String msg) {
        if (DEBUG || eLog) android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (DEBUG || eLog) android.util.Log.e(tag, msg, throwable);
    }

    public static String toString(float[] vals) {
        if (vals == null) return "null";
        String ret = "[";
        for (int i = 0; i < vals.length; i++) {
            // Each value gets three decimals in the default locale plus a trailing ", ", so {1f,
            // 2.5f} gives "[1.000, 2.500, ]" and an empty array gives "[]".
            ret += String.format("%.3f, ", vals[i]);
        }
        return ret + "]";
    }

    public static String toString(byte[] vals) {
        if (vals == null) return "null";
        String ret = "[";
        for (int i = 0; i < vals.length; i++) {
            ret += String.format("%d, ", vals[i]);
        }
        return ret + "]";
    }

}
