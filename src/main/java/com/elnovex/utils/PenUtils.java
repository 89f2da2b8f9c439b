/*
 * Static facade over a remote pen-manager service reached through binder. getPenManager looks up
 * the proxy on first use and caches it in a static field. Each public method then forwards its
 * arguments, including the caller's package name, to the remote call of the same name. When the
 * service cannot be found, the setters do nothing and the getters return -1. A RemoteException
 * from the lookup or the call is rethrown unchecked.
 */
package com.elnovex.utils;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.ServiceManagerNative;
import android.util.Slog;

import com.elnovex.aidls.IPenManager;

/**
 * 笔相关设置
 * 对外服务。
 */
public class PenUtils {
    public static final String TAG = "PenManager";
    /**
     * Cached proxy shared by all callers; it stays null while the lookup fails, so each later call
     * retries the lookup.
     */
    private static IPenManager mPen;
    private static IPenManager getPenManager() {
        if (mPen == null) {
            try {
                // Two-step lookup: the system ServiceManager returns a binder that is itself
                // wrapped as a service registry. That registry is then asked for the "penmanager"
                // binder, which is wrapped as IPenManager.
                mPen = IPenManager.Stub.asInterface(ServiceManagerNative.asInterface(ServiceManager.getService("ebenservice")).getService("penmanager"));
            } catch (RemoteException e) {
                // Failing lookups surface as unchecked exceptions, so callers need no throws
                // clause but must expect a RuntimeException.
                throw new RuntimeException(e);
            }
            if (mPen == null) {
                // A null proxy is only logged; each public method checks for it and falls back.
                Slog.w(TAG, "warning: no PEN_SERVICE");
            }
        }
        return mPen;
    }
    /**
     * 应用程序获取笔的控制权
     * @param packageName 程序包名
     * @param isLocked
     */
    public static void requestPen(String packageName, boolean isLocked) {
        // No result is returned, and when the service is missing the request is dropped without
        // any signal to the caller.
        try {
            IPenManager penManager = getPenManager();
            if (penManager != null) {
                penManager.requestPen(packageName, isLocked);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * 获取当前笔索引
     * @param packageName
     * @return
     */
    public static int getCurrentPen(String packageName) {
        try {
            IPenManager penManager = getPenManager();
            if (penManager != null) {
                return penManager.getCurrentPen(packageName);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }

        // -1 here means no service was available, not a remote answer.
        return -1;
    }
    /**
     * 获取当前笔颜色
     * @param packageName
     * @return
     */
    public static int getCurrentPenColor(String packageName) {
        try {
            IPenManager penManager = getPenManager();
            if (penManager != null) {
                return penManager.getCurrentPenColor(packageName);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }

        return -1;
    }
    /**
     * 获取当前笔宽
     * @param packageName
     * @return
     */
    public static float getCurrentPenWidth(String packageName) {
        try {
            IPenManager penManager = getPenManager();
            if (penManager != null) {
                return penManager.getCurrentPenWidth(packageName);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }

        // The same -1 sentinel, widened to float as -1.0f.
        return -1;
    }
    /**
     * 获取笔数量
     * @param packageName
     * @return
     */
    public static int getPenCount(String packageName) {
        try {
            IPenManager penManager = getPenManager();
            if (penManager != null) {
                return penManager.getPenCount(packageName);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }

        return -1;
    }
    /**
     * 设置当前笔索引、颜色、宽度
     * @param packageName
     * @param index
     * @param color
     * @param width
     */
    public static void setSinglePen(String packageName, int index, int color, float width) {
        // setSinglePen and setCurrentPen forward the same four arguments to two different remote
        // methods; any difference between them lies in the service.
        try {
            IPenManager penManager = getPenManager();
            if (penManager != null) {
                penManager.setSinglePen(packageName, index, color, width);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * 设置当前笔索引、颜色、宽度
     * @param packageName
     * @param index
     * @param color
     * @param width
     */
    public static void setCurrentPen(String packageName, int index, int color, float width) {
        try {
            IPenManager penManager = getPenManager();
            if (penManager != null) {
                penManager.setCurrentPen(packageName, index, color, width);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * 设置笔颜色列表和笔宽度列表
     * @param packageName
     * @param colors 笔颜色列表
     * @param widths 笔宽度列表
     */
    public static void setAllPen(String packageName, int colors[], float widths[]) {
        // The arrays are passed on as given; no length or null check is done here.
        try {
            IPenManager penManager = getPenManager();
            if (penManager != null) {
                penManager.setAllPen(packageName, colors, widths);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * 获取当前笔颜色列表和笔宽度列表
     * @param packageName
     * @param colors 是返回当前笔颜色列表
     * @param widths 是返回当前笔宽度列表
     */
    public static void getAllPen(String packageName, int colors[], float widths[]) {
        // Returns nothing itself; the caller supplies the arrays meant to receive the colour and
        // width lists, and they are left untouched when the service is missing.
        try {
            IPenManager penManager = getPenManager();
            if (penManager != null) {
                penManager.getAllPen(packageName, colors, widths);
            }
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }
}
