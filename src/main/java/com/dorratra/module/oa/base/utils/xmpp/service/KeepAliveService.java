/*
 * Briefly promotes the process to the foreground by starting itself with a minimal notification
 * whose id is the process id, then immediately calls stopSelf. It offers no binding.
 */
package com.dorratra.module.oa.base.utils.xmpp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorratra.module.oa.R;

/**
 * 用于提升进程优先级，尽可能不被系统回收，减少Service被系统杀死的可能的方案
 */

public class KeepAliveService extends Service {

    /**
     * 使用当前进程id作为前台通知的id
     */

    private static final int KEEP_ALIVE_SERVICE_ID = android.os.Process.myPid();


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; it is only meant to be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("MyLog", "----KeepAliveService执行了onStartCommand");
        //startForeground 参数1为通知id，参数2为Notification对象
        startForeground(KEEP_ALIVE_SERVICE_ID, new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_app).build());
        // The service stops right after entering the foreground, which leads to onDestroy and its
        // log line.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        Log.d("MyLog", "----KeepAliveService执行了onDestroy");
        super.onDestroy();
    }
}
