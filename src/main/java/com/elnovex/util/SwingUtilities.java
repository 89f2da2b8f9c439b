/*
 * Swing-style helpers for running work on the Android main thread. invokeLater posts through a
 * per-thread handler bound to the main looper. invokeAndWait runs the task directly when already
 * on the main thread; otherwise it posts the task with the handler's lock as token and blocks
 * until UiHandler's dispatchMessage notifies after running it.
 */
package com.elnovex.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public final class SwingUtilities {
    /**
     * Each calling thread gets its own handler and lock object, kept here for that thread's later
     * calls.
     */
    private static final ThreadLocal<UiHandler> uiHandlers = new ThreadLocal<UiHandler>();

    public static boolean isEventDispatchThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void invokeLater(Runnable runnable){
        UiHandler handler = getUiHandler();
        handler.post(runnable);
    }

    public static void invokeAndWait(Runnable runnable) throws InterruptedException {
        if (isEventDispatchThread()) {
            runnable.run();
            return;
        }

        UiHandler handler = getUiHandler();
        // Posting and waiting inside one synchronized block means the main thread cannot reach
        // notify until wait has released the monitor, so the notification cannot arrive before the
        // caller waits.
        synchronized (handler.lock) {
            handler.postAtTime(runnable, handler.lock, SystemClock.uptimeMillis());
            handler.lock.wait();
        }
    }

    private static UiHandler getUiHandler() {
        UiHandler handler = uiHandlers.get();
        if (handler == null) {
            handler = new UiHandler(Looper.getMainLooper());
            uiHandlers.set(handler);
        }
        return handler;
    }

    private static class UiHandler extends Handler {
        Object lock = new Object();
        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Only messages posted with this handler's lock as token run under the lock and wake
            // the waiting thread; plain invokeLater posts take the normal path.
            if (msg.obj == lock) {
                synchronized (lock) {
                    super.dispatchMessage(msg);
                    lock.notify();
                }
                return;
            }
            super.dispatchMessage(msg);
        }
    }
}
