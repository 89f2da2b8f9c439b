/*
 * Builds the recording and playback notifications, wiring each tap, dismissal and button to a
 * PendingIntent that starts RecordAudioService with one of the ACTION_ strings, so the service can
 * tell which control was used. RecordAudioNotification passes in a Notification.Builder, already
 * tied to a channel on newer platforms. These helpers fill it and return the Notification, and the
 * caller posts it. The recording and playback builders both finish with a custom RemoteViews
 * layout and FLAG_NO_CLEAR, because isSupportOnlyOld returns true.
 */
package com.lornevan.enote.notepad.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.lornevan.enote.notepad.R;

/**
 * 此类用作在RecordAudioNotification和RecordAudioService之间
 * 使PendingIntent中action在此类中可见.
 */
public class NotificationUtils {
    /**
     * The action string is what sets these service intents apart, since every builder requests
     * them with request code 0.
     */
    static final String ACTION_CLICK = "recordaudio.notification.onclick";
    static final String ACTION_PAUSE = "recordaudio.notification.onpause";
    static final String ACTION_RESTART = "recordaudio.notification.onrestart";
    static final String ACTION_DELETE = "recordaudio.notification.ondelete";
    static final String ACTION_STOP = "recordaudio.notification.onstop";
    
    /**
     * 是否是Jellybean（API版本16）及以后
     */
    public static boolean isJellybeanOrLater() {
    	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
    
    /**
     * The target service is named by explicit class name inside the app's own package.
     * FLAG_UPDATE_CURRENT reuses an existing PendingIntent with the same action and request code,
     * updating it instead of creating a second one.
     */
    public static PendingIntent getPendingIntent(Context context, int requestCode, String action) {
    	Intent intent = new Intent();
        intent.setAction(action);
        intent.setComponent(new ComponentName(context.getPackageName(),
        		"com.lornevan.enote.notepad.service.RecordAudioService"));
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Notification buildNotification(
    		Context context,
    		Notification.Builder notiBuilder,
            String title,
            boolean status) {
    	final PendingIntent pIntentClick = getPendingIntent(context, 0, ACTION_CLICK);
    	final PendingIntent pIntentDelete = getPendingIntent(context, 0, ACTION_DELETE);
    	final PendingIntent pIntentPause = getPendingIntent(context, 0, ACTION_PAUSE);
    	final PendingIntent pIntentRestart = getPendingIntent(context, 0, ACTION_RESTART);
    	final PendingIntent pIntentStop = getPendingIntent(context, 0, ACTION_STOP);
        notiBuilder.setContentTitle(title);
        notiBuilder.setSmallIcon(R.drawable.play_audio);
        notiBuilder.setContentIntent(pIntentClick);
        notiBuilder.setDeleteIntent(pIntentDelete);
    	// The native action-button path needs API 16 or later and isSupportOnlyOld to be false.
    	// That method returns true, so the RemoteViews branch below is the one taken.
    	if (isJellybeanOrLater() && !isSupportOnlyOld()) {
    	    notiBuilder.setWhen(0);
	        notiBuilder.setPriority(Notification.PRIORITY_HIGH);
	        if (pIntentPause != null) {
				notiBuilder.addAction(R.drawable.pause_audio_normall, "暂停", pIntentPause);
	        }
	        if (pIntentStop != null) {
				notiBuilder.addAction(R.drawable.stop_audio_normall, "停止", pIntentStop);
	        }
	        return notiBuilder.getNotification();
    	} else {
        	Notification notification = notiBuilder.getNotification();
        	RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_record);
        	contentView.setImageViewResource(R.id.image, R.drawable.play_audio);
        	contentView.setTextViewText(R.id.title, title);
        	// The single pause_button toggles across rebuilds. When status is true it shows the
        	// restart image and sends ACTION_RESTART. When false it shows the pause image and
        	// sends ACTION_PAUSE.
        	if (status) {
        		contentView.setImageViewResource(R.id.pause_button, R.drawable.btn_restart_record_selector);
        		contentView.setOnClickPendingIntent(R.id.pause_button, pIntentRestart);
        	} else {
        		contentView.setImageViewResource(R.id.pause_button, R.drawable.btn_pause_audio_selector);
        		contentView.setOnClickPendingIntent(R.id.pause_button, pIntentPause);
        	}
        	contentView.setViewVisibility(R.id.stop_button, View.VISIBLE);
        	contentView.setOnClickPendingIntent(R.id.stop_button, pIntentStop);
        	notification.contentView = contentView;
        	// FLAG_NO_CLEAR stops a clear-all from removing the notification while recording.
        	// Swiping it away individually still fires the delete intent.
        	notification.flags |= Notification.FLAG_NO_CLEAR;
        	return notification;
    	}
    }
    
    public static Notification buildPlayerNotification(
    		Context context,
    		Notification.Builder notiBuilder,
            int duration,
            int currentTime,
            String currentTimeStr,
            String surplusTimeStr,
            boolean isPlaying) {
    	final PendingIntent pIntentClick = getPendingIntent(context, 0, ACTION_CLICK);
    	final PendingIntent pIntentDelete = getPendingIntent(context, 0, ACTION_DELETE);
    	final PendingIntent pIntentPause = getPendingIntent(context, 0, ACTION_PAUSE);
    	final PendingIntent pIntentRestart = getPendingIntent(context, 0, ACTION_RESTART);
        notiBuilder.setSmallIcon(R.drawable.play_audio);
        notiBuilder.setContentIntent(pIntentClick);
        notiBuilder.setDeleteIntent(pIntentDelete);
        Notification notification = notiBuilder.getNotification();
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_play);
        contentView.setImageViewResource(R.id.image, R.drawable.play_audio);
    	// The progress bar is a percentage of a 100 maximum. For example, duration 200 and
    	// currentTime 50 give 50*100/200 = 25. Both values arrive in seconds, and duration must be
    	// non-zero; notifyPlayer returns before calling here when it is 0 or less.
    	contentView.setProgressBar(R.id.play_seek_bar, 100, (currentTime * 100 / duration), false);
    	contentView.setTextViewText(R.id.play_current_time, currentTimeStr);
    	contentView.setTextViewText(R.id.play_surplus_time, surplusTimeStr);
    	// When not playing, the button shows the start image and sends ACTION_RESTART. When
    	// playing, it shows the pause image and sends ACTION_PAUSE.
    	if (!isPlaying) {
    		contentView.setImageViewResource(R.id.pause_button, R.drawable.btn_start_play);
    		contentView.setOnClickPendingIntent(R.id.pause_button, pIntentRestart);
    	} else {
    		contentView.setImageViewResource(R.id.pause_button, R.drawable.btn_pause_audio_selector);
    		contentView.setOnClickPendingIntent(R.id.pause_button, pIntentPause);
    	}
    	notification.contentView = contentView;
    	notification.flags |= Notification.FLAG_NO_CLEAR;
    	return notification;
    }

    /**
     * Returning true makes buildNotification skip its action-button branch on every API level.
     */
    static boolean isSupportOnlyOld() {
        return true;
    }
}
