/*
 * Android service that owns the page watchers and runs integrity checks on stored notepads.
 * onCreate installs the engines, stores the display metrics and publishes the instance. Each start
 * command reads the password and scan path, replaces both watchers and starts them through the
 * binder, and tracks the newest start id. startIntegrityChecking and the handler thread both build
 * an IntegrityChecking from the display size, password and scan path. Any running one is stopped
 * and joined for up to 2 s before the next is made.
 */
package com.lornevan.enote.notepad.logic.monitor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.logic.monitor.IntegrityChecking;
import com.lornevan.enote.notepad.logic.monitor.MeetingPagesObserver;
import com.lornevan.enote.notepad.logic.monitor.PagesObserver;
import com.lornevan.enote.notepad.utils.RecognitionEngine;
import com.elnovex.epen.Libraries;

public class MonitorService extends Service {

    public static final String TAG = "MonitorService";

    public static final boolean DEBUGABLE = false;

    /**
     * Static, and overwritten on every start command that has an intent; it is also passed to
     * GDef.
     */
    public static  String PASSWORD = null;

    static final int NOTIFICATIONID = 1;

    /**
     * Poll interval used when rescheduling MSG_UPDATE, in milliseconds.
     */
    private static final int MSG_LONG_LENGTH = 5000;

    private static final int MSG_SHORT_LENGTH = 5000;

    private static final int MSG_NEW_THREAD = 2002;

    private IntegrityChecking integrityChecking;

    private PagesObserver pagesObserver;

    private MeetingPagesObserver meetingpagesObserver;

    private static final int MSG_LENGTH = 5*1000;

    private int msgCount = 0;

    private static final int MSG_UPDATE = 2001;

    /**
     * From the "path" extra; a null value means no book was named, as in PagesObserver's start.
     */
    public static String mScanBookName;

    /**
     * The start id from the latest onStartCommand, compared with the next one.
     */
    public static int mStartId;

    private NotificationManager nm;

    private DisplayMetrics mDisplayMetrics;

    /**
     * Set in onCreate and never cleared here, so getInstance returns null until the first
     * onCreate.
     */
    private static MonitorService instance;
    public MonitorService() {
        Log.i(TAG, "MonitorService TAG=" + TAG);
    }

    public MonitorService(String name){

    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        // Notification channels exist only from Android O on.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        Context context = getApplicationContext();
        RecognitionEngine.getInstance().install(context);
        Libraries.install(context);
        mDisplayMetrics = context.getResources().getDisplayMetrics();

        // Published before the handler exists, so PagesObserver can call startIntegrityChecking as
        // soon as onCreate reaches this point.
        instance = this;

        // Gives the handler its own looper, so its messages run off the main thread.
        HandlerThread handlerThread = new HandlerThread("monitor Handler Thread");
        handlerThread.start();
        mhandler = new MyHandler(handlerThread.getLooper());
    }

