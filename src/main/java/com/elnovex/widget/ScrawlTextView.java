package com.elnovex.widget;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.elnovex.epen.StrokesRecognizer;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.epen.scrawl.Scrawl;
import com.elnovex.epen.scrawl.ScrawlView;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.util.Disposable;

/**
 * Recognized handwriting is passed to an OnResultListener instead of going into a text field.
 */
public class ScrawlTextView extends ScrawlView implements Disposable {

    private static final boolean DEBUG = false;
    private static final String TAG2 = "ScrawlTextView";
    /**
     * Pixel size under which a stroke still counts as a tap; unlike the editor this value is not
     * scaled by density.
     */
    private static final float STROKE_TOLERANCE = 5f;

    /**
     * Shorter than the editor's default, so results are delivered after 500 ms of inactivity.
     */
    private static final long DEFAULT_WAITING_TIME = 500;
	private StrokesRecognizer recognizer;
	private boolean strokeInProgress = false;
	/** SystemClock.elapsedRealtime() of the last finished stroke */
	private long lastStrokeTime;
	/**
	 * -1 until the first submit and after release, so no callback can match then.
	 */
	private int sessionId;
	private long recognizerWaitingTime = DEFAULT_WAITING_TIME;
	
	/**
     * A listener for result from recognizer.
     */
    public interface OnResultListener {
        /**
         * Get the intermediate result.
         * @param result recognition result
         */
        void onIntermediate(Result result);
        /**
         * Get the final result. It is the same instance as passed to
         * {@link #onIntermediate(Result)} for the committed session.
         * @param result recognition result
         */
        void onResult(Result result);
    }
	private OnResultListener resultListener;

	
	public ScrawlTextView(Context context) {
		super(context);
		init(context);
	}

	public ScrawlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrawlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context);
	}

	public void dispose() {
		releaseRecognizer();
	}

    public void setOnResultListener(OnResultListener listener) {
        resultListener = listener;
    }
	
	public void setRecognizerWaitingTime(int waitingTime) {
		this.recognizerWaitingTime = waitingTime;
	}

	private void releaseRecognizer() {
		sessionId = -1;
		if (recognizer != null) {
			recognizer.dispose();
			recognizer = null;
		}
	}

	private void setupHandwriting() {
	    setHandwritingEventListener(new MyHandwritingEventListener());
	}

	private void setupRecognizer() {
		sessionId = -1;
		recognizer = new StrokesRecognizer(getContext());
		recognizer.setEventListener(new RecognizerEventListener());
	}

	private void init(Context context) {
	    setupHandwriting();
		setupRecognizer();
	}
	
    private void notifyIntermediate(Result result) {
        if(resultListener!=null){
            resultListener.onIntermediate(result);
        }
    }
	
	private class RecognizerEventListener implements EventListener {
		private final Runnable commitTask = new Runnable() {
			public void run() {
				commitResult();
			}
		};
		private final Handler handler;
		private Result lastResult;
		/** session id of this result */
		private int sessionId;

		public RecognizerEventListener() {
			EditorInfo info = new EditorInfo();
			handler = new Handler();
		}

        public void onCancel(int sessioId) {
        }

        public void onComplete(int sessionId, Result result) {
	        // Stale sessions are dropped, but unlike the editor a result is not held back while a
	        // stroke is in progress.
	        if(ScrawlTextView.this.sessionId != sessionId){
	            return;
	        }
			lastResult = result;
			this.sessionId = sessionId;
			// Every matching result is reported as intermediate, even when it is also committed at
			// once.
			notifyIntermediate(result);
            long now = SystemClock.elapsedRealtime();
            long delta = now - lastStrokeTime;

			// Invalidate the pending task
			handler.removeCallbacks(commitTask);

			// Commit result if we have waited enough time
			if (delta >= recognizerWaitingTime){
			    commitResult();
			}
			else{
			    handler.postDelayed(commitTask, recognizerWaitingTime - delta);
			}
		}

		/**
		 * Commits recognizing result only when:
		 * 
		 * <li> Recognizing results are available. <li> Have finished inputting
		 * stroke. <li> The session id from recognizer is equals to current
		 * session id.
		 */
		private void commitResult() {
			// A delayed commit is skipped when a new stroke has started or a new session was
			// submitted meanwhile.
			if (lastResult != null && !strokeInProgress
					&& sessionId == ScrawlTextView.this.sessionId) {
				if(resultListener!=null){
				    resultListener.onResult(lastResult);
				}
				lastResult = null;
				// clear() is the ScrawlView's own, so the drawn ink is removed along with the
				// recognizer strokes.
				clear();
				recognizer.clear();
			}
		}
	}

    private class MyHandwritingEventListener extends Scrawl.AbstractHandwritingEventListener {
	    private final RectF strokeBounds = new RectF();
	    private boolean tapping = true;
	    private final PointF lastPoint = new PointF();


        @Override
		public int onPenMove(MotionEvent event) {
		    int action = 0;
			if (tapping) {
				final int hn = event.getHistorySize();
				for (int h = 0; h < hn; h++) {
					strokeBounds.union(event.getHistoricalX(h),
							event.getHistoricalY(h));
				}
				strokeBounds.union(event.getX(), event.getY());
				// Once the bounds reach the tolerance in either direction, the stroke is no longer
				// a tap for the rest of the stroke.
				tapping = strokeBounds.width() < STROKE_TOLERANCE
						&& strokeBounds.height() < STROKE_TOLERANCE;
				if (tapping) {
					// extra event action flags while the stroke is still a tap
					action = 48;
                    lastPoint.set(event.getX(), event.getY());
                }
			}
		    return action | 2;
		}

		@Override
		public int onStrokeEnd(StrokesRenderer renderer) {
		    // Recorded even for empty strokes, which pushes any pending commit time back.
		    lastStrokeTime = SystemClock.elapsedRealtime();
		    // Empty stroke data is not submitted to the recognizer
		    if(renderer.getData().isEmpty()){
                strokeInProgress = false;
                return 1;
            }
            recognizer.addStroke(renderer);
            sessionId = recognizer.submit();
            // Cleared after submit, so a result returned synchronously by submit is held by
            // commitResult until a later callback.
            strokeInProgress = false;
            return 2;
		}

		@Override
		public int onStrokeStart(MotionEvent event) {
			if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
				return 1;
			}
			// We are going to input a stroke
			strokeInProgress = true;
			// Reset bounds and tapping state
			tapping = true;
			final float x = event.getX();
			final float y = event.getY();
			strokeBounds.set(x, y, x, y);
            return 18;
		}
	}
}
