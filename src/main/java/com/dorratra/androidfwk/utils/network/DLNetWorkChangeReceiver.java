/*
 * Handles connectivity broadcasts by reading the current network state and sending it on as a
 * local broadcast with ACTION_NETWORK_STATUS. Listeners in the same process read three extras from
 * it: a has-network flag, a mobile or wifi type code, and the active NetworkInfo, which may be
 * null.
 */
package com.dorratra.androidfwk.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Title:NetWorkChangReceiver Description:网络改变时发送广播
 *
 */
public class DLNetWorkChangeReceiver extends BroadcastReceiver {
    /**
     * Action of the local broadcast; listeners register for this string with
     * LocalBroadcastManager, not with the system.
     */
    public static final String ACTION_NETWORK_STATUS = "dl_network_change_receiver_status";
    public static final String KEY_HAS_NETWORK = "dl_network_change_receiver_status_has_network";
    public static final String KEY_NETWORK_TYPE = "dl_network_change_receiver_status_key_type";
    public static final String KEY_NETWORK_INFO = "dl_network_change_receiver_status_key_network_info";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkInfo mNetworkMobile = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo mNetworkWifi = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        Intent intent2 = new Intent(ACTION_NETWORK_STATUS);
        // -1无网络状态，0有网络状态；数据类型：1移动网络，2wifi，-1都没有
        int networkStatus = networkInfo == null ? -1 : 0;
        int dataNetWorkType = -1;
        // The type is 1 when the mobile network is connected, otherwise 2 when wifi is
        // connected.
        if (mNetworkMobile != null && mNetworkMobile.isConnected()) {
            dataNetWorkType = 1;
        } else if (mNetworkWifi != null && mNetworkWifi.isConnected()) {
            dataNetWorkType = 2;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_HAS_NETWORK, networkStatus);
        bundle.putInt(KEY_NETWORK_TYPE, dataNetWorkType);
        // A null NetworkInfo is stored as is when no network is active, so listeners must check it
        // before using it.
        bundle.putParcelable(KEY_NETWORK_INFO, networkInfo);
        intent2.putExtras(bundle);
        // Sent through LocalBroadcastManager, so only receivers in this app's process get the
        // update.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);

        if (Build.VERSION.SDK_INT >= 13) {
            NetworkInfo mNetworkBluetooth = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
        }
    }
}
