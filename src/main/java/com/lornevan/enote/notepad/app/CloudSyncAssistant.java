/*
 * Sends sync-start broadcasts to a fixed receiver component of an external sync package, and holds
 * a binding to that package's sync status service. All state is static. bindService builds
 * mServiceConnection once and reuses it, onServiceConnected sets mRemoteService, and a disconnect
 * clears both. setItemDeleteStatus has an effect only while mRemoteService is set.
 */
package com.lornevan.enote.notepad.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import cn.eben.android.services.ISyncStatusService;

import com.elnovex.utils.latest.Log;

import java.util.ArrayList;

public class CloudSyncAssistant {
    private static final String TAG = "CloudSyncAssistant";
    /**
     * Shared by all callers; null means no connection object exists yet or it was released.
     */
    public static ServiceConnection mServiceConnection;
    public static ISyncStatusService mRemoteService;

    private static final int DELETE_STATUS = 0;

    public final static String SYNCSRC_NAME_NOTEPAD = "enote_notepad";
    public final static String SYNC_MODE_NORMAL = "sync";
    public final static String KEY_SYNC_SRCNAME = "syncSrcName";
    public final static String KEY_SYNC_MODE = "syncType";
    public final static String KEY_SYNC_ORIGPKG = "syncOrigPkg";
    public final static String MC_ACTION_SYNC_START = "cn.eben.sync.START_SYNC";
    public final static String MC_SERVACTION_SYNCITEM_STATUS = "cn.eben.android.services.SyncStatus";

    /**
     * Sends the same start-sync broadcast as startSync for the notepad source name, plus the old
     * and new name lists under the keys oldname and newname.
     */
    public static void notifyItemRename(Context context, ArrayList<String> oldname, ArrayList<String> newname) {
        Intent msgToCloud = new Intent(MC_ACTION_SYNC_START);
        msgToCloud.setComponent(new ComponentName("cn.eben.sync", "cn.eben.android.receiver.AppSyncReceiver"));
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SYNC_SRCNAME, SYNCSRC_NAME_NOTEPAD);
        bundle.putString(KEY_SYNC_MODE, SYNC_MODE_NORMAL);
        bundle.putString(KEY_SYNC_ORIGPKG, context.getPackageName());
        bundle.putStringArrayList("oldname", oldname);
        bundle.putStringArrayList("newname", newname);
        msgToCloud.putExtras(bundle);
        Log.d("RenameSyc~", "~重新命名启动智慧云同步");
        context.sendBroadcast(msgToCloud);
    }

    /**
     * The explicit component means only that receiver gets the broadcast. srcName selects what is
     * synced, and the caller's package is sent as the origin.
     */
    public static void startSync(Context context, String srcName) {
        Intent msgToCloud = new Intent(MC_ACTION_SYNC_START);
        msgToCloud.setComponent(new ComponentName("cn.eben.sync", "cn.eben.android.receiver.AppSyncReceiver"));
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SYNC_SRCNAME, srcName);
        bundle.putString(KEY_SYNC_MODE, SYNC_MODE_NORMAL);
        bundle.putString(KEY_SYNC_ORIGPKG, context.getPackageName());
        msgToCloud.putExtras(bundle);
        Log.d("StartSyc~", "~同步启动智慧云同步");
        context.sendBroadcast(msgToCloud);
    }

    public static void bindService(final Context context) {

        // An existing connection object is reused, so a repeated call binds again with the same
        // callback.
        if (mServiceConnection == null) {
            // Build the service connection if not existed.
            mServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    // The method using IBinder to create the instance of
                    // ISyncStatusService.
                    mRemoteService = ISyncStatusService.Stub
                            .asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mServiceConnection = null;
                    mRemoteService = null;
                }
            };
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("cn.eben.sync",
                "cn.eben.android.services.SyncStatusService"));
        intent.setAction(MC_SERVACTION_SYNCITEM_STATUS);
        Log.d("BindSyc~", "~绑定启动智慧云同步");
        try {
            // Binding errors are only printed and the caller gets no signal; mRemoteService is set
            // only by onServiceConnected.
            context.bindService(intent, mServiceConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unBindService(final Context context) {
        if (mServiceConnection != null) {
            // Nulling the connection makes the next bindService build a new one.
            context.unbindService(mServiceConnection);
            mServiceConnection = null;
        }
    }

    public static void setItemDeleteStatus(String itemId) {
        try {
            // Marks the item with DELETE_STATUS (0). The call is skipped silently when no service
            // is connected, and remote failures are only logged.
            if (mRemoteService != null)
                mRemoteService.setItemStatus(itemId, DELETE_STATUS);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d("mRemoteService", "sync failed ex");
        }
    }

    public static void name() {
    }
}
