/*
 * Groups the two system hooks that stay active while audio runs: a call-state subscription using
 * the listener passed in, and a screen-dim wake lock. The player and recorder call addTMListener
 * and acquireWakeLock when a session starts, and the two release methods when they pause or stop.
 */
package com.lornevan.enote.notepad.service;

import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lornevan.enote.notepad.editor.audio.RecordAudioContorller;

public class AudioDog {

    final TelephonyManager mTeleManager;
    final PowerManager mPowerManager;
    final PhoneStateListener mPhoneStateListener;

    PowerManager.WakeLock mWakeLock;

    public AudioDog(TelephonyManager teleManager, PowerManager powerManager, PhoneStateListener phoneStateListener) {
        mTeleManager = teleManager;
        mPowerManager = powerManager;
        mPhoneStateListener = phoneStateListener;
    }

    public void addTMListener() {
        mTeleManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void releaseTMListener() {
        mTeleManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public void acquireWakeLock() {
        // Each call builds a fresh lock and replaces the field; because the lock is not
        // reference-counted, one release frees it however often acquire ran.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                RecordAudioContorller.class.getSimpleName());
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
    }

    public void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

}
