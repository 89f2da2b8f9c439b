/*
 * Shrinks a page view and its ink overlay with a pinch, hiding the action bar while they are
 * smaller. onScale multiplies the detector's factors into mScaleFactor: between the configured
 * minimum and 1 the views follow the fingers, and at or below the minimum they snap to it and
 * ScaleDoneListener is told. onScaleEnd restores full size unless the minimum was reached. An
 * audio observer blocks scaling while recording.
 */
package com.lornevan.enote.notepad.ui.gesture;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.editor.audio.AudioController;
import com.lornevan.enote.notepad.editor.audio.IAudioStatusObserver;
import com.lornevan.enote.notepad.umeng.UmengAgent;
import com.lornevan.enote.notepad.utils.ResouresUtils;
import com.lornevan.enote.notepad.widget.ENoteToast;

public class ScaleOutController implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener,
        IAudioStatusObserver {

    public static final float DEFAULT_SCALE = 0.72f;
    /**
     * Minimum scale and snap point, read from R.string.gallery_scale with DEFAULT_SCALE as
     * fallback.
     */
    private float scale = DEFAULT_SCALE;
    /**
     * Product of all detector factors since the gesture started; onScaleEnd and abortScale reset
     * it to 1.
     */
    private float mScaleFactor = 1.0f;
    private View pageView;
    private View inkView;
    private ScaleGestureDetector mGestureDetector;
    private View actionBar;
    private final Context context;
    private boolean isRecording;
    private ScaleDoneListener scaleDoneListener;

    public interface ScaleDoneListener {
        void onScaleDone();
    }

    public ScaleOutController(Context context, View view) {
        this.context = context;
        pageView = view.findViewById(R.id.page_view);
        // The ink view is looked up in the parent of the given view rather than in the view
        // itself.
        inkView = ((View) view.getParent()).findViewById(R.id.svg_editor);
        mGestureDetector = new ScaleGestureDetector(context, this);
        actionBar = view.findViewById(R.id.action_bar);
        scale = ResouresUtils.getFloat(context.getResources(), R.string.gallery_scale,
                DEFAULT_SCALE);
    }

    /**
     * Serves as onTouch's return value; while recording it shows a toast and reports false so the
     * touch is not consumed.
     */
    public boolean isInProgress() {
        boolean result = mGestureDetector.isInProgress();
        if (result && isRecording) {
            ENoteToast.show(context, R.string.recording_ban);
            result = false;
        }
        return result;
    }

    public void abortScale() {
        if (actionBar.getVisibility() != View.VISIBLE) {
            actionBar.setVisibility(View.VISIBLE);
        }
        if (pageView.getScaleX() != 1f) {
            scaleViews(1f, 1f);
        }
        this.mScaleFactor = 1f;
    }

    public void setScaleDoneListener(ScaleDoneListener scaleDoneListener) {
        this.scaleDoneListener = scaleDoneListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // More than two fingers cancels scaling: a lifting finger restores full size, and the
        // event is never consumed.
        if (event.getPointerCount() > 2) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_POINTER_UP) {
                abortScale();
            }
            return false;
        }
        try {
            mGestureDetector.onTouchEvent(event);
            return isInProgress();
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (isRecording) {
            return false;
        }
        // Tells whether the views were already shrunk before this step; e.g. 0.95 times 1.06 gives
        // 1.007, above 0.999, so abortScale restores full size.
        boolean scaleIn = mScaleFactor <= 0.9999f;
        mScaleFactor *= detector.getScaleFactor();
        Log.w("Note", "mScaleFactor >> " + mScaleFactor + " ,scale >> " + scale);
        if (mScaleFactor > 0.999f) {
            if (scaleIn) {
                abortScale();
            }
            return true;
        }

        if (actionBar.getVisibility() != View.INVISIBLE) {
            if (actionBar.getAnimation() != null) {
                actionBar.clearAnimation();
            }
            actionBar.setVisibility(View.INVISIBLE);
        }
        // With a minimum of 0.72, a factor of 0.85 scales the views to 0.85, while 0.70 snaps them
        // to 0.72 and calls the listener; every further step below the minimum calls it again.
        if (mScaleFactor > scale && mScaleFactor < 1f) {
            scaleViews(mScaleFactor, mScaleFactor);

        } else {
            scaleViews(scale, scale);
            if (scaleDoneListener != null) {
                scaleDoneListener.onScaleDone();
            }
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        UmengAgent.onEvent(context, "notepad_narrow_page");
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (isRecording) {
            return;
        }
        // Only a partial shrink is undone on release; a gesture that reached the minimum leaves
        // the views at that scale.
        if (mScaleFactor > scale && mScaleFactor < 1f) {
            scaleViews(1f, 1f);
            pageView.invalidate();
            if (actionBar.getVisibility() != View.VISIBLE) {
                actionBar.setVisibility(View.VISIBLE);
            }

        }

        mScaleFactor = 1f;
    }

    @Override
    public void audioStatusChanged(AudioController.AudioStatus status) {
        // Starting, pausing and restarting a recording count as recording, and every other status
        // clears the flag.
        if (status == AudioController.AudioStatus.START_RECORD
                || status == AudioController.AudioStatus.PAUSE_RECORD
                || status == AudioController.AudioStatus.RESTART_RECORD) {
            isRecording = true;
        } else {
            isRecording = false;
        }
    }

    /**
     * Both views always get the same scale so the ink stays aligned with the page.
     */
    private void scaleViews(float scaleX,float scaleY){
        pageView.setScaleX(scaleX);
        pageView.setScaleY(scaleY);
        inkView.setScaleX(scaleX);
        inkView.setScaleY(scaleY);
        pageView.invalidate();
        inkView.invalidate();
    }
}
