/*
 * Runs audio recording and playback on a background HandlerThread, and only one of recorder or
 * player holds focus at a time. Control requests from the binder, notification actions, media
 * error, info and completion callbacks, call-state changes and directory deletions all become
 * WHAT_* messages on ServiceHandler, so start, pause, restart and stop are serialised on that one
 * thread. WHAT_START and WHAT_START_PLAYER stop the other side, move focus, watch the file's
 * directory and begin a WHAT_NOTIFY loop that reschedules itself to refresh the notification.
 * Clients follow changes through broadcasts built by createIntent, while binder getters read
 * recorder and player state directly.
 */
package com.lornevan.enote.notepad.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.lornevan.enote.notepad.R;
import com.elnovex.utils.latest.Log;

public class RecordAudioService extends Service {

    /**
     * Sent only through createIntent, so each of these broadcasts carries EXTRA_AUDIO_TYPE and
     * EXTRA_KEY_PATH for the focused component.
     */
    static final String ACTION_AUDIO_RESTART = "elnovex.actions.ACTION_AUDIO_RESTART";
    static final String ACTION_AUDIO_STOP = "elnovex.actions.ACTION_AUDIO_STOP";
    static final String ACTION_AUDIO_PAUSE = "elnovex.actions.ACTION_AUDIO_PAUSE";

    /**
     * Set to 1 when the player has focus and 0 otherwise; see createIntent.
     */
    static final String EXTRA_AUDIO_TYPE = "extra_audio_type";

    static final String EXTRA_KEY_PATH = "extra_key_path";

    /**
     * Codes returned by the binder's getState, which maps the focused component's own State onto
     * them.
     */
    static final int STATE_NONE = -1;
    static final int STATE_RECORD_PREPARE = 0;
    static final int STATE_RECORDING = 1;
    static final int STATE_RECORD_PAUSE = 2;
    static final int STATE_PLAY_PREPARE = 3;
    static final int STATE_PLAYING = 4;
    static final int STATE_PLAY_PAUSE = 5;

    /**
     * ServiceHandler message codes; WHAT_START and WHAT_START_PLAYER carry the file path in
     * msg.obj.
     */
    static final int WHAT_START = 1;

    static final int WHAT_PAUSE = 2;

    static final int WHAT_RESTART = 3;

    static final int WHAT_STOP = 4;

    /**
     * Refreshes the notification and reschedules itself while recording or playing.
     */
    static final int WHAT_NOTIFY = 5;

    static final int WHAT_START_PLAYER = 6;

    /**
     * Starts the activity intent stored by setGoToIntent.
     */
    static final int WHAT_OTHER_NOTIFY = 7;

    /**
     * Applies the last position stored in progresses.
     */
    static final int WHAT_SEEK = 8;

    static final String TAG = "RecordAudioService";
    /**
     * Watches the directory of the current file; each start replaces it, so at most one observer
     * is live at a time.
     */
    private SingleFileObserver fileObserver;
    Handler mMainHandler;
    /**
     * Runs on the worker looper created in onCreate; every state-changing media call made by a
     * message happens there, in send order.
     */
    ServiceHandler mServiceHandler;
    /**
     * Shared by recorder and player, and holds the phone-state listener registered with
     * TelephonyManager.
     */
    private AudioDog mAudioDog;
    private AudioRecorder mAudioRecorder;
    private AudioPlayer mAudioPlayer;
    private RecordAudioNotification mRANotification;
    /**
     * Activity intent supplied by clients; setValueToIntent writes extras into it and
     * WHAT_OTHER_NOTIFY launches it.
     */
    public Intent mIntent = null;
    /**
     * Last seek position from the binder's seekTo, reused when WHAT_SEEK is handled.
     */
    private static int progresses;

    /**
     * Called on a deletion in the watched directory; it stops only when the deleted path equals
     * the focused component's file, checking the player first, so deleting other files in the same
     * directory has no effect.
     */
    final SingleFileObserver.FileObserverCallBack mFileObserverCallBack = new SingleFileObserver.FileObserverCallBack() {

        @Override
        public void setStatusForFileObserver(String path) {
            Log.v("TAGOOD", "setStatusForFileObserver......path = " + path);
            if (mAudioPlayer.isFocus() && path.equals(mAudioPlayer.getPath())) {
                mServiceHandler.sendEmptyMessage(WHAT_STOP);
            } else if (mAudioRecorder.isFocus() && path.equals(mAudioRecorder.getPath())) {
                mServiceHandler.sendEmptyMessage(WHAT_STOP);
            }
        }
    };
    /**
     * Format taking minutes then seconds, used for the recording timer in WHAT_NOTIFY.
     */
    private String mTimerFormat;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");

