/*
 * Plays one audio file at a time through MediaPlayer and tracks a coarse State for callers.
 * startPlay calls prepare, which creates the player and starts asynchronous preparation. When the
 * player is ready, the prepared listener runs onPrepare to cache the duration and path, then
 * onPlay to start playback. pausePlay, restartPlay and stopPlay move between states: starting
 * registers the call listener and wake lock through the shared AudioDog, while pausing and
 * stopping release them. Progress queries read the live player only in Start or Pause.
 */
package com.lornevan.enote.notepad.service;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.lornevan.enote.notepad.editor.audio.AudioUtil;
import com.elnovex.utils.latest.Log;

public class AudioPlayer implements MediaPlayer.OnCompletionListener {
    final String TAG = "AudioPlayer";
    final boolean DEBUG = false;

    public enum State {
        None,
        Prepare,
        Start,
        Pause,
        Restart,
        Stop,
        Error
    }

    private State mState = State.None;

    private MediaPlayer mMediaPlayer;

    /**
     * Set by startPlay and restartPlay and cleared only through releaseFocus; nothing in this
     * class reads it besides isFocus.
     */
    private boolean mFocus;

    /**
     * Runs once prepareAsync finishes, chaining duration capture and playback start.
     */
    final MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            onPrepare();
            onPlay();
        }
    };

    final MediaPlayer.OnErrorListener mOnErrorListener;
    final MediaPlayer.OnCompletionListener mOnCompletionListener;

    final AudioDog mAudioDog;

    public AudioPlayer(MediaPlayer.OnErrorListener onErrorListener, MediaPlayer.OnCompletionListener onCompletionListener, AudioDog audioDog) {
        mAudioDog = audioDog;
        mOnErrorListener = onErrorListener;
        mOnCompletionListener = onCompletionListener;
    }

    public State getState() {
        return mState;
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

    private String mPath;
    public void startPlay(String path) {

        requestFocus();

        mPath = path;

        // On failure the player is torn down, so afterwards both the player reference and mPath
        // are null.
        if(!prepare(path)) {
            onError();
            stopPlay();
        }
    }

    void onError() {
        mState = State.Error;

        try {
            if(mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    boolean prepare(String path) {
        mState = State.Prepare;

        // Stops any earlier player first; this also clears mPath, so it is set again afterwards.
        if (mMediaPlayer != null)
            stopPlay();

        mPath = path;

        // Registered before the data source is set; startPlay's failure path removes it again
        // through stopPlay.
        mAudioDog.addTMListener();

        mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setOnErrorListener(mOnErrorListener);

        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);

        //set audio file for player
        try {
            mMediaPlayer.setDataSource(path);
        } catch (Throwable e) {
            e.printStackTrace();
            onError();
            return false;
        }

        try {
            // Blocks the calling thread for half a second before asynchronous preparation starts.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);

        try {
            // Returns at once; the prepared listener continues the chain, and until then the state
            // stays Prepare.
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private int mMaxDuration;

    private String mThePath;
    void onPrepare() {

        if (mMediaPlayer == null)
            return;

        try {
            mMaxDuration = mMediaPlayer.getDuration();
            // Remembers which file mMaxDuration belongs to, so getMax(String) can reuse it for
            // that path.
            mThePath = mPath;

        } catch (Throwable e) {
            e.printStackTrace();
            onError();
        }
    }

    void onPlay() {

        if (mMediaPlayer == null) {
            return;
        }

        // mPath holds the file passed to prepare, which sets it again after stopping an earlier
        // player.
        if(!play(mPath)) {
            onError();
            stopPlay();
        }
    }

    public boolean play(String path) {

        if (mMediaPlayer == null) {
            return false;
        }

        mState = State.Start;

        try {
            mMediaPlayer.start();
        } catch (Throwable e) {
            e.printStackTrace();
            onError();
            return false;
        }

        // Taken only after start succeeds, so a failed start holds no wake lock.
        mAudioDog.acquireWakeLock();

        return true;
    }

    public void pausePlay() {
        mState = State.Pause;

        mAudioDog.releaseTMListener();

        if(mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
            } catch (Throwable e) {
                e.printStackTrace();
                onError();
            }
        }

        mAudioDog.releaseWakeLock();
    }

    /**
     * Resumes the paused player from its current position; nothing is reloaded, because play does
     * not use its argument.
     */
    public void restartPlay() {
        requestFocus();

        mAudioDog.addTMListener();

        if (!play(mPath)) {
            stopPlay();
        }
    }

    public void stopPlay() {
        mState = State.Stop;

        mAudioDog.releaseTMListener();

        mAudioDog.releaseWakeLock();

        if(mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }catch (Throwable e) {
                e.printStackTrace();
                onError();
            } finally {
                // The reference is dropped after the player has been released.
                mMediaPlayer = null;
                mPath = null;
            }
        }
    }
    
    public boolean isPlaying() {

        boolean playing = false;
        if(mMediaPlayer != null) {
            try {
                playing = mMediaPlayer.isPlaying();
            } catch (Throwable ignored) {
                ignored.printStackTrace();
                mMediaPlayer.release();
            }
        }

        // Reports a player that is still preparing as playing, so callers treat it as busy before
        // audio starts.
        if (!playing && mState == State.Prepare)
            playing = true;

        return playing;
    }

    public String getPath() {
        return mPath;
    }

    public int getMax() {

        // Integer.MAX_VALUE while preparing, when the duration is not yet known.
        if (mState == State.Prepare)
            return Integer.MAX_VALUE;

        return mMaxDuration;
    }

    public int getMax(String path) {
        if (TextUtils.equals(path, mThePath))
            return mMaxDuration;
        else
            return (int) AudioUtil.getFileDuration(path);
    }

    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    public int getProgress() {

        if (mState != State.Start && mState != State.Pause)
            return 0;

        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    public int getSurplusProgress() {

        // Remaining milliseconds, e.g. a duration of 60000 and a position of 15000 give 45000;
        // outside Start or Pause the result is Integer.MAX_VALUE.
        if (mState != State.Start && mState != State.Pause)
            return Integer.MAX_VALUE;

        return getMax() - getProgress();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("mediaPlayer", "onCompletion");
    }
}
