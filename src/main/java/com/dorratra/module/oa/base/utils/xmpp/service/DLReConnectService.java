/*
 * Watches connectivity changes while the service is alive and keeps the XMPP session in step with
 * them. When a network becomes available and the shared connection from DLXmppConnectionManager is
 * down, the service reconnects on a background thread. In every other case it records the online
 * state in the "dl_login_set" preferences and broadcasts that state. The receiver is registered in
 * onCreate and removed in onDestroy, so it only acts between those two calls.
 */
package com.dorratra.module.oa.base.utils.xmpp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.Toast;

import com.dorratra.androidfwk.utils.system.DLLog;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 连接状态
 *
 */
public class DLReConnectService extends Service {

    BroadcastReceiver reConnectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only connectivity broadcasts are handled; any other action is ignored.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                try {
                    DLLog.d("mark", "网络状态已经改变");
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    // A null NetworkInfo means there is no active network, and it is treated as
                    // offline.
                    if (info != null && info.isAvailable()) {
                        if (!DLXmppConnectionManager.isConnected()) {
                            // Reconnecting blocks on network I/O, so it runs off the main thread
                            // that delivers broadcasts.
                            new Thread() {
                                @Override
                                public void run() {
                                    reConnect(DLXmppConnectionManager.getConnection());
                                }
                            }.start();
                        }
                        else {
                            sendInentAndPre(true);
                        }
                    } else {
                        sendInentAndPre(false);
                        Toast.makeText(context, "网络断开,用户已离线!",Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure stops the service and then rethrows, so the exception still
                    // escapes onReceive.
                    stopSelf();
                    throw new RuntimeException(
                            "DLReConnectService 's reConnectionBroadcastReceiver has wrong ,stop the service.\n "
                                    + e.getMessage());
                }
            }
        }
    };
    /**
     * The retry count is shared across reconnect attempts and is reset only when the retry limit
     * is reached.
     */
    private int reConnectcnt = 0;


    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(reConnectionBroadcastReceiver, filter);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(reConnectionBroadcastReceiver);
        super.onDestroy();
    }

    private void reConnect(Connection connection) {


        try {
            // A live connection only needs its presence announced again as available; a dropped
            // connection is reopened with connect().
            if (connection.isConnected()) {
                connection.sendPacket(new Presence(Presence.Type.available));
            } else {
                connection.connect();
            }
        } catch (XMPPException e) {
            DLLog.e("ERROR", "XMPP连接失败!", e);
            // Retries recursively: starting from 0, this makes up to 11 attempts, then resets the
            // count to 0 and waits for the next connectivity change. A successful attempt leaves
            // the count where it was.
            if (reConnectcnt < 10) {
                reConnectcnt++;
                reConnect(connection);
            } else {
                reConnectcnt = 0;
            }
        }

    }

    private void sendInentAndPre(boolean isOnline) {
        Intent intent = new Intent();
        SharedPreferences preferences = getSharedPreferences("dl_login_set", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is stored before the broadcast goes out.
        preferences.edit().putBoolean("is_online", isOnline).commit();
        intent.setAction("action_reconnect_state");
        // Receivers of action_reconnect_state find the new state in the boolean extra
        // reconnect_state.
        intent.putExtra("reconnect_state", isOnline);
        DLXmppConnectionManager.sendBroadcast(getApplicationContext(), intent);
    }

}
