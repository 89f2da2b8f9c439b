/*
 * Wraps local (in-process) broadcasts into small receiver classes, each bound to one fixed action
 * string. A receiver stores a listener and registers itself with LocalBroadcastManager for its
 * action; sendBroadcast posts an intent with that same action, so any instance of the same class
 * can notify every registered instance. The subclasses differ only in the action they set in their
 * constructors, which keeps broadcasts of one kind from reaching receivers of another.
 */
package com.dorratra.module.oa.web.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class DLOAWebReceiverClass {
    public static class DLOAWebReceiver extends BroadcastReceiver {

        OnReceiveListener onReceiveListener;
        /**
         * Used both for the register filter and for sent intents; subclass constructors overwrite
         * it before any call can be made. The filter is built at register time, so changing it
         * afterwards does not change what an already registered receiver hears.
         */
        protected String ACTION = "com.dorratra.DLOAWebReceiver";

        /**
         * The listener field is read on each delivery, so calling register again replaces the
         * listener for earlier registrations as well.
         */
        public void register(Context context, OnReceiveListener onReceiveListener) {
            IntentFilter it = new IntentFilter(ACTION);
            this.onReceiveListener = onReceiveListener;
            LocalBroadcastManager.getInstance(context).registerReceiver(this, it);
        }

        public void unRegister(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }

        /**
         * The sending instance need not be registered itself; delivery goes to all receivers
         * registered for this action in the process.
         */
        public void sendBroadcast(Context context) {
            Intent i = new Intent(ACTION);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }

        public void sendBroadcast(Context context, Bundle data) {
            Intent i = new Intent(ACTION);
            i.putExtras(data);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }

        @Override
        final public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives with no listener set is dropped; final keeps subclasses
            // from bypassing the listener.
            if (onReceiveListener != null)
                onReceiveListener.onReceive(context, intent);
        }

    }

    /**
     * 签核
     */
    public static class DLOATransactionReceiver extends DLOAWebReceiver {
        public DLOATransactionReceiver() {
            // Runs after the base field initializer, so this value replaces the default action for
            // every instance of this class.
            super.ACTION = "com.dorratra.DLOATransactionReceiver";
        }
    }

    /**
     * 申请
     */
    public static class DLOAFlowApplyReceiver extends DLOAWebReceiver {
        public DLOAFlowApplyReceiver() {
            super.ACTION = "com.dorratra.DLOAFlowApplyReceiver";
        }
    }

    /**
     * 发文管理
     */
    public static class DLOASendDocReceiver extends DLOAWebReceiver {
        public DLOASendDocReceiver() {
            super.ACTION = "com.dorratra.DLOASendDocReceiver";
        }
    }

    /**
     * 收文管理
     */
    public static class DLOAReceiveDocReceiver extends DLOAWebReceiver {
        public DLOAReceiveDocReceiver() {
            super.ACTION = "com.dorratra.DLOAReceiveDocReceiver";
        }
    }

    public interface OnReceiveListener {
       void onReceive(Context context, Intent intent);
    }
}