    private void createNotificationChannel() {
        Log.i(TAG, "createNotificationChannel");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "monitor_channel_011";
        CharSequence name = getApplicationContext().getResources().getString(R.string.monitor_service_notify);

        String description = getApplicationContext().getResources().getString(R.string.monitor_service_des);
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, channelId)
                    .setContentTitle(name)
                    .setContentText(description)
                    .setSmallIcon(null)
                    .setChannelId(channelId)
                    .build();
        }
    }

    private MyHandler mhandler ;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG, "onStartCommand");

        // The intent is null when the system restarts the service, and then the earlier password
        // and path are kept.
        if ( intent != null ) {
            PASSWORD = intent.getStringExtra("password");
            GDef.setPassword(PASSWORD);
            mScanBookName = intent.getStringExtra("path");
        }
        // Stops any running check and the old watchers before they are replaced, so old observers
        // stop delivering events.
        if(pagesObserver!=null){
            closure();
            if(pagesObserver!=null){
                pagesObserver.stopWatching();
            }
            if(meetingpagesObserver!=null){
                meetingpagesObserver.stopWatching();
            }
        }
        // New observers rescan the book folders, so folders added since the last start are picked
        // up.
        pagesObserver = new PagesObserver();
        meetingpagesObserver = new MeetingPagesObserver();
        try {
            // Calls the Stub directly in-process, with no binder transaction; startMonitor stops
            // and restarts both watchers.
            binder.startMonitor();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // With a newer start id, the old check is told to stop. stopSelf with the previous id does
        // not stop the service, because the system has already delivered a newer id.
        if ( startId != mStartId ) {
            if (integrityChecking != null) {
                integrityChecking.setStopFlag();
            }
            stopSelf(mStartId);
            mStartId = startId;
        }

        // Service's default result here is START_STICKY, which is why a null intent can reach this
        // method later.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each method uses the current observers, so it must not be called before onStartCommand has
     * set them.
     */
    private final IPageMonitor.Stub binder = new IPageMonitor.Stub() {

        @Override
        public void startMonitor() throws RemoteException {
            Log.i(TAG, "startMonitor");
            pagesObserver.stopWatching();
            pagesObserver.startWatching();
            meetingpagesObserver.stopWatching();
            meetingpagesObserver.startWatching();
        }

        @Override
        public void stopMonitor() throws RemoteException {
            Log.i(TAG, "stopMonitor");
            pagesObserver.stopWatching();
            meetingpagesObserver.stopWatching();
        }

        @Override
        public void integrityCheck() throws RemoteException {
            Log.i(TAG, "integrityCheck");
            startIntegrityChecking();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return binder;
    }

    public static MonitorService getInstance() {
        return instance;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        closure();

        super.onDestroy();
    }

    /**
     * Waits at most 2 s for the check to end; an interrupt ends the wait early with no error.
     */
    private void closure() {
        if (integrityChecking != null && integrityChecking.isAlive()) {
            integrityChecking.setStopFlag();
            try {
                integrityChecking.join(2000);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Replaces any live check, then runs its steps on the calling thread without start(), so the
     * caller blocks until notepads and meetings are both processed.
     */
    public void startIntegrityChecking() {
        if (integrityChecking != null && integrityChecking.isAlive()) {
            integrityChecking.setStopFlag();
            try {
                integrityChecking.join(2000);
            } catch (InterruptedException e) {
            }
        }
        integrityChecking = new IntegrityChecking(mDisplayMetrics.widthPixels,
                mDisplayMetrics.heightPixels, mDisplayMetrics.density,PASSWORD,mScanBookName);
        integrityChecking.setStartFlag();
        integrityChecking.removeOmissive();
        integrityChecking.checkNotepads();
        integrityChecking.removeMettingsOmissive();
        integrityChecking.checkMettingsNotepads();
    }

    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Polls the check thread every 5000 ms and stops once it has terminated. For
                // example, RUNNABLE writes its state and reschedules, and TERMINATED writes its
                // state and ends the polling. Other states reschedule without writing.
                case MSG_UPDATE:
                    if(integrityChecking != null){
                        if(Thread.State.RUNNABLE == integrityChecking.getState()){
                            mhandler.sendEmptyMessageDelayed(MSG_UPDATE, MSG_LONG_LENGTH);
                            Settings.Global.putString(getContentResolver(), "integrityChecking_state", "RUNNABLE");
                        }else if(Thread.State.TERMINATED == integrityChecking.getState()){
                            Settings.Global.putString(getContentResolver(), "integrityChecking_state", "TERMINATED");
                        }else{
                            mhandler.sendEmptyMessageDelayed(MSG_UPDATE, MSG_LONG_LENGTH);
                        }
                    }
                    break;
                // Starts the check as a low-priority background thread, then restarts polling with
                // a single MSG_UPDATE 5 s later.
                case MSG_NEW_THREAD:
                    if (integrityChecking != null && integrityChecking.isAlive()) {
                        integrityChecking.setStopFlag();
                        try {
                            integrityChecking.join(2000);
                        } catch (InterruptedException e) {
                        }
                    }
                    integrityChecking = new IntegrityChecking(mDisplayMetrics.widthPixels,
                            mDisplayMetrics.heightPixels, mDisplayMetrics.density, PASSWORD,mScanBookName);
                    integrityChecking.setPriority(Thread.MIN_PRIORITY);
                    integrityChecking.start();
                    mhandler.removeMessages(MSG_UPDATE);
                    mhandler.sendEmptyMessageDelayed(MSG_UPDATE, MSG_LENGTH);
                    break;
            }

        }
    }
}
