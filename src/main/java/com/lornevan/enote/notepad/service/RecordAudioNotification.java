/*
 * Posts and refreshes the one ongoing notification used for recording and playback, building it
 * through NotificationUtils. notifyRecorder and notifyPlayer both post through onNotify under the
 * same NOTIFICATIONID, so a player notification replaces a recorder one and vice versa. On API 26
 * and later, the record channel is created in the constructor and again before each recorder post,
 * and the play channel before each player post. cancel sets isCanceled, which blocks later
 * notifyRecorder calls until reset clears it.
 */
package com.lornevan.enote.notepad.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.lornevan.enote.notepad.R;

public class RecordAudioNotification {
	
	final Context context;
    boolean isCanceled;
    final NotificationManager nm;
    static final int NOTIFICATIONID = 1;
    final String mTimeFormat;
    public static final String PRIMARY_CHANNEL_RECORD = "channel_record";
    public static final String PRIMARY_CHANNEL_PLAY = "channel_play";
    /**
     * Holds the status from the last notifyRecorder post: -1 means nothing posted yet, 0 means
     * status false, and 1 means status true.
     */
    public int preStatus = -1;
    /**
     * Holds the last recorder notification built on API 26 or later, so a later call can change
     * only its title text without a full rebuild.
     */
    public Notification mNoti = null;
    public NotificationChannel mChannel;
    
    public RecordAudioNotification(Context context) {
        this.context = context;
        nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mTimeFormat = context.getResources().getString(R.string.timer_format);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getResources().getString(R.string.recording_audio);
            mChannel = new NotificationChannel(PRIMARY_CHANNEL_RECORD, name, NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription(name.toString());
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            nm.createNotificationChannel(mChannel);
        }
        reset();
    }
    
    public void reset() {
        isCanceled = false;
        
    }
    
    public boolean isCanceled() {
        return isCanceled;
    }
    
    @SuppressLint("NewApi")
	void onNotify(Notification notification) {
        // The ongoing flag and when=0 are applied on every post, including each time the reused
        // mNoti is posted again.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        notification.when = 0;
        // The id is the same on every call, so this replaces whatever notification is currently
        // shown.
        nm.notify(NOTIFICATIONID, notification);
    }
    
    public void notifyRecorder(String title, boolean status) {
        if (isCanceled) return;
        
        Log.d("RecordAudioNotification", "notifyRecorder");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        // The notification is rebuilt when status changed or is true; otherwise only the title
	        // changes. For example, a first call with status false and preStatus -1 rebuilds and
	        // stores 0, and the next false call just retitles mNoti.
	        if (preStatus != (status ? 1 : 0) || status) {
	            nm.createNotificationChannel(mChannel);
	            mNoti = NotificationUtils.buildNotification(
	            		context,
	            		new Notification.Builder(context, PRIMARY_CHANNEL_RECORD),
	            		title,
	            		status);
	            onNotify(mNoti);
	            preStatus = status ? 1 : 0;
	        } else {
	            if (mNoti != null) {
	                nm.createNotificationChannel(mChannel);
	                mNoti.contentView.setTextViewText(R.id.title, title);
	                onNotify(mNoti);
	                preStatus = status ? 1 : 0;
	            } else {
	                // With nothing to update, preStatus resets to -1 so the next call rebuilds.
	                preStatus = -1;
	            }
	        }
        } else {
	    	// Below API 26, every call rebuilds the notification regardless of the previous
	    	// status.
	    	onNotify(NotificationUtils.buildNotification(
	    			context,
	    			new Notification.Builder(context),
	    			title,
	    			status));
        }
    }
    
    @SuppressLint("NewApi")
    public void notifyPlayer(int duration, int currentTime, boolean isPlaying) {
        // The inputs are milliseconds and are cut to whole seconds. For example, 125000 and 60000
        // become 125 and 60, leaving 65 seconds, which formats as "- " plus minutes 1 and seconds
        // 5 through mTimeFormat.
        duration /= 1000;
        currentTime /= 1000;
        int surplusTime = duration - currentTime;
        int sec = surplusTime % 60;
        String currentTimeStr = String.format(mTimeFormat, (currentTime / 60), (currentTime % 60));
        // a remaining time on a whole minute is shown with one extra second
        String surplusTimeStr = String.format(mTimeFormat, surplusTime / 60, (sec == 0 ? ((surplusTime > 0) ? 1 : 0) : sec));
        if (surplusTime > 0) {
            surplusTimeStr = "- " + surplusTimeStr;
        }
        
        // This check runs after the strings are formatted. It also keeps buildPlayerNotification
        // from dividing by a zero duration.
        if (duration <= 0) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        CharSequence name = context.getResources().getString(R.string.playing_audio);
	        // The play channel is created again on every player update, not once in the
	        // constructor.
	        NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL_PLAY, name, NotificationManager.IMPORTANCE_LOW);
	        channel.setDescription(name.toString());
	        channel.enableLights(true);
	        channel.setLightColor(Color.RED);
	        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
	        nm.createNotificationChannel(channel);
	        onNotify(NotificationUtils.buildPlayerNotification(
	        		context,
	        		new Notification.Builder(context, PRIMARY_CHANNEL_PLAY),
	        		duration,
	        		currentTime,
	        		currentTimeStr,
	        		surplusTimeStr,
	        		isPlaying));
        } else {
	        onNotify(NotificationUtils.buildPlayerNotification(
	        		context,
	        		new Notification.Builder(context),
	        		duration,
	        		currentTime,
	        		currentTimeStr,
	        		surplusTimeStr,
	        		isPlaying));
        }
    }
    
    public void cancel() {
        // Only notifyRecorder checks this flag before posting.
        isCanceled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	// Deleting a channel also removes its notifications, so nm.cancel is not called on API
        	// 26 and later.
        	nm.deleteNotificationChannel(PRIMARY_CHANNEL_RECORD);
        	nm.deleteNotificationChannel(PRIMARY_CHANNEL_PLAY);
        } else {
        	nm.cancel(NOTIFICATIONID);
        }
    }
}
