/*
 * Records microphone audio as AMR-NB into one storage file and supports pause and resume. Each
 * resumed segment is recorded to a temporary sibling file and then appended to the storage file.
 * start records straight into the storage path. pause and stop end the current segment through
 * stopRecorder, which adds its seconds to mPreDuration and, when a temporary segment exists, calls
 * onMerge; reStart opens a new temporary segment. The shared AudioDog's call listener and wake
 * lock are engaged when a segment starts and released when it stops.
 */
package com.lornevan.enote.notepad.service;

import android.media.MediaRecorder;
import android.text.TextUtils;

import com.elnovex.utils.latest.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder  {

    public static final int ERROR_TIPS_IN_MAX_DURATION = 600;  //60*10 10 分钟
    /**
     * 14,401 seconds; startRecorder multiplies it by 1000 for setMaxDuration, giving 14,401,000
     * ms.
     */
    public static final int RECORD_MAX_DURATION = (60 * 60 * 4) + 1;  //60*60*4 4 个小时
    public static final int PROGRESS_NOTITY_MSG = 1001;
    public static final String FILE_EXTENSION_AMR = ".amr";
    /**
     * The value is 10,485,760, a byte count despite the MB suffix.
     */
    public static final long MIN_AVAILBLE_SIZE_MB = 1024 * 1024l * 10;  // 录音空间不足(10MB)

    public enum State {
        None,
        Start,
        Pause,
        Restart,
        Stop,
        Error
    }

    private State mState = State.None;

    private MediaRecorder mRecorder;
    private String mRecordingPath;
    private String mStoragePath;
    /**
     * Seconds recorded in segments that have already stopped; getAudioDuration adds the running
     * segment on top.
     */
    private long mPreDuration;
    /**
     * Wall-clock start of the current segment, set only after MediaRecorder.start succeeds.
     */
    private long mStartMillis;

    private boolean mFocus;

    final MediaRecorder.OnErrorListener mOnErrorListener;
    final MediaRecorder.OnInfoListener mOnInfoListener;
    final AudioDog mAudioDog;

    static final String TAG = "AudioRecorder";

    public AudioRecorder(MediaRecorder.OnErrorListener onErrorListener, MediaRecorder.OnInfoListener onInfoListener, AudioDog audioDog) {
        mOnErrorListener = onErrorListener;
        mOnInfoListener = onInfoListener;
        mAudioDog = audioDog;
    }

    public void requestFocus() {
        mFocus = true;
    }

    public void releaseFocus() {
        mFocus = false;
    }

    public boolean isFocus() {
        return mFocus;
    }

    public void start(String path) {
        requestFocus();
        mState = State.Start;
        mStoragePath = path;
        // Resets the running total, so a new recording starts counting from zero.
        mPreDuration = 0;
        startRecorder(path);
    }

    public void pause() {
        mState = State.Pause;
        stopRecorder();
    }

    public void reStart() {
        requestFocus();
        mState = State.Restart;
        // Every resume gets the same temporary name, e.g. /a/demo.amr becomes /a/demo._amr; the
        // previous segment is normally merged and deleted on pause, so the name is free again.
        mRecordingPath = genTemPath(mStoragePath);
        startRecorder(mRecordingPath);
    }

    public void stop() {
        // The state changes only after stopRecorder, so a stop during a resumed segment still sees
        // Restart and merges that segment.
        stopRecorder();
        mState = State.Stop;
    }

    public boolean isRecording() {
        // True only while a MediaRecorder instance exists; after pause or stop it is false.
        return mRecorder != null;
    }

    public State getState() {
        return mState;
    }

    public String getPath() {
        return mStoragePath;
    }

    public long getAudioDuration() {
        long du = 0;

        if (TextUtils.isEmpty(mStoragePath))
            return du;

        // A set mRecordingPath means a resumed segment is in progress, so its elapsed time counts;
        // e.g. mPreDuration 30 and 12.5 s since mStartMillis give 42 with integer division.
        if (!TextUtils.isEmpty(mRecordingPath)) {
            du = mPreDuration + ((System.currentTimeMillis() - mStartMillis) / 1000);
        } else if (isRecording()) {
            du = mPreDuration + ((System.currentTimeMillis() - mStartMillis) / 1000);
        } else {
            du = mPreDuration;
        }

        return du;
    }

    private String genTemPath(String path) {
        // Without a dot the suffix is just an underscore, e.g. /a/demo becomes /a/demo_.
        int extensionOffset = path.lastIndexOf(".");
        String extension = "_";
        if (extensionOffset != -1) {
            extension = path.substring(extensionOffset).replace(".", "._");
            path = path.substring(0, extensionOffset);

        }
        String storagePath = path;

        return storagePath + extension;
    }

    /**
     * Reused by every merge as the 2 KB copy buffer.
     */
    byte[] buffer = new byte[2048];

    /**
     * 
     * 合并最终录音文件
     */
    private void onMerge() {

        Log.w(TAG, String.format("onMerge: mStoragePath(%s), mRecordingPath(%s)", mStoragePath, mRecordingPath));

        File file = new File(mStoragePath);
        File recording = new File(mRecordingPath);

        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        boolean merged = false;

        try {
            // Opened in append mode, so the temporary segment lands after the audio already in the
            // storage file.
            outputStream = new FileOutputStream(file, true);
            inputStream = new FileInputStream(recording);
            // skip the AMR header of the appended part
            inputStream.skip(6);

            int len = 0;

            while((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            merged = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            // The temporary file is kept when the copy fails, so that its audio stays on disk.
            if (merged && recording.exists())
                recording.delete();

            // Cleared even on failure, so a later stop will not try to merge the same segment
            // again.
            mRecordingPath = null;
        }
    }

    private void startRecorder(String path) {

        File file = new File(path);
        // An existing file is reused as it is; only a missing file and its parent directories are
        // created, and failure to create it ends in State Error before any recorder exists.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            boolean created = false;
            try {
                created = file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!created) {
                mState = State.Error;
                return;
            }
        }

        mAudioDog.addTMListener();

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setAudioSamplingRate(8000);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(8000);
        mRecorder.setMaxDuration(RECORD_MAX_DURATION * 1000);  // 60*60*4秒,4个小时 PS. setMaxDuration时间单位是毫秒

        mRecorder.setOutputFile(path);
        mRecorder.setOnErrorListener(mOnErrorListener);
        mRecorder.setOnInfoListener(mOnInfoListener);
        mRecorder.setOutputFile(path);
        try {
            mRecorder.prepare();
        } catch (Throwable e) {

            mState = State.Error;

            // A failed prepare or start resets, releases and nulls the recorder, so isRecording
            // stays false and stopRecorder skips the stop call.
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            return;
        }

        try {
            mRecorder.start();
            mStartMillis = System.currentTimeMillis();
        } catch (Throwable e) {
            e.printStackTrace();
            mState = State.Error;

            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            return;
        }

        mAudioDog.acquireWakeLock();
    }

    private void stopRecorder() {

        mAudioDog.releaseTMListener();

        mAudioDog.releaseWakeLock();

        if (mRecorder != null) {
            try {
                mRecorder.stop();
                // Elapsed time is added whenever a running segment stops, on Pause and on Stop,
                // so the total covers every segment.
                mPreDuration += (System.currentTimeMillis() - mStartMillis) / 1000;
            } catch (Throwable e) {
                e.printStackTrace();
                // A failed stop sets Error, which also blocks the merge below and leaves the
                // temporary segment on disk.
                mState = State.Error;
            } finally {
                mRecorder.release();
                mRecorder = null;
            }
        }

        // merged once the recorder has stopped, so the temporary file is complete when it is copied
        if ((mState == State.Restart || mState == State.Pause) && !TextUtils.isEmpty(mRecordingPath) && !mStoragePath.equalsIgnoreCase(mRecordingPath)) {
            onMerge();
        }
    }
}
