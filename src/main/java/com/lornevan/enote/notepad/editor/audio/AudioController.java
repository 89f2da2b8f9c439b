/*
 * Wires the record panel's four buttons to the recorder and relays each status the recorder
 * reports to the registered observers, updating the visible buttons when the controller is itself
 * among them. Warnings from the recorder arrive through warnNotify and become toasts. A null root
 * view leaves the recorder null, and every public method then does nothing or returns false. To
 * keep a recording, call saveRecord before deleteRecordFile, since both read the recorder's
 * current path and the second deletes the file.
 */
package com.lornevan.enote.notepad.editor.audio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.logic.data.SafeRecordWriter;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.widget.ENoteToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The recording panel of the editor (record_root_view): starts, pauses, resumes and stops the
 * page's recording through a {@link RecordAudioContorller}, passes the recording status on to
 * its observers, and stores the recording in the page file.
 */
public class AudioController implements IAudioStatusObservable, IAudioStatusObserver, WarnNotifyCallBack {

    /**
     * Statuses passed from the recorder to observers; showStatus maps each one to a set of visible
     * buttons.
     */
    public enum AudioStatus {
        START_RECORD, RESTART_RECORD, PAUSE_RECORD, STOP_RECORD
    }

    private final Activity activity;
    private final View rootView;
    private final RecordAudioContorller recorder;
    private final List<IAudioStatusObserver> observers = new ArrayList<IAudioStatusObserver>();
    private TextView recordedTimeView;
    private String timerFormat;
    /**
     * Tracks registration so repeated register calls add the receiver only once, and unregister
     * runs only after a register, since Android throws when a receiver that is not registered is
     * unregistered.
     */
    private boolean headSetReceiverRegistered;

    /**
     * Unplugging the headset while recording would move the microphone, so the recording is
     * paused.
     */
    private final BroadcastReceiver headSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (recorder != null && recorder.isRecording()) {
                recorder.pauseRecord();
            }
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons only call the recorder; their visibility changes only when a status comes
            // back through audioStatusChanged.
            int id = v.getId();
            if (id == R.id.start_record) {
                recorder.startRecord();
            } else if (id == R.id.pause_record) {
                recorder.pauseRecord();
            } else if (id == R.id.restart_record) {
                recorder.reStartRecord();
            } else if (id == R.id.stop_record) {
                recorder.stopRecord();
            }
        }
    };

    public AudioController(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        // Without a panel there are no buttons or timer view, so the recorder is left null and the
        // other members stay unset.
        if (rootView == null) {
            recorder = null;
            return;
        }
        recorder = new RecordAudioContorller(activity, rootView);
        // The controller gets warnings and statuses from the recorder through these two
        // registrations.
        recorder.setWarnNotifyCallBack(this);
        recorder.addObserver(this);
        recordedTimeView = (TextView) rootView.findViewById(R.id.recorded_time);
        timerFormat = activity.getString(R.string.timer_format);
        int[] buttons = {R.id.start_record, R.id.pause_record, R.id.restart_record, R.id.stop_record};
        for (int id : buttons) {
            View button = rootView.findViewById(id);
            // A button missing from the layout is skipped rather than making construction fail.
            if (button != null) {
                button.setOnClickListener(clickListener);
            }
        }
    }

    public void registerHeadSetReceiver() {
        if (!headSetReceiverRegistered) {
            activity.registerReceiver(headSetReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            headSetReceiverRegistered = true;
        }
    }

    public void unRegisterHeadSetReceiver() {
        if (headSetReceiverRegistered) {
            activity.unregisterReceiver(headSetReceiver);
            headSetReceiverRegistered = false;
        }
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    /**
     * Shows the length (in seconds) of the recording already stored with the page.
     */
    public void setRecordLength(int seconds) {
        if (recordedTimeView != null) {
            // Splits the seconds into minutes and a remainder for the format: 125 gives 2 and 5.
            recordedTimeView.setText(String.format(timerFormat, seconds / 60, seconds % 60));
        }
    }

    public void stop() {
        if (recorder != null) {
            recorder.stopRecord();
        }
    }

    /**
     * Puts the finished recording into the page file and notes its length on the page.
     *
     * @return false when there is no recording or the page could not be written
     */
    public boolean saveRecord(PageInfo pageInfo) {
        // Nothing is saved without a recorder and a page file to hold the recording.
        if (recorder == null || pageInfo == null || pageInfo.getPagePath() == null) {
            return false;
        }
        String path = recorder.getRecordPath();
        // A stop that left no file, or a path to a folder, leaves nothing to save.
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        // Milliseconds are cut to whole seconds, so 61999 ms is stored as 61; the duration is set
        // on the page before the write, so it changes even when the write returns false.
        pageInfo.setAudioDuration((int) (AudioUtil.getFileDuration(path) / 1000));
        return SafeRecordWriter.saveRecord(activity, pageInfo, path);
    }

    /**
     * Deletes the recording files once they are stored in the page.
     */
    public void deleteRecordFile() {
        if (recorder == null) {
            return;
        }
        String path = recorder.getRecordPath();
        if (path != null) {
            new File(path).delete();
        }
        recorder.setStoppedRecordPath(null);
    }

    public void collapseAudioView() {
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    public void expandAudioView() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addObserver(IAudioStatusObserver observer) {
        // Null and repeated observers are ignored, so each observer gets one call per status.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void deleteObserver(IAudioStatusObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void deleteObserver() {
        observers.clear();
    }

    @Override
    public void notifyObservers(AudioStatus status) {
        // Iterates over a copy so an observer may add or remove observers while it is being told.
        for (IAudioStatusObserver observer : new ArrayList<IAudioStatusObserver>(observers)) {
            // When this controller is in the list it shows the status directly, since calling its
            // own audioStatusChanged would re-enter notifyObservers without end.
            if (observer != this) {
                observer.audioStatusChanged(status);
            } else {
                showStatus(status);
            }
        }
    }

    /**
     * Status from the recorder: passed on to every observer (this controller among them, which
     * then shows its buttons for the status).
     */
    @Override
    public void audioStatusChanged(AudioStatus status) {
        notifyObservers(status);
    }

    private void showStatus(AudioStatus status) {
        if (rootView == null) {
            return;
        }
        // STOP shows only start; START or RESTART shows pause and stop; PAUSE shows restart and
        // stop.
        boolean recording = status == AudioStatus.START_RECORD || status == AudioStatus.RESTART_RECORD;
        setVisible(R.id.start_record, status == AudioStatus.STOP_RECORD);
        setVisible(R.id.pause_record, recording);
        setVisible(R.id.restart_record, status == AudioStatus.PAUSE_RECORD);
        setVisible(R.id.stop_record, status != AudioStatus.STOP_RECORD);
        // A stop does not collapse the panel; collapseAudioView has to be called for that.
        if (status != AudioStatus.STOP_RECORD) {
            expandAudioView();
        }
    }

    private void setVisible(int id, boolean visible) {
        View view = rootView.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void warnNotify(AudioError.AudioWarn warnId, String warnTips) {
        // The start warning is never toasted, and empty texts, such as the one AudioError gives
        // for RECORDING, are skipped.
        if (warnId != AudioError.AudioWarn.STARTRECORD && warnTips != null && warnTips.length() > 0) {
            ENoteToast.show(activity, warnTips);
        }
    }
}
