/*
 * Keeps one lazily created PinyinComponent in a static field and uses it to bind to a pinyin
 * decoder service in another package, named by an explicit component. startup stores the context
 * and binds, and shuts down any earlier binding first. shutdown unbinds, drops the context and
 * clears the static instance, so the next getInstance builds a new object.
 */
package com.elnovex.enote.draft.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.List;

public class PinyinComponent {
    private Context mContext;
    public static final String TAG = "PinyinComponent";
    public static final int MAX_CANDIDATE_NUM = 64;
    
    private static PinyinComponent instance = null;
    
    /**
     * The same connection object is passed to bindService and unbindService so that unbinding
     * matches the earlier bind.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        }
        
        public void onServiceDisconnected(ComponentName className) {
        }
    };
    
    public static void create(){
        // A second call does nothing while an instance exists.
        if(instance!=null) return;
        instance = new PinyinComponent();
    }
    
    public static PinyinComponent getInstance() {
        if(instance==null) 
            create();
        
        return instance;
    }

    private PinyinComponent() {
    }
    
    public void startup(Context c) { 
        try {
            if (mContext != null) {
                // Besides unbinding the old context, this also sets the static instance to null.
                shutdown();
            }
            
            this.mContext = c;             
            Intent serviceIntent = new Intent();            
            serviceIntent.setComponent(new ComponentName(
                    "com.elnovex.softkeyboard", "com.elnovex.softkeyboard.PinyinDecoderService"));
            // BIND_AUTO_CREATE starts the service if it is not already running.
            mContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "Pinyin Component success to start pinyin service");
            
        } catch(Exception e) {
            Log.e(TAG, "Exception when initialize PinyinComponent");
            e.printStackTrace();
        }
    }
    
    /**
     * Clears the static instance, unbinds the service and releases mContext.
     */
    public void shutdown(){
        if (mContext != null) {
            try {
                mContext.unbindService(serviceConnection);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Pinyin service was not bound");
            }
            mContext = null;
        }
        // Runs even when mContext was already null, so calling shutdown on an unstarted object
        // still clears the static instance.
        instance = null;
    }

    public List<String> getCandidates(String input) {
        // Null or empty input returns null at once.
        if (input == null || input.length() == 0) { return null; }
        int len = input.length();
        byte types[] = new byte[len];
        for (int i = 0; i < len; i++) {
            // The cast keeps only the low 8 bits of each char, so 'a' (97) stays 97 but characters
            // above 255 wrap.
            types[i] = (byte) input.charAt(i);
        }
        return null;
    }
}
