/*
 * Records microphone audio into AMR-NB files under the recording directory, and while recording it
 * updates a timer label and a volume icon. startRecord begins a new recording. pauseRecord stops
 * the recorder but keeps the captured file in stoppedRecordPath, and reStartRecord then records
 * into a fresh file that the next stop appends to it through mergeRecordingFile. A shared handler
 * ticks the elapsed seconds once a second and polls the amplitude every 60 ms, both only while
 * recorder is non-null, which is also what isRecording reports. Warnings go to the
 * WarnNotifyCallBack and status changes go to the registered observers.
 */
package com.lornevan.enote.notepad.editor.audio;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.utils.ShowLogUtils;
import com.elnovex.enote.shared.utils.storage.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordAudioContorller implements IAudioStatusObservable {

    public static final long MIN_AVAILBLE_SIZE_MB = 10 * 1024 * 1024;

    public final static String FILE_EXTENSION_AMR = ".amr";

    private  Context context;
    /**
     * Recording limit in seconds: 3601, which is one hour plus one second; executeStartRecord
     * multiplies it by 1000 for the recorder.
     */
    public  static final int RECORD_MAX_DURATION = 60 * 60 + 1;
    
    /**
     * Seconds before the limit at which countdown warnings start: 600, so the warnings begin at
     * elapsed second 3001.
     */
    public static final int ERROR_TIPS_IN_MAX_DURATION = 10 * 60;
    
    private static final int PROGRESS_NOTITY_MSG = 0x03e9;
    
    /**存储频率的Icon**/
    private static final int[] SOUND_FREQUENCY_ICONS = new int[]{
            R.drawable.record_sound_volume_01, R.drawable.record_sound_volume_02, R.drawable.record_sound_volume_03,
            R.drawable.record_sound_volume_04, R.drawable.record_sound_volume_05, R.drawable.record_sound_volume_06,
            R.drawable.record_sound_volume_07, R.drawable.record_sound_volume_08, R.drawable.record_sound_volume_09
    };

    /**
     * Non-null only between a successful prepare/start and the next stopRecord; isRecording and
     * both UI loops rely on this.
     */
    private MediaRecorder recorder;

    /**
     * File the active recorder writes to; prepareRecord names it after the current time in
     * milliseconds.
     */
    private String curRecordPath;
    /**
     * Accumulated result of every segment recorded so far; startRecord clears it, and
     * mergeRecordingFile grows it on each stop.
     */
    private String stoppedRecordPath;

    private TextView timeProgress;
    private String timerFormat;
    private File recordDir;
    private ImageButton audioStatusView;

    /**
     * Set by pauseRecord so that stopRecord ends the segment without reporting STOP_RECORD.
     */
    private boolean isPause;
    private TelephonyManager teleManager;
    private PowerManager.WakeLock wakeLock;

    private WarnNotifyCallBack warnNotifyCallBack;

    public RecordAudioContorller(Context c, View decorView) {
        context = c;
        teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (recordDir == null) {
            recordDir = new File(PathDef.RECORDING_PATH);
        }
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        timeProgress = (TextView) decorView.findViewById(R.id.in_recorded_time);
        timerFormat = context.getResources().getString(R.string.timer_format);
        audioStatusView = (ImageButton) decorView.findViewById(R.id.audio_status);
    }
    


    public void setWarnNotifyCallBack(WarnNotifyCallBack warnNotifyCallBack) {
        this.warnNotifyCallBack = warnNotifyCallBack;
    }

    /**
     * Duration of the accumulated recording, cast to int; reStartRecord passes it to
     * upDateProgress, which counts in seconds.
     */
    public int getRecordFileLenght() {
        return (int) AudioUtil.getFileDuration(getRecordPath());
    }

    public void setStoppedRecordPath(String stoppedRecordPath) {
        this.stoppedRecordPath = stoppedRecordPath;
    }

    /**
     * Prefers the merged result once one exists, and otherwise gives the in-progress file.
     */
    public String getRecordPath() {
        return TextUtils.isEmpty(stoppedRecordPath) ? curRecordPath : stoppedRecordPath;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * Clearing stoppedRecordPath starts a new recording, so the next stop keeps the new file alone
     * instead of merging it with earlier audio.
     */
    public void startRecord() {
        isPause = false;
        if (prepareRecord()) {
            stoppedRecordPath = null;
            executeStartRecord(curRecordPath);
            notifyObservers(AudioController.AudioStatus.START_RECORD);
            upDateProgress(0);
            upDateSoundFrequency();
        }
    }

    /**
     * Keeps stoppedRecordPath so the new segment is appended on the next stop, and resumes the
     * timer from the stored duration.
     */
    public void reStartRecord() {
        isPause = false;
        if (prepareRecord()) {
            executeStartRecord(curRecordPath);
            notifyObservers(AudioController.AudioStatus.RESTART_RECORD);
            upDateProgress(getRecordFileLenght());
            upDateSoundFrequency();
        }
    }

    /**
     * isPause must be set before stopRecord so that stopRecord skips the STOP_RECORD notification
     * and reports PAUSE_RECORD instead.
     */
    public void pauseRecord() {
        isPause = true;
        stopRecord();
        notifyObservers(AudioController.AudioStatus.PAUSE_RECORD);
    }

    /**
     * The call listener, the wake lock and the pending tick and poll callbacks are torn down
     * first, so they stop even when no recorder is running.
     */
    public void stopRecord() {
        teleManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        releaseWakeLock();
        handler.removeMessages(PROGRESS_NOTITY_MSG);
        handler.removeCallbacks(upDateSoundFrequencyRunnable);
        // Stopping while paused has no recorder to end, but it still finishes the session: isPause
        // is cleared and STOP_RECORD is sent.
        if (recorder == null) {
            if (isPause) {
                isPause = false;
                notifyObservers(AudioController.AudioStatus.STOP_RECORD);
            }
            return;
        }
        try {
            recorder.stop();
            // Folds the segment just stopped into stoppedRecordPath; a failure in stop or merge is
            // reported as an internal warning, and the recorder is still released in finally.
            stoppedRecordPath = mergeRecordingFile();
            ShowLogUtils.showLog("stoppedRecordPath", stoppedRecordPath);
        } catch (final Exception ex) {
            ex.printStackTrace();
            warnNotify(AudioError.AudioWarn.INTERNAL);
        } finally {
            recorder.release();
            recorder = null;
        }
        if (!isPause) {
            notifyObservers(AudioController.AudioStatus.STOP_RECORD);
        }
    }

    public void destroy() {
        stopRecord();
    }

    private void warnNotify(AudioError.AudioWarn warnId) {
        if (warnNotifyCallBack != null) {
            String tips = AudioError.getText(context, warnId);
            warnNotifyCallBack.warnNotify(warnId, tips);
        }
    }

    // ////////////////////////////recording////////////////////////////
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Any call state other than idle (ringing or off-hook) ends the recording and reports that
        // the microphone is in use.
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                stopRecord();
                warnNotify(AudioError.AudioWarn.USINGMIKE);
            }
        }
    };

    private MediaRecorder.OnErrorListener recorderErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            // The recorder is only stopped if it still exists, but the warning is sent in either
            // case.
            if (isRecording()) {
                stopRecord();
            }
            warnNotify(AudioError.AudioWarn.INTERNAL);
        }
    };

    private boolean prepareRecord() {
        // && binds tighter than ||, so space fails if the card is not mounted, or if the doc
        // storage is available with less than MIN_AVAILBLE_SIZE_MB free.
        if (!AudioUtil.isSDcardMounted() || Storage.isMyDocAvailable() && Storage.myDocAvailableSpace() < MIN_AVAILBLE_SIZE_MB) {
            warnNotify(AudioError.AudioWarn.LACKSPACE);
            return false;
        }

        // A millisecond timestamp gives each segment its own file name, so a restart never
        // overwrites the segment it will be merged with.
        String audioFileName = System.currentTimeMillis() + FILE_EXTENSION_AMR;
        curRecordPath = new File(recordDir, audioFileName).getAbsolutePath();

        return true;
    }

    private void executeStartRecord(String recordPath) {
        // Call monitoring is switched on for each segment and switched off again in stopRecord.
        teleManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        recorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then output format, then encoder, all before
        // setOutputFile and prepare. 8000 Hz is the AMR-NB sample rate.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setAudioSamplingRate(8000);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setMaxDuration(RECORD_MAX_DURATION * 1000);
        recorder.setOutputFile(recordPath);
        recorder.setOnErrorListener(recorderErrorListener);
        try {
            recorder.prepare();
            recorder.start();
        } catch (final Exception ex) {
            ex.printStackTrace();
            warnNotify(AudioError.AudioWarn.INTERNAL);
            recorder.release();
            recorder = null;
            return;
        }
        createWakeLock();
    }

    private void createWakeLock() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A dim screen lock with reference counting turned off, so the single release in
        // releaseWakeLock frees it however many times it was acquired.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, RecordAudioContorller.class.getSimpleName());
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * First stop: the segment itself becomes the result. The same path twice means there is
     * nothing new. Otherwise the new segment is appended to the previous result, and the path that
     * AudioUtil returns becomes the new result.
     */
    private String mergeRecordingFile() {
        if (TextUtils.isEmpty(stoppedRecordPath)) {
            stoppedRecordPath = curRecordPath;
            return stoppedRecordPath;
        }

        if (stoppedRecordPath.equals(curRecordPath)) {
            return curRecordPath;
        }

        return AudioUtil.mergeFilesInAmrNB(new File(stoppedRecordPath), new File(curRecordPath));
    }

    /**
     * The argument counts seconds. For example, 125 gives minute 2 and second 5. The next tick is
     * queued with arg1 one higher, only while recording, so the loop stops itself after
     * stopRecord.
     */
    private void upDateProgress(int msec) {
        int minute = msec / 60;
        int second = msec % 60;
        String time = String.format(timerFormat, minute, second);
        timeProgress.setText(time);
        upDateProgressWarn(msec);
        if (!isRecording()) {
            return;
        }
        Message msg = handler.obtainMessage(PROGRESS_NOTITY_MSG, msec + 1, 0);
        handler.sendMessageDelayed(msg, 1000);
    }

    private Runnable upDateSoundFrequencyRunnable = new Runnable() {
        @Override
        public void run() {
            upDateSoundFrequency();
        }
    };

    private void upDateSoundFrequency() {
        if (!isRecording()) {
            return;
        }

        final int numSoundFrequencyIcons = SOUND_FREQUENCY_ICONS.length;
        final int MAX_SOUND_FREQUENCY = 1 << 15;
        // getMaxAmplitude peaks at 32767, so a value of 16384 gives 9*16384/32768 = 4, the fifth
        // icon. The clamp keeps the index within 0..8.
        int amplitude = numSoundFrequencyIcons * recorder.getMaxAmplitude() / MAX_SOUND_FREQUENCY;

        if (amplitude < 0) {
            amplitude = 0;
        } else if (amplitude >= numSoundFrequencyIcons) {
            amplitude = numSoundFrequencyIcons - 1;
        }
        audioStatusView.setImageResource(SOUND_FREQUENCY_ICONS[amplitude]);

        // Checked again before rescheduling, so the 60 ms poll ends once the recorder is gone.
        if (!isRecording()) {
            return;
        }
        handler.postDelayed(upDateSoundFrequencyRunnable, 60);
    }

    /**
     * Second 0 sends the start warning, and exactly second 3601 sends the stop warning. Within the
     * last 600 seconds, every tick sends a minutes-left text.
     */
    private void upDateProgressWarn(int msec) {
        if (msec == 0) {
            warnNotify(AudioError.AudioWarn.STARTRECORD);
            return;
        }

        int reduceSec = RECORD_MAX_DURATION - msec;
        if (reduceSec == 0) {
            warnNotify(AudioError.AudioWarn.STOPRECORD);
            return;
        }

        if (reduceSec <= ERROR_TIPS_IN_MAX_DURATION) {

            // Rounds the remaining seconds up to whole minutes: 551 seconds left (elapsed 3050)
            // gives 9 minutes with 11 seconds over, so min becomes 10.
            int min = reduceSec / 60;
            if (reduceSec % 60 != 0) {
                min++;
            }
            Resources res = context.getResources();
            String content = String.format(
                    res.getQuantityString(R.plurals.near_max_record_duration_warning, min), min);
            if (warnNotifyCallBack != null) {
                warnNotifyCallBack.warnNotify(AudioError.AudioWarn.RECORDING, content);
            }
        }
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that built this
     * controller. It only handles the once-a-second progress tick.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_NOTITY_MSG) {
                upDateProgress(msg.arg1);
            }
        }
    };

    private List<IAudioStatusObserver> observers = new ArrayList<IAudioStatusObserver>();

    @Override
    public void addObserver(IAudioStatusObserver observer) {
        // Duplicates are ignored, so an observer gets each status only once; notifyObservers calls
        // observers in the order they were added.
        if (observers.contains(observer)) {
            return;
        }
        observers.add(observer);
    }

    @Override
    public void deleteObserver(IAudioStatusObserver observer) {
    }

    @Override
    public void deleteObserver() {
        observers.clear();
    }

    @Override
    public void notifyObservers(AudioController.AudioStatus status) {
        for (IAudioStatusObserver ob : observers) {
            ob.audioStatusChanged(status);
        }
    }
}
