/*
 * Stacks a ScrawlView over an EditText so that pen strokes drawn on top are recognized and typed
 * into the text beneath. Each finished stroke goes from MyHandwritingEventListener to the
 * StrokesRecognizer, whose submit returns the id kept in sessionId. RecognizerEventListener then
 * receives the result, waits until recognizerWaitingTime has passed since lastStrokeTime, commits
 * the best candidate through an InputConnection, and clears both ink and recognizer. Short stylus
 * touches that stay within MIN_GESTURE_SIZE move the text cursor instead of being recognized.
 * strokeInProgress, lastStrokeTime and sessionId are shared by the two listeners and decide when a
 * result is committed.
 */
package com.elnovex.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.elnovex.epen.R;
import com.elnovex.epen.StrokesRecognizer;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.epen.scrawl.Scrawl;
import com.elnovex.epen.scrawl.ScrawlView;
import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.util.Disposable;

/**
 * A view which integrates an EditText and a Scrawl view, so we can input text by handwriting.
 */
public class HandwritingTextEditor extends FrameLayout implements Disposable {

    private static final boolean DEBUG = false;
	private static final float STROKE_WIDTH = 3f;
    private static final String TAG = "HandwritingTextEditor";
	private static final float TEXT_SIZE = 30;
	/**
	 * Tap threshold of 10 dp converted to pixels with the system display density; at density 2.0
	 * it is 20 px, so a stylus stroke whose bounds reach 20 px in width or height stops counting
	 * as a tap.
	 */
	private static final float MIN_GESTURE_SIZE = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().getDisplayMetrics());

	/**
	 * Milliseconds, compared against differences of SystemClock.elapsedRealtime().
	 */
	private static final long DEFAULT_WAITING_TIME = 1000;
	private final EditText editText;
	private ScrawlView inkView;
	private StrokesRecognizer recognizer;
	/**
	 * Set from onStrokeStart until onStrokeEnd; while it is set, results are neither stored nor
	 * committed, so no text is inserted in the middle of writing.
	 */
	private boolean strokeInProgress = false;
	/** SystemClock.elapsedRealtime() of the last finished stroke */
	private long lastStrokeTime;
	/**
	 * Id returned by the latest recognizer submit, or -1 after setup or release; results carrying
	 * any other id are ignored.
	 */
	private int sessionId;
	private long recognizerWaitingTime = DEFAULT_WAITING_TIME;

	/**
	 * The EditText is built with the same attributes and style as this layout, and it must exist
	 * before init, which adds it and opens an input connection on it.
	 */
	public HandwritingTextEditor(Context context) {
		super(context);
		editText = new EditText(context);
		init(context);
	}

	public HandwritingTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		editText = new EditText(context, attrs);
		init(context);
	}

	public HandwritingTextEditor(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		editText = new EditText(context, attrs, defStyle);
		init(context);
	}

	public void dispose() {
		releaseRecognizer();
	}

	/**
	 * INVISIBLE keeps the ink layer in the layout, but FrameLayout stops dispatching touches to
	 * it, so touches reach the EditText below; ink already drawn is not cleared.
	 */
	public void enableHandwriting(boolean enable) {
		if (enable) {
			inkView.setVisibility(FrameLayout.VISIBLE);
		} else {
			inkView.setVisibility(FrameLayout.INVISIBLE);
		}
	}

	public EditText getEditText() {
		return editText;
	}

	public Scrawl getInkCanvas() {
		return inkView;
	}

	/**
	 * The int is widened to long milliseconds; a commit that is already posted keeps its old
	 * delay.
	 */
	public void setRecognizerWaitingTime(int waitingTime) {
		this.recognizerWaitingTime = waitingTime;
	}

	public void showSoftInput(boolean show) {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// If showSoftInput reports failure, the keyboard is forced through a toggle on this
			// view's window.
			if (!imm.showSoftInput(editText, 0)) {
				imm.toggleSoftInputFromWindow(getWindowToken(),
						InputMethodManager.SHOW_FORCED, 0);
			}
		} else {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	private void releaseRecognizer() {
		// Resetting to -1 makes later results fail the session checks in onComplete and
		// commitResult, unless the recognizer reported -1 as an id.
		sessionId = -1;
		if (recognizer != null) {
			recognizer.dispose();
			recognizer = null;
		}
	}

	private void setupEditText() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(editText, lp);
		editText.setTextSize(TEXT_SIZE);
		editText.setId(R.id.edit_text);
	}

	private void setupInkView() {
		inkView = new ScrawlView(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(inkView, lp);
		inkView.setHandwritingEventListener(new MyHandwritingEventListener());
		inkView.setStrokeWidth(STROKE_WIDTH);
		inkView.setId(View.NO_ID);
	}

	private void setupRecognizer() {
		sessionId = -1;
		recognizer = new StrokesRecognizer(getContext());
		// Created after setupEditText because the listener's constructor opens an InputConnection
		// on the EditText and creates a Handler bound to the calling thread's Looper.
		recognizer.setEventListener(new RecognizerEventListener());
	}

	private void init(Context context) {
		// Order matters: the EditText is added first so it lies under the ink view, which is drawn
		// and touched on top, and the recognizer comes last because its listener needs the
		// EditText.
		setupEditText();
		setupInkView();
		setupRecognizer();
	}

	private class RecognizerEventListener implements EventListener {
		private final Runnable commitTask = new Runnable() {
			public void run() {
				commitResult();
			}
		};
		private final Handler handler;
		private final InputConnection inputConnection;
		/**
		 * Best candidate waiting to be committed; null before any result and again after each
		 * commit.
		 */
		private String recognizedText;
		/** session id of this result */
		private int sessionId;

		public RecognizerEventListener() {
			EditorInfo info = new EditorInfo();
			inputConnection = editText.onCreateInputConnection(info);
			handler = new Handler();
		}

		public void onCancel(int sessioId) {
		}

		public void onComplete(int sessionId, Result result) {
			// Results that arrive during a stroke, or for any session but the latest submitted,
			// are dropped without replacing the stored text.
			if (strokeInProgress)
				return;
            if (HandwritingTextEditor.this.sessionId != sessionId) {
                return;
            }
			recognizedText = result.getBestCandidate();
			this.sessionId = sessionId;

            // Example with the default 1000 ms: a stroke ends at 5000, its result arrives at 5300,
            // so delta is 300 and the commit is posted 700 ms later, at 6000; if a new stroke
            // starts first, strokeInProgress and the new session id turn that commit into a no-op.
            long now = SystemClock.elapsedRealtime();
            long delta = now - lastStrokeTime;

			// Invalidate the pending task
			handler.removeCallbacks(commitTask);

			// Commit result if we have waited enough time
			if (delta >= recognizerWaitingTime)
				commitResult();
			else
				handler.postDelayed(commitTask, recognizerWaitingTime - delta);
		}

		/**
		 * Commits recognizing result only when:
		 * 
		 * <li> Recognizing results are available. <li> Have finished inputting
		 * stroke. <li> The session id from recognizer is equals to current
		 * session id.
		 */
		private void commitResult() {
			if (recognizedText != null && !strokeInProgress
					&& sessionId == HandwritingTextEditor.this.sessionId
					) {
				inputConnection.commitText(recognizedText, 0);
				// Cleared so that a later call cannot insert the same text again.
				recognizedText = null;
				// Both ink and recognizer are emptied so the next stroke is recognized on its own
				// rather than together with strokes already committed.
				inkView.clear();
				recognizer.clear();
			}
		}
	}

	private class MyHandwritingEventListener extends
			Scrawl.AbstractHandwritingEventListener {
	    private final RectF strokeBounds = new RectF();
	    private boolean tapping = true;
	    private boolean fingerInput = false;
	    private int savedCursorPosition = 0;
	    private final PointF lastPoint = new PointF();

		@Override
		public int onPenMove(MotionEvent event) {
            int sum = 0;

            int action = event.getAction();
		    // Move edit text cursor on touch event
		    if (action == MotionEvent.ACTION_DOWN
		            && !tapping) {
		        // onStrokeStart leaves tapping true for every tool but a finger, so this branch
		        // handles finger downs: the cursor jumps to the touch point and
		        // savedCursorPosition keeps the old start for onStrokeEnd to restore.
		        int offset = editText.getOffsetForPosition(event.getX(), event.getY());
                savedCursorPosition = editText.getSelectionStart();
		        if (savedCursorPosition != offset) {
		            editText.setSelection(offset);
		        }
		    }

            // The cursor stays hidden while drawing; finger strokes show it again on their up
            // event, other strokes in onStrokeEnd.
            editText.setCursorVisible(false);
		    if (fingerInput
		            && action == MotionEvent.ACTION_UP) {
		        editText.setCursorVisible(true);
		    }

			// event action flags reported back to the scrawl view
			sum |= 18;
			// Bounds grow with every sample, historical ones included, until either side reaches
			// MIN_GESTURE_SIZE; after that tapping stays false for the rest of the stroke, because
			// this branch is no longer entered.
			if (tapping) {
                final int hn = event.getHistorySize();
				for (int h = 0; h < hn; h++) {
					strokeBounds.union(event.getHistoricalX(h),
							event.getHistoricalY(h));
				}
				strokeBounds.union(event.getX(), event.getY());
				tapping = strokeBounds.width() < MIN_GESTURE_SIZE
						&& strokeBounds.height() < MIN_GESTURE_SIZE;
				if (tapping) {
					sum |= 32;
                    lastPoint.set(event.getX(), event.getY());
				}
			} else {
			    lastPoint.set(event.getX(), event.getY());
			}
			return sum;
		}

		@Override
		public int onStrokeEnd(StrokesRenderer renderer) {
			/*
			 * A tap moves the edit text cursor instead of being recognized.
			 * strokeInProgress is cleared before submitting the recognizing
			 * request, in case the result is returned synchronously.
			 */
            if (tapping) {
                int offset = editText.getOffsetForPosition(lastPoint.x, lastPoint.y);
                // A tap on a different character offset only moves the cursor; a tap at the
                // current offset falls through and is submitted like any other stroke.
                if (editText.getSelectionStart() != offset) {
                    editText.setSelection(offset);
                    editText.setCursorVisible(true);
                    // Cleared here too, or onComplete and commitResult would keep rejecting
                    // results.
                    strokeInProgress = false;
                    return 1;
                }
            }

            // The finger's touch down moved the cursor, so it is put back where it was before the
            // stroke.
            if (fingerInput) {
                editText.setSelection(savedCursorPosition);
            }
            editText.setCursorVisible(true);

			strokeInProgress = false;
            // Recorded before submit so that the delay in onComplete counts from the end of this
            // stroke.
            lastStrokeTime = SystemClock.elapsedRealtime();
            recognizer.addStroke(renderer);
            // Any result for an earlier submission now fails the session checks.
            sessionId = recognizer.submit();
			return 2;
		}

		@Override
		public int onStrokeStart(MotionEvent event) {
			// Eraser strokes return without setting strokeInProgress, so they never block commits.
			if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
				return 1;
			}

			// We are going to input a stroke
			strokeInProgress = true;

			// Reset bounds and tapping state
			tapping = true;
			final float x = event.getX();
			final float y = event.getY();
			fingerInput = false;
			// Fingers are never treated as taps, so their strokes always end in recognition.
			if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
			    tapping = false;
			    fingerInput = true;
			}
			// Bounds start as a zero-size rectangle at the first point, so width and height
			// measure how far the stroke spreads from it.
			strokeBounds.set(x, y, x, y);
			return 18;
		}
	}
}