        super.onCreate();
        // Worker thread for ServiceHandler; onDestroy quits its looper.
        HandlerThread thread = new HandlerThread(RecordAudioService.class.getName());
        thread.start();
        mServiceHandler = new ServiceHandler(thread.getLooper());
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // AudioDog must exist before recorder and player, which both receive it; the listeners
        // passed here are field initialisers, already set when onCreate runs.
        mAudioDog = new AudioDog(tm, pm, mPhoneStateListener);
        mAudioRecorder = new AudioRecorder(mOnErrorListener, mOnInfoListener, mAudioDog);
        mAudioPlayer = new AudioPlayer(mOnPlayerOnErrorListener, mOnCompletionListener, mAudioDog);
        mMainHandler = new Handler();

        mRANotification = new RecordAudioNotification(this);
        mTimerFormat = getResources().getString(R.string.timer_format);
        // Starts itself so it outlives bound clients; on API 26 and later startForegroundService
        // requires a prompt startForeground, which createNotificationChannel makes.
        Intent mIntent2 = new Intent(RecordAudioService.this, RecordAudioService.class);
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(mIntent2);
        } else {
            startService(mIntent2);
        }

        Log.d(TAG, "Service onCreate");

        // If neither component has focus, this first WHAT_NOTIFY just cancels the notification.
        mRANotification.reset();
        mServiceHandler.sendEmptyMessage(WHAT_NOTIFY);
        createNotificationChannel();

    }

    /**
     * On API 26 and later creates a minimum-importance channel and calls startForeground with it;
     * below 26 nothing is done here, so the service is not put in the foreground.
     */
    private void createNotificationChannel() {
        android.util.Log.i(TAG, "createNotificationChannel");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence name = getApplicationContext().getResources().getString(R.string.audio_service);
        String description = getApplicationContext().getResources().getString(R.string.audio_service);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            int importance = NotificationManager.IMPORTANCE_MIN;
            String channelID = "recording_channel_01";
            NotificationChannel channel = new NotificationChannel(channelID, name, importance);
            channel.setDescription(description);

            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            manager.createNotificationChannel(channel);

            Notification notification = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new Notification.Builder(this, channelID)
                        .setContentTitle(name)
                        .setContentText(description)
                        .setSmallIcon((Icon)null)
                        .setChannelId(channelID)
                        .build();
                // Notification ID 2 is the one that keeps the service in the foreground.
                startForeground(2, notification);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    /**
     * Turns notification button actions into handler messages; a null intent or any other action
     * sends nothing, and the start mode is whatever super returns.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("recordaudio.notification.onpause".equals(action)) {
                mServiceHandler.sendEmptyMessage(WHAT_PAUSE);
            } else if ("recordaudio.notification.onstop".equals(action)) {
                mServiceHandler.sendEmptyMessage(WHAT_STOP);
            } else if ("recordaudio.notification.onrestart".equals(action)) {
                mServiceHandler.sendEmptyMessage(WHAT_RESTART);
            } else if ("recordaudio.notification.onclick".equals(action)) {
                mServiceHandler.sendEmptyMessage(WHAT_OTHER_NOTIFY);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Always returns false, so onRebind is never requested. The service stops itself only when
        // recorder and player are both None, both Stop or both Error; a mixed pair such as
        // recorder Stop with player None keeps it running.
        boolean needRebind = false;
        AudioRecorder.State recorderState = mAudioRecorder.getState();
        AudioPlayer.State plState = mAudioPlayer.getState();
        if (recorderState == AudioRecorder.State.None && plState == AudioPlayer.State.None) {
            stopSelf();
        } else if (recorderState == AudioRecorder.State.Stop && plState == AudioPlayer.State.Stop) {
            stopSelf();
        } else if (recorderState == AudioRecorder.State.Error && plState == AudioPlayer.State.Error) {
            stopSelf();
        }
        return needRebind;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only the notification goes; the service and any active session keep running.
        mRANotification.cancel();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        mRANotification.cancel();
        mRANotification.reset();
        // Quitting drops pending messages, including a scheduled WHAT_NOTIFY loop.
        mServiceHandler.getLooper().quit();

        super.onDestroy();

        Log.d(TAG, "Service onDestroy");
    }

    /**
     * Type 1 and the player path when the player has focus; otherwise type 0 and the recorder
     * path, even when the recorder has no focus either.
     */
    final Intent createIntent(String action) {
        Intent intent = new Intent(action);
        if (mAudioPlayer.isFocus()) {
            intent.putExtra(EXTRA_AUDIO_TYPE, 1);
            intent.putExtra(EXTRA_KEY_PATH, mAudioPlayer.getPath());
        } else {
            intent.putExtra(EXTRA_AUDIO_TYPE, 0);
            intent.putExtra(EXTRA_KEY_PATH, mAudioRecorder.getPath());
        }
        return intent;
    }

    /**
     * Recorder errors, max-duration info, player errors, completion and call-state changes all end
     * in WHAT_STOP, so stopping always runs on the worker thread.
     */
    final MediaRecorder.OnErrorListener mOnErrorListener = new MediaRecorder.OnErrorListener() {

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            Log.w(TAG, String.format("onError >> what:%s,extra:%s", what, extra));
            mServiceHandler.sendEmptyMessage(WHAT_STOP);
        }
    };

    final MediaRecorder.OnInfoListener mOnInfoListener = new MediaRecorder.OnInfoListener() {

        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {

            Log.v(TAG, "getMaxAmplitude: " + mr.getMaxAmplitude() + " getAudioSourceMax "
                    + MediaRecorder.getAudioSourceMax() + ", what = " + what + ", extra = " + extra);

            // Other info codes are only logged.
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                mServiceHandler.sendEmptyMessage(WHAT_STOP);
            }
        }
    };

    final MediaPlayer.OnErrorListener mOnPlayerOnErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e(TAG, String.format("onError >> what:%s,extra:%s", what, extra));
            mServiceHandler.sendEmptyMessage(WHAT_STOP);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    final MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            mServiceHandler.sendEmptyMessage(WHAT_STOP);
        }

    };

    final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Ringing or off-hook stops the current session; going idle does not resume it.
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                mServiceHandler.sendEmptyMessage(WHAT_STOP);
            }
        }
    };

    final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg:" + msg);
            switch (msg.what) {
                case WHAT_START:
                    Log.d(TAG, "msg: WHAT_START   :" + msg + " State.Stop :"
                            + (mAudioPlayer.getState() != AudioPlayer.State.Stop));
                    // Each active session is stopped with a stop broadcast sent first, so the
                    // intent still carries the old path; player focus is then released so
                    // createIntent and getState report the recorder.
                    if (mAudioPlayer.getState() != AudioPlayer.State.Stop) {
                        sendBroadcast(createIntent(ACTION_AUDIO_STOP));
                        mAudioPlayer.stopPlay();
                    }
                    if (mAudioRecorder.getState() != AudioRecorder.State.Stop) {
                        sendBroadcast(createIntent(ACTION_AUDIO_STOP));
                        mAudioRecorder.stop();
                        mRANotification.cancel();
                    }
                    mAudioPlayer.releaseFocus();
                    mAudioRecorder.start((String) msg.obj);

                    mRANotification.reset();
                    // Shows 00:00 at once; the WHAT_NOTIFY one second later begins the per-second
                    // timer loop.
                    mRANotification.notifyRecorder("00:00", false);
                    sendEmptyMessageDelayed(WHAT_NOTIFY, 1000);

                    // The old observer must stop before being replaced, or the previous directory
                    // would still report deletions.
                    if (fileObserver != null) {
                        fileObserver.stopWatching();
                        fileObserver = null;
                    }
                    // Watches the parent directory, so deleting the recording file triggers
                    // WHAT_STOP through mFileObserverCallBack.
                    fileObserver = new SingleFileObserver(getDirPath(mAudioRecorder.getPath()));
                    fileObserver.setCallBack(mFileObserverCallBack);
                    fileObserver.startWatching();

                    break;
                case WHAT_RESTART:
                    Log.d(TAG, "msg: WHAT_RESTART   :" + msg);
                    // The notify loop ends once playback or recording pauses, so WHAT_NOTIFY is
                    // sent again after 800 ms to restart it.
                    sendBroadcast(createIntent(ACTION_AUDIO_RESTART));
                    if (mAudioPlayer.isFocus()) {
                        mAudioPlayer.restartPlay();
                    } else if (mAudioRecorder.isFocus()) {
                        mAudioRecorder.reStart();
                    }

                    sendEmptyMessageDelayed(WHAT_NOTIFY, 800);
                    break;
                case WHAT_PAUSE:
                    Log.d(TAG, "msg: WHAT_PAUSE   :" + msg);
                    // No WHAT_NOTIFY is scheduled here; the next pending one finds nothing playing
                    // or recording and ends the loop after showing the paused state.
                    sendBroadcast(createIntent(ACTION_AUDIO_PAUSE));
                    if (mAudioPlayer.isFocus()) {
                        mAudioPlayer.pausePlay();
                    } else if (mAudioRecorder.isFocus()) {
                        mAudioRecorder.pause();
                    }
                    break;
                case WHAT_STOP:
                    Log.d(TAG, "msg: WHAT_STOP   :" + msg);
                    // Built before stop is called, so its type and path capture the session as it
                    // was focused before stopping.
                    Intent stopped = createIntent(ACTION_AUDIO_STOP);
                    if (mAudioPlayer.isFocus()) {
                        mAudioPlayer.stopPlay();
                    } else if (mAudioRecorder.isFocus()) {
                        // Only a recorder stop sends this state broadcast.
                        sendBroadcast(new Intent("elnovex.actions.ACTION_STOP_STATE"));
                        mAudioRecorder.stop();
                    }
                    // once stopped: its views read the length of the finished, merged file
                    sendBroadcast(stopped);
                    mRANotification.cancel();
                    break;
                case WHAT_NOTIFY:
                    Log.d(TAG, "msg: WHAT_NOTIFY   :" + msg);
                    if (mAudioPlayer.isFocus()) {
                        // Read once so the posted notification and the reschedule decision agree;
                        // post queues the update on this same handler after the current message.
                        final boolean isplaying = mAudioPlayer.isPlaying();
                        if (!mRANotification.isCanceled()) {
                            post(new Runnable() {

                                @Override
                                public void run() {
                                    mRANotification.notifyPlayer(mAudioPlayer.getMax(),
                                            mAudioPlayer.getProgress(), isplaying);
                                }
                            });
                        }

                        if (isplaying) {
                            // Polls every 500 ms while playing; once playback stops the loop ends
                            // by itself.
                            sendEmptyMessageDelayed(WHAT_NOTIFY, 500);
                        }
                    } else if (mAudioRecorder.isFocus()) {
                        // Treated as seconds: for 125 the format receives 125 / 60 = 2 and 125 %
                        // 60 = 5.
                        long recordTime = mAudioRecorder.getAudioDuration();
                        final String timeStr = String.format(mTimerFormat, recordTime / 60,
                                recordTime % 60);
                        if (mAudioRecorder.isRecording()) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    mRANotification.notifyRecorder(timeStr, false);
                                }
                            });
                            // A cancelled notification while recording stops the session 500 ms
                            // later; otherwise the doing-state broadcast is sent and the timer
                            // polled again in one second.
                            if (mRANotification.isCanceled()) {
                                // stop record if click back cancel.
                                sendEmptyMessageDelayed(WHAT_STOP, 500);
                            } else {
                                sendBroadcast(new Intent("elnovex.actions.ACTION_DOING_STATE"));
                                sendEmptyMessageDelayed(WHAT_NOTIFY, 1000);
                            }

                        } else if (mAudioRecorder.getState() == AudioRecorder.State.Error) {
                            // A recorder in Error is stopped after 500 ms; any other non-recording
                            // state ends the loop with the notification's flag set to true.
                            sendEmptyMessageDelayed(WHAT_STOP, 500);
                        } else {
                            sendBroadcast(new Intent("elnovex.actions.ACTION_STOP_STATE"));
                            mRANotification.notifyRecorder(timeStr, true);
                        }
                    } else {
                        // Neither component has focus, so there is nothing to show.
                        mRANotification.cancel();
                    }

                    break;

                case WHAT_START_PLAYER:
                    Log.d(TAG, "msg: WHAT_START_PLAYER   :" + msg);
                    // Mirrors WHAT_START in reverse: the recorder is stopped, and the player is
                    // stopped only when its state is neither Stop nor None, so an idle player
                    // sends no stop broadcast.
                    if (mAudioRecorder.getState() != AudioRecorder.State.Stop) {
                        sendBroadcast(createIntent(ACTION_AUDIO_STOP));
                        sendBroadcast(new Intent("elnovex.actions.ACTION_STOP_STATE"));
                        mAudioRecorder.stop();
                        mRANotification.cancel();
                    }
                    if (mAudioPlayer.getState() != AudioPlayer.State.Stop) {
                        if(mAudioPlayer.getState() != AudioPlayer.State.None) {
                            sendBroadcast(createIntent(ACTION_AUDIO_STOP));
                            mAudioPlayer.stopPlay();
                        }

                    }
                    // Releasing recorder focus first makes the player the focused component for
                    // createIntent, getState and the notify loop.
                    mAudioRecorder.releaseFocus();
                    mAudioPlayer.startPlay((String) msg.obj);

                    mRANotification.reset();
                    // Read after startPlay so the notification shows the new file's length;
                    // refreshes run every 500 ms.
                    int max = mAudioPlayer.getMax();
                    mRANotification.notifyPlayer(max, 0, true);
                    sendEmptyMessageDelayed(WHAT_NOTIFY, 500);
                    if (fileObserver != null) {
                        fileObserver.stopWatching();
                        fileObserver = null;
                    }
                    fileObserver = new SingleFileObserver(getDirPath(mAudioPlayer.getPath()));
                    fileObserver.setCallBack(mFileObserverCallBack);
                    fileObserver.startWatching();

                    break;
                case WHAT_OTHER_NOTIFY:
                    Log.d(TAG, "msg: WHAT_OTHER_NOTIFY   :" + msg);
                    // Does nothing until a client has called setGoToIntent.
                    if (mIntent != null) {
                        startActivity(mIntent);
                    }
                    break;
                case WHAT_SEEK:
                    Log.d(TAG, "msg: WHAT_SEEK   :" + msg);
                    mAudioPlayer.seekTo(progresses);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Control calls only queue messages, so they return before the work is done; query calls read
     * recorder and player directly on the binder thread.
     */
    final IAudioService.Stub mBinder = new IAudioService.Stub() {

        @Override
        public void stop() throws RemoteException {
            mServiceHandler.sendEmptyMessage(WHAT_STOP);
        }

        @Override
        public void start(String path) throws RemoteException {
            mServiceHandler.obtainMessage(WHAT_START, path).sendToTarget();
        }

        @Override
        public void reStart() throws RemoteException {
            mServiceHandler.sendEmptyMessage(WHAT_RESTART);
        }

        @Override
        public void pause() throws RemoteException {
            mServiceHandler.sendEmptyMessage(WHAT_PAUSE);
        }

        @Override
        public boolean isRecording() throws RemoteException {
            return mAudioRecorder.isRecording();
        }

        @Override
        public void seekTo(int progress) throws RemoteException {
            Log.e(TAG, "seekTo function:  progress====" + progress);
            // Stored for WHAT_SEEK and also applied at once on the binder thread rather than
            // through the handler.
            progresses = progress;
            mAudioPlayer.seekTo(progresses);
        }

        @Override
        public void onBackground() throws RemoteException {
        }

        @Override
        public void onForeground() throws RemoteException {
        }

        @Override
        public int getState() throws RemoteException {
            // Player states: Prepare or Stop give STATE_PLAY_PREPARE, Start or Restart give
            // STATE_PLAYING, Pause gives STATE_PLAY_PAUSE, and any other state also gives
            // STATE_PLAY_PREPARE.
            if (mAudioPlayer.isFocus()) {

                AudioPlayer.State state = mAudioPlayer.getState();
                if (state == AudioPlayer.State.None) {
                    return STATE_NONE;
                } else if (state == AudioPlayer.State.Prepare || state == AudioPlayer.State.Stop) {
                    return STATE_PLAY_PREPARE;
                } else if (state == AudioPlayer.State.Start || state == AudioPlayer.State.Restart) {
                    return STATE_PLAYING;
                }else if (state == AudioPlayer.State.Pause){
                    return STATE_PLAY_PAUSE;
                } else {
                    return STATE_PLAY_PREPARE;
                }
            } else if (mAudioRecorder.isFocus()) {

                // Recorder states: Start or Restart give STATE_RECORDING, Pause gives
                // STATE_RECORD_PAUSE, and any state other than None gives STATE_PLAY_PREPARE.
                AudioRecorder.State state = mAudioRecorder.getState();
                if (state == AudioRecorder.State.None) {
                    return STATE_NONE;
                } else if (state == AudioRecorder.State.Start || state == AudioRecorder.State.Restart) {
                    return STATE_RECORDING;
                } else if (state == AudioRecorder.State.Pause) {
                    return STATE_RECORD_PAUSE;
                } else {
                    return STATE_PLAY_PREPARE;
                }
            }

            // Reached when neither component has focus.
            return STATE_RECORD_PREPARE;
        }

        @Override
        public long getRecordDuration() throws RemoteException {
            return mAudioRecorder.getAudioDuration();
        }

        @Override
        public long getDuration(String path) throws RemoteException {
            // Asks the player about the given path rather than the file loaded in the current
            // session.
            return mAudioPlayer.getMax(path);
        }

        @Override
        public String getPath() throws RemoteException {
            if (mAudioPlayer.isFocus()) {
                return mAudioPlayer.getPath();
            } else {
                return mAudioRecorder.getPath();
            }
        }

        @Override
        public void startPlayer(String path) throws RemoteException {
            mServiceHandler.obtainMessage(WHAT_START_PLAYER, path).sendToTarget();
        }

        @Override
        public void reStartPlayer() throws RemoteException {
            // Player and recorder controls send the same messages; the handler acts on whichever
            // component has focus.
            mServiceHandler.sendEmptyMessage(WHAT_RESTART);
        }

        @Override
        public void pausePlayer() throws RemoteException {
            mServiceHandler.sendEmptyMessage(WHAT_PAUSE);
        }

        @Override
        public void stopPlayer() throws RemoteException {
            mServiceHandler.sendEmptyMessage(WHAT_STOP);
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return mAudioPlayer.isPlaying();
        }

        @Override
        public int getMax() throws RemoteException {
            return mAudioPlayer.getMax();
        }

        @Override
        public int getProgress() throws RemoteException {
            return mAudioPlayer.getProgress();
        }

        @Override
        public int getSurplusProgress() throws RemoteException {
            return mAudioPlayer.getSurplusProgress();
        }

        @Override
        public void setGoToIntent(Intent intent) throws RemoteException {
            mIntent = intent;
        }

        @Override
        public void setValueToIntent(String name, boolean value) throws RemoteException {
            // Extras written here go with the next WHAT_OTHER_NOTIFY launch; without a stored
            // intent the call is ignored.
            if (mIntent != null) {
                mIntent.putExtra(name, value);
            }
        }

        @Override
        public boolean getBooleanValueFromIntent(String name) throws RemoteException {
            if (mIntent != null) {
                return mIntent.getBooleanExtra(name, false);
            } else {

                return false;
            }
        }

        @Override
        public boolean isValueWithIntent(String name, String value) throws RemoteException {
            if (mIntent != null) {
                // True only when the extra exists and equals value; a null value gives false.
                return mIntent.getStringExtra(name) != null && mIntent.getStringExtra(name).equals(value);
            } else {

                return false;
            }
        }
    };

    /**
     * Examples: "/sdcard/rec/a.amr" gives "/sdcard/rec"; a path with no slash comes back
     * unchanged; null gives ""; "/a" gives "" because the slash is at index 0.
     */
    public static String getDirPath(String path) {
        String result = "";

        if (path != null) {
            result = path;
            final int index = path.lastIndexOf("/");
            if (index != -1) {
                result = path.substring(0, index).trim();
            }
        }
        return result;
    }
}
