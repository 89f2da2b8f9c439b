/*
 * Accepts a sync request from any caller and only writes an info log naming the source; the
 * context is not read and nothing is started.
 */
package com.elnovex.enote.draft.cloud;

import android.content.Context;

import com.elnovex.enote.draft.util.Log;

/**
 * Stand-in for the device's cloud sync service, which is not part of this app: a sync request is
 * only logged.
 */
public class EbenSyncEngine {
    private static final String TAG = "EbenSyncEngine";

    public static void startSync(Context context, String source) {
        Log.i(TAG, "sync requested by " + source + "; no cloud sync service on this device");
    }
}
