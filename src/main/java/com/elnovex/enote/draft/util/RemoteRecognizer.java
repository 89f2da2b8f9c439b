/*
 * Wraps a remote handwriting recognizer made by a factory. The constructor installs the engine and
 * creates a background recognizer. Strokes go in as float arrays through addStroke, and submit
 * hands back the recognizer's int. Results come back through an adaptor that wraps them in Result
 * and reposts onComplete to the main thread. dispose releases the recognizer and uninstalls the
 * engine; after that mRecognizer is null, so the other methods can no longer be called.
 */
package com.elnovex.enote.draft.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.elnovex.recognizer.latest.BackgroundRecognizer;
import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.helper.FloatArrayStroke;
import com.elnovex.recognizer.latest.helper.RecognizerImplementations;

import java.io.IOException;

public class RemoteRecognizer {
    private Context mContext;
    /**
     * The remote factory is chosen when the field is initialized, before the constructor body
     * runs.
     */
    private RecognizerFactory mFactory = RecognizerImplementations.getRemoteImplementation();
    private BackgroundRecognizer mRecognizer;
    private Handler mHandler;

    public RemoteRecognizer(Context ctx) {
        try {
            mFactory.installEngine(ctx);
            // mContext is set only after installEngine succeeds; on IOException it stays null.
            mContext = ctx;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // If this throws RemoteException, mRecognizer stays null, and setEventListener,
            // addStroke, submit and clear depend on it being set.
            mRecognizer = mFactory.createBackgroundRecognizer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The handler is bound to the main looper, so listener callbacks run on the main thread
        // whichever thread builds this object.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void dispose() {
        // The null checks and resets make a second dispose call do nothing.
        if (mRecognizer != null) {
            mRecognizer.dispose();
            mRecognizer = null;
        }
        if (mFactory != null) {
            mFactory.uninstallEngine(mContext);
            mFactory = null;
            mContext = null;
        }
    }

    public void setEventListener(final EventListener listener) {
        // Each call wraps the listener in a new adaptor, so callbacks are delivered on the main
        // thread through mHandler.
        mRecognizer.setEventListener(new EventListenerAdaptor(listener, mHandler));
    }

    public void addStroke(float[] stroke) {
        mRecognizer.addStroke(new FloatArrayStroke(stroke));
    }

    public int submit() {
        return mRecognizer.submit();
    }

    public void clear() {
        mRecognizer.clear();
    }

    // -------- Listener -----

    public interface EventListener {
        void onComplete(int sessionId, Result result);
    }

    public static final class Result {
        private com.elnovex.recognizer.latest.Result mResult;

        public Result(com.elnovex.recognizer.latest.Result result) {
            mResult = result;
        }

        /**
         * For example, source {{"a","b"},{"c"}} becomes {{"ab","c"}}; a character with no
         * candidates leaves null in its slot.
         */
        public String[][] getCharCandidates() {
            // All candidates of each character are joined into one string in a single row.
            String[][] src = mResult.getCharCandidates();
            String[][] ret = new String[1][src.length];
            for (int i = 0; i < src.length; i++) {
                if (src[i].length > 0) {
                    ret[0][i] = src[i][0];
                    for (int j = 1; j < src[i].length; j++) {
                        ret[0][i] += src[i][j];
                    }
                }
            }
            return ret;
        }

        public Segments getSegments() {
            return new Segments(mResult.splitStrokesByCharacters());
        }

    }

    private static final class EventListenerAdaptor implements
            com.elnovex.recognizer.latest.EventListener {

        private EventListener mActualListener;
        private Handler mHandler;

        public EventListenerAdaptor(EventListener l, Handler h) {
            mActualListener = l;
            mHandler = h;
        }

        /**
         * Cancellation is dropped here and the wrapped listener is not told.
         */
        public void onCancel(int sessionId) {
        }

        public void onComplete(final int sessionId,
                final com.elnovex.recognizer.latest.Result result) {
            // The recognizer's result is wrapped in Result inside run, on the main thread, just
            // before the listener is called.
            mHandler.post(new Runnable() {

                public void run() {
                    mActualListener.onComplete(sessionId, new Result(result));
                }

            });
        }

    }

    public static final class Segments {
        /**
         * The four arrays are parallel: index i describes the i-th character returned by
         * splitStrokesByCharacters.
         */
        public int[] mFirstStrokes;

        public int[] mFirstPoints;

        public int[] mLastStrokes;

        public int[] mLastPoints;

        public Segments(InputRange[] ranges) {
            int length = ranges.length;
            mFirstStrokes = new int[length];
            mFirstPoints = new int[length];
            mLastStrokes = new int[length];
            mLastPoints = new int[length];
            // Only index 0 of each range's start and end stroke and point is read, so each
            // character gets exactly one start and one end.
            for (int i = 0; i < length; ++i) {
                mFirstStrokes[i] = ranges[i].getStartStroke(0);
                mFirstPoints[i] = ranges[i].getStartPoint(0);
                mLastStrokes[i] = ranges[i].getEndStroke(0);
                mLastPoints[i] = ranges[i].getEndPoint(0);
            }
        }
    }

}
