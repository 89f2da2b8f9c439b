/*
 * Shows toasts that use a custom layout, either immediately on the calling thread or by posting
 * the text to a static Handler that shows it on the thread where the Handler was created. init
 * must run before showInUIThread can deliver anything. Each show builds a fresh EnoteToast, whose
 * inner Toast carries the inflated enote_toast view with long duration.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.util.Log;

public class EnoteToast extends Toast {
    private static final String TAG = "EnoteToast";

    private View contentView;

    private Toast toast;

    private static ToastHandler mHandler;

    public static void init(Context context) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so init must
        // be called on the UI thread; later calls keep the first handler.
        if (mHandler == null) {
            mHandler = new ToastHandler();
        }
    }

    /**
     * 显示一个Toast消息.
     */
    public static void show(Context context, int textResId) {
        String text = context.getString(textResId);
        show(context, text);
    }

    /**
     * 显示一个Toast消息.
     */
    public static void show(Context context, String text) {
        // A new instance is built per call, so earlier toasts are never reused or updated in
        // place.
        EnoteToast toast = new EnoteToast(context);
        toast.setMessage(text);
        toast.show();
    }

    /**
     * 在UI线程中显示一个Toast消息，和{@link #show(Context, int)}一样。此函数使用Handler来实现Toast消息的显示。
     */
    public static void showInUIThread(Context context, int textResId) {
        String text = context.getString(textResId);
        showInUIThread(context, text);
    }

    /**
     * 在UI线程中显示一个Toast消息，和{@link #show(Context, String)}一样。此函数使用Handler来实现Toast消息的显示。
     */
    public static void showInUIThread(Context context, String text) {
        // Before init the text is dropped, and only a warning with a stack trace is logged.
        if (mHandler == null) {
            Log.w(TAG, "EnoteToast may not be init!",
                    new IllegalStateException("EnoteToast may not be init!"));
            return;
        }
        // The context and text travel in msg.obj, so the context is held until the handler
        // processes the message.
        Message msg = mHandler.obtainMessage(ToastHandler.MESSAGE, ToastHandler.HandlerContent.newInstance(
                context, text));
        msg.sendToTarget();
    }

    private EnoteToast(Context context) {
        super(context);
        //Inflate the new view containing the text.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.enote_toast, null);

        // The toast that actually appears is this inner Toast; the EnoteToast itself only supplies
        // its view and message.
        this.toast = new Toast(context);
        this.toast.setView(this.contentView);
        this.toast.setDuration(Toast.LENGTH_LONG);
    }

    public void setMessage(String msg) {
        TextView textView = (TextView) this.contentView.findViewById(R.id.message);
        textView.setText(msg);
    }

    public void show() {
        this.toast.show();
    }

    private static class ToastHandler extends Handler {
        static final int MESSAGE = 0;

        @Override
        public void handleMessage(Message msg) {
            // Messages with any other payload are ignored.
            if (msg.obj != null && msg.obj instanceof HandlerContent) {
                HandlerContent content = (HandlerContent) msg.obj;
                EnoteToast.show(content.context, content.text);
            }
        }

        private static class HandlerContent {
            private Context context;

            private String text;

            public static HandlerContent newInstance(Context context, String text) {
                HandlerContent c = new HandlerContent();
                c.context = context;
                c.text = text;
                return c;
            }
        }
    }
}
