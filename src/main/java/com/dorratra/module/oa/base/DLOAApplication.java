/*
 * The application class sets up process-wide services at start: the notification manager, crash
 * reporting, a Picasso singleton with a custom downloader, and a binding to the SSO service. A
 * lifecycle callback counts visible activities in the static mFinalCount. The service connection
 * fills ssoMessenger once the binding completes, so it stays null before then. The class also
 * holds the workflow reviewer map for other screens.
 */
package com.dorratra.module.oa.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dorratra.androidfwk.utils.xmpp.im.DLIMApplication;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.xmpp.service.DLSsoService;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.WorkflowNode;
import com.dorratra.module.oa.msg.util.PicassoImageDownLoader;
import com.elnovex.utils.latest.Library;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * oa基类
 */
public class DLOAApplication extends DLIMApplication {

    /**
     * Set in onCreate, so the lazy lookup in getNotificationManager only runs if it is called
     * before onCreate.
     */
    static NotificationManager notificationManager = null;

    /**
     * Started minus stopped activities. Zero means no activity is visible; it goes from 0 to 1
     * when the app returns to the foreground.
     */
    public static int mFinalCount = 0;

    /**
     * Passed as the app id to Bugly's CrashReport.initCrashReport; the false argument turns off
     * its debug mode.
     */
    public static String KEY_BUGLY_SIE = "YOUR_BUGLY_APP_ID";

    public static NotificationManager getNotificationManager() {

        if (notificationManager == null) {
            notificationManager = (NotificationManager) DLOAApplication.getApplication().getSystemService(NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    /**
     * 工作流审核人员树/map
     */
    Map<String, WorkflowNode> workflowUserTree;

    public Map<String, WorkflowNode> getWorkflowUserTree() {
        return workflowUserTree;
    }

    public void setWorkflowUserTree(Map<String, WorkflowNode> workflowUserTree) {
        this.workflowUserTree = workflowUserTree;
    }

    /**
     * Returns null until onServiceConnected runs and again after a disconnect, so callers must
     * check it.
     */
    public Messenger getSsoMessenger() {
        return ssoMessenger;
    }

    public void setSsoMessenger(Messenger ssoMessenger) {
        this.ssoMessenger = ssoMessenger;
    }

    private Messenger ssoMessenger;

    private int notificationId = 0;

    private Notification getNotification() {

        Notification _notification = new NotificationCompat.Builder(this)
                .setContentTitle("OA")
                .setContentText("您有最新消息,请注意查收")
                .setSmallIcon(R.drawable.icon_app).build();
        // Plain assignment replaces every flag the builder set, leaving only auto-cancel, so a tap
        // dismisses it.
        _notification.flags = Notification.FLAG_AUTO_CANCEL;
        return _notification;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        CrashReport.initCrashReport(getApplicationContext(), KEY_BUGLY_SIE, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runs only on API 23 (M) and above; older devices keep the library default.
            Library.setLibraryArmType(true);
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counting in onStarted/onStopped rather than resume/pause keeps the count above
                // zero while one activity hands off to another.
                mFinalCount++;
                //如果mFinalCount ==1，说明是从后台到前台
                Log.e("onActivityStarted", mFinalCount + "");
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                mFinalCount--;
                //如果mFinalCount ==0，说明是前台到后台
                Log.i("onActivityStopped", mFinalCount + "");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });


        Picasso.Builder builder = new Picasso.Builder(this);
        // Every image Picasso loads goes through PicassoImageDownLoader, which wraps a client from
        // HttpUtil.createClient(1, MINUTES, 10, MINUTES).
        builder.downloader(new PicassoImageDownLoader(HttpUtil.createClient(1, TimeUnit.MINUTES, 10, TimeUnit.MINUTES)));
        // Picasso allows the singleton to be set only once and before any Picasso.with call, so
        // this must stay early in onCreate.
        Picasso.setSingletonInstance(builder.build());

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), DLSsoService.class.getName()));
        // BIND_AUTO_CREATE starts the service if needed; the binding completes later, so
        // ssoMessenger is not ready when onCreate returns.
        bindService(intent, conn, BIND_AUTO_CREATE);
    }

    /**
     * Leaves the program: closes every screen.
     */
    public void exit() {
        exitOther(null);
    }

    /**
     * Initialised as a field, so it exists before onCreate passes it to bindService.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ssoMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ssoMessenger = new Messenger(service);
        }
    };
}
