/*
 * Client for a remote screenshot panel service. startScreenShot sends a show-panel message to the
 * service's Messenger, with a reply Messenger for the static handler, and stores the caller's
 * listener. The service's replies then reach the listener through that handler until a hide-panel
 * message clears it. While a listener is set, setRect and the handle methods forward commands to
 * the service, and CustomToolbar sends toolbar icons and titles built from resource ids. All state
 * is static, so only one session is tracked at a time.
 */
package com.elnovex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.ServiceManagerNative;
import android.util.Log;
import android.util.Slog;

import com.elnovex.aidls.IScreenShot;

public class ScreenshotUtils {

    /**
     * Message codes shared with the service: 900 and 901 are replies handled below, 902 is sent to
     * show the panel, and 903 is received when the panel is hidden.
     */
    public static final int MSG_ON_ITEM_CLICK = 900;
    public static final int MSG_ON_SAVE = 901;

    public static final int MSG_SHOW_PANEL = 902;
    public static final int MSG_HIDE_PANEL = 903;

    /**
     * Messenger for the service side, replaced on each startScreenShot.
     */
    private static Messenger mMessenger;
    /**
     * A non-null value marks an active session; it gates every forwarding method and is cleared by
     * MSG_HIDE_PANEL.
     */
    private static ActionListener mListener;
    /**
     * The last toolbar bitmaps built by CustomToolbar.
     */
    private static Bitmap[] mIcons;

    /**
     * Created during class initialisation with the no-argument constructor, so it runs on the
     * looper of the thread that first loads the class, and that thread must have a looper.
     */
    private static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_ITEM_CLICK:
                    if (mListener != null) {
                        Log.d("wei", "util onItemClick index: " + String.valueOf(msg.arg1));
                        // arg1 carries the clicked toolbar item index, passed to the listener
                        // unchanged.
                        int index = msg.arg1;
                        mListener.onItemClick(index);
                    }
                    break;
                case MSG_ON_SAVE:
                    if (mListener != null) {
                        Bundle data = msg.getData();
                        // The saved image location arrives as a string under the "uri" key and is
                        // parsed before delivery.
                        String strUri = data.getString("uri");
                        Log.d("wei", "util onSave uri: " + (strUri == null ? "null" : strUri));
                        Uri uri = Uri.parse(strUri);
                        mListener.onSave(uri);
                    }
                    break;

                case MSG_HIDE_PANEL:
                    // Ends the session: later commands are no longer forwarded until
                    // startScreenShot is called again.
                    mListener = null;

                    if (mIcons != null) {
                        for (Bitmap icon : mIcons) {
                        }
                    }
                    break;
            }
        }
    };

    public static interface ActionListener {
        public void onItemClick(int i);

        public void onSave(Uri uri);
    }

    /**
     * Looks the service up anew on every call through the same two-step registry lookup used for
     * the pen service. A null result is only logged, and each caller's dereference then throws
     * inside its own catch.
     */
    private static IScreenShot getScreenShot() {
        IScreenShot screenshot = null;
        try {
            screenshot = IScreenShot.Stub.asInterface(ServiceManagerNative.asInterface(ServiceManager
                    .getService("ebenservice"))
                    .getService("screenshot"));
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }

        if (screenshot == null) {
            Slog.w("wei", "warning: no SCREENSHOT_SERVICE");
        }
        return screenshot;
    }

    /**
     * Resolves each icon resource to a bitmap and the label at the same position to a string. A
     * label that fails to resolve, for example when labels is shorter than icons, leaves a null
     * title. Each icon must be a BitmapDrawable; otherwise the cast fails, the whole call is
     * abandoned and only the stack trace is printed.
     */
    public static void CustomToolbar(Context context, int[] icons, int[] labels) {
        if (icons == null) {
            return;
        }

        try {
            int length = icons.length;
            Bitmap[] iconBitmap = new Bitmap[length];
            String[] titles = new String[length];
            Resources res = context.getResources();
            for (int i = 0; i < length; i++) {
                BitmapDrawable bd = (BitmapDrawable)res.getDrawable(icons[i]);
                iconBitmap[i] = bd.getBitmap();
                try {
                    String label = res.getString(labels[i]);
                    titles[i] = label;
                } catch (Exception e) {
                }
            }
            
            mIcons = iconBitmap;
            getScreenShot().CustomToolbar(iconBitmap, titles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is stored only after the show message was sent; if the lookup or send throws,
     * the previous listener stays in place.
     */
    public static void startScreenShot(ActionListener listener) {
        try {
            mMessenger = new Messenger(getScreenShot().getMessenger());
            Message msg = Message.obtain(null, MSG_SHOW_PANEL);
            // Reply channel so the service can post MSG_ON_ITEM_CLICK, MSG_ON_SAVE and
            // MSG_HIDE_PANEL back to mHandler.
            msg.replyTo = new Messenger(mHandler);
            mMessenger.send(msg);
            mListener = listener;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored unless a session is active; exceptions, including a missing service, are printed
     * rather than thrown. handleFullScreen, handleSave and handleShare below follow the same rule.
     */
    public static void setRect(Rect rect) {
        try {
            if (mListener != null) {
                getScreenShot().setRect(rect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleFullScreen() {
        try {
            if (mListener != null) {
                getScreenShot().handleFullScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleSave() {
        try {
            if (mListener != null) {
                getScreenShot().handleSave();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleShare() {
        try {
            if (mListener != null) {
                getScreenShot().handleShare();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not clear mListener itself; the session ends only when the service replies with
     * MSG_HIDE_PANEL.
     */
    public static void handleClose() {
        try {
            if (mListener != null) {
                getScreenShot().handleClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
