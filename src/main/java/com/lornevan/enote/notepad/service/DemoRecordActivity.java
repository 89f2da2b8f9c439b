/*
 * Demo screen that binds to RecordAudioService by explicit component name and, once connected,
 * asks it over the IAudioService AIDL interface to record into a fixed path. The binding lasts
 * from onCreate to onDestroy.
 */
package com.lornevan.enote.notepad.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.lornevan.enote.notepad.R;

public class DemoRecordActivity extends Activity{

    IAudioService mService;
    ServiceConnection mServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_play_audio);

        mServiceConnection = new RecordServiceConnection();

        Intent inIntent = new Intent();
        inIntent.setComponent(new ComponentName(getPackageName(), "com.lornevan.enote.notepad.service.RecordAudioService"));
        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later, so
        // mService is null until then.
        bindService(inIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    final class RecordServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder, returning a local object or a proxy depending on
            // whether the service runs in this process.
            mService = IAudioService.Stub.asInterface(service);

            if(mService != null) {
                try {
                    mService.start("/mnt/sdcard/a/demo.amr");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    }
}
