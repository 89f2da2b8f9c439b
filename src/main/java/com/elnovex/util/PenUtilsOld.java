/*
 * Reaches a system pen service through reflection and exposes its calls as static methods keyed by
 * a component string. checkPen finds the service binder, first as the status bar service and then
 * as a pen manager inside another system service, and caches the reflected Method objects in
 * static fields. A non-null requestPen field marks a finished lookup, so later calls skip the
 * search. Each public method calls checkPen, invokes the cached method if present, and on any
 * failure prints the trace and returns a fixed default: 0, black, 2.5, 1, or false from
 * requestPen.
 */
package com.elnovex.util;

import android.graphics.Color;
import android.os.ServiceManager;
import android.os.ServiceManagerNative;
import android.util.Log;

import com.android.internal.statusbar.IStatusBarService;
import com.elnovex.aidls.IPenManager;

import java.lang.reflect.Method;

public final class PenUtilsOld {

    private PenUtilsOld() {
    }

    /**
     * The first call also performs the reflective lookup.
     */
    public static boolean isValid() {
        return checkPen();
    }

    /**
     * Returns true only when the reflective call completed without throwing; when no service was
     * found it logs and returns false.
     */
    public static boolean requestPen(String component, boolean force) {
        try {
            if (checkPen() && requestPen != null) {
                requestPen.invoke(gPen, component, force);
                return true;
            } else {
                Log.e("PenUtilsOld", "requestPen = null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static int getCurrentPen(String component) {
        try {

            if (checkPen() && getCurrentPen != null) {
                // Reflection returns the result boxed, so it is cast to Integer and unboxed.
                return (Integer) getCurrentPen.invoke(gPen, component);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static int getCurrentPenColor(String component) {

        try {

            if (checkPen() && getCurrentPenColor != null) {
                return (Integer) getCurrentPenColor.invoke(gPen, component);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Black is returned when the service is unavailable or the call fails.
        return Color.BLACK;
    }

    public static float getCurrentPenWidth(String component) {

        try {
            if (checkPen() && getCurrentPenWidth != null) {
                return (Float) getCurrentPenWidth.invoke(gPen, component);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Width used when the service is unavailable or the call fails.
        return 2.5f;
    }

    public static int getPenCount(String component) {
        try {

            if (checkPen() && getPenCount != null) {
                return (Integer) getPenCount.invoke(gPen, component);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no service, one pen is reported.
        return 1;
    }

    public static void setSinglePen(String component, int which, int color,
            float width) {

        try {

            if (checkPen() && setSinglePen != null) {
                setSinglePen.invoke(gPen, component, which, color, width);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setCurrentPen(String component, int value, int color,
            float width) {

        try {

            if (checkPen() && setCurrentPen != null) {
                setCurrentPen.invoke(gPen, component, value, color, width);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAllPen(String component, int[] colors, float[] widths) {

        try {

            if (checkPen() && setAllPen != null) {
                setAllPen.invoke(gPen, component, colors, widths);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reflected call's return value is not used, so callers read results only from the arrays
     * they passed, which stay untouched when the service is unavailable.
     */
    public static void getAllPen(String component, int[] colors, float[] widths) {

        try {

            if (checkPen() && getAllPen != null) {
                getAllPen.invoke(gPen, component, colors, widths);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean checkPen() {
        // A found requestPen means the lookup already succeeded, so the search is skipped.
        if (requestPen != null) {
            return true;
        }
        Class cls = null;
        try {
            // The status bar service is tried first; a missing service or a proxy class without
            // requestPen(String, boolean) throws and moves on to the fallback below.
            gPen = IStatusBarService.Stub.asInterface(ServiceManager
                    .getService("statusbar"));
            cls = gPen.getClass();
            requestPen = cls.getMethod("requestPen", String.class,
                    Boolean.TYPE);
        } catch (Exception e) {
            try {
                // fall back to the pen manager exposed by the eben service
                gPen = IPenManager.Stub.asInterface(ServiceManagerNative
                        .asInterface(ServiceManager.getService("ebenservice"))
                        .getService("penmanager"));
                cls = gPen.getClass();
                requestPen = cls.getMethod("requestPen", String.class,
                        Boolean.TYPE);
            } catch (Exception e1) {
                // Both lookups failed; requestPen stays null, so the next public call searches
                // again.
                requestPen = null;
                return false;
            }
        }

        try {

            // The remaining methods are looked up on the same class; if any is missing, requestPen
            // is reset to null, so a partial match counts as failure.
            getCurrentPen = cls.getMethod("getCurrentPen", String.class);
            getCurrentPenColor = cls.getMethod("getCurrentPenColor",
                    String.class);
            getCurrentPenWidth = cls.getMethod("getCurrentPenWidth",
                    String.class);
            getPenCount = cls.getMethod("getPenCount", String.class);
            setSinglePen = cls.getMethod("setSinglePen", String.class,
                    Integer.TYPE, Integer.TYPE, Float.TYPE);
            setCurrentPen = cls.getMethod("setCurrentPen", String.class,
                    Integer.TYPE, Integer.TYPE, Float.TYPE);
            setAllPen = cls.getMethod("setAllPen", String.class, int[].class,
                    float[].class);
            getAllPen = cls.getMethod("getAllPen", String.class, int[].class,
                    float[].class);
        } catch (Exception e) {
            e.printStackTrace();
            requestPen = null;
        }

        return requestPen != null;
    }

    /**
     * Service proxy on which every cached Method is invoked; set by checkPen.
     */
    private static Object gPen = null;
    private static Method requestPen = null;
    private static Method getCurrentPen = null;
    private static Method getCurrentPenColor = null;
    private static Method getCurrentPenWidth = null;
    private static Method getPenCount = null;
    private static Method setSinglePen = null;
    private static Method setCurrentPen = null;
    private static Method setAllPen = null;
    private static Method getAllPen = null;

}
