/*
 * Watches an XMPP connection for being closed because the same account signed in elsewhere, then
 * notifies the UI. The constructor records the connection in a static field, and start() and
 * stop() add and remove one listener. That listener hands the event to a Handler on the main
 * looper, which shows a toast and, when a callback is set, reports the event to CrashReport and
 * calls OnLogout.
 */
package com.dorratra.module.oa.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

/**
 * 处理XMPP的连接，检测被挤下线
 */
public class DLCheckXMPPConnection {
    /**
     * Static and shared: each new instance overwrites it, so getShareConnection returns the
     * connection of the most recently constructed checker.
     */
    static XMPPConnection shareConnection;

    Context mContext;
    XMPPConnection mConn;
    ConnectionListener mConnectionListenerImp;
    MainHandler mMainHandler;

    public static XMPPConnection getShareConnection() {
        return shareConnection;
    }

    public DLCheckXMPPConnection(Context context, XMPPConnection connection) {
        super();
        this.mContext = context;
        this.mConn = connection;
        this.mConnectionListenerImp = new ConnectionListenerImp();
        // Must come after mContext is set, since the MainHandler constructor reads
        // mContext.getMainLooper().
        this.mMainHandler = new MainHandler();

        shareConnection = mConn;
    }

    public void start() {
        mConn.addConnectionListener(mConnectionListenerImp);
    }

    public void stop() {
        mConn.removeConnectionListener(mConnectionListenerImp);
    }

    public OnEventCheckXMPP getOnEventCheckXMPP() {
        return mOnEventCheckXMPP;
    }

    public void setOnEventCheckXMPP(OnEventCheckXMPP onEventCheckXMPP) {
        this.mOnEventCheckXMPP = onEventCheckXMPP;
    }

    /**
     * Null until setOnEventCheckXMPP is called; while null, a conflict only shows the toast.
     */
    private OnEventCheckXMPP mOnEventCheckXMPP;

    public interface OnEventCheckXMPP {
        void OnLogout();
    }

    class MainHandler extends Handler {
        public MainHandler() {
            super(mContext.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Toast.makeText(mContext, "你已经下线了！", Toast.LENGTH_SHORT).show();

            if (getOnEventCheckXMPP() != null) {
                CrashReport.postCatchedException(new Throwable("你已经强制下线了！"));
                getOnEventCheckXMPP().OnLogout();
            }
        }
    }

    class ConnectionListenerImp implements ConnectionListener {
        StreamError getStreamError(Exception e) {
            // Only an XMPPException can carry a stream error; any other exception yields null and
            // is ignored.
            if (e instanceof XMPPException) {
                XMPPException xmppEx = (XMPPException) e;
                return xmppEx.getStreamError();
            } else
                return null;
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            StreamError streamError = getStreamError(e);

            // 被挤下线
            if (streamError != null && "conflict".equals(streamError.getCode())) {

                // Posting to the main-looper handler makes the toast and callback run on the UI
                // thread, whatever thread delivers this event; handleMessage does not read the
                // code 1.
                mMainHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void connectionClosed() {

        }

        @Override
        public void reconnectingIn(int seconds) {

        }

        @Override
        public void reconnectionFailed(Exception e) {

        }

        @Override
        public void reconnectionSuccessful() {

        }
    }
}
