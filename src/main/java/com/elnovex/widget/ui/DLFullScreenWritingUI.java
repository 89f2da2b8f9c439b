package com.elnovex.widget.ui;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.recognizer.InkRecognizer;
import com.elnovex.eink.recognizer.InkRecognizerFactory;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.widget.DLInkView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handwriting over the whole {@link DLInkView} that becomes text: the strokes written one after
 * another go to the recognizer, and its best result, 600 ms after the last stroke, is handed to
 * {@link #doRecognizerChar(String)}. Subclasses take the finger ({@link #handleFingerEvent}),
 * the pen ({@link #handlePenEvent}, which writes by default), a long press
 * ({@link #handleLongClickEvent}) and a finished first stroke ({@link #onScrawlFinished}).
 */
public class DLFullScreenWritingUI extends DLScrawlOnlyUI {
	private static final int MSG_RECOGNIZED = 2;
	private static final long RECOGNITION_DELAY = 600L;
	private static final long HOLD_THRESHOLD = 600L;

	private InkRecognizer recognizer;
	/**
	 * Whether this UI made the recognizer (and so releases it).
	 */
	private boolean ownRecognizer;
	private final InkRecognizerFactory recognizerFactory = new InkRecognizerFactory();
	private final RecognizerCallback recognizerCallback = new RecognizerCallback();
	private final Handler resultHandler;
	private int pendingRecognitionId = -1;
	private long lastStrokeTime;
	private ArrayList<Strokes> strokeBuffer = new ArrayList<Strokes>();
	/**
	 * The next stroke starts a new group (the last one was recognized or taken).
	 */
	private boolean needsReset = true;

	private final Clicker clicker = new Clicker();
	private long downTime;
	private boolean longPressed;
	private boolean longPressReported;

	public DLFullScreenWritingUI() {
		this(null);
	}

	public DLFullScreenWritingUI(InkRecognizer recognizer) {
		this.recognizer = recognizer;
		this.resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// a result counts only while it is the latest stroke's
				if (msg.what == MSG_RECOGNIZED && msg.arg1 == pendingRecognitionId) {
					onRecognitionResult((InkRecognizer.InkResult) msg.obj);
				}
			}
		};
	}

	public InkRecognizer getRecognizer() {
		return recognizer;
	}

	@Override
	public void onLoad(DLInkView view) {
		super.onLoad(view);
		strokeBuffer = new ArrayList<Strokes>();
		clicker.setDensity(view.getWindowdensity());
		if (recognizer == null) {
			recognizer = recognizerFactory.createRecognizer(view.getContext());
			ownRecognizer = true;
		}
	}

	@Override
	public void onUnload() {
		needsReset = true;
		resultHandler.removeMessages(MSG_RECOGNIZED);
		drawable.setHandwritingEventListener(null);
		DLInkView view = getInkView();
		if (view != null && drawable.getDrawable() != null) {
			view.getInkCanvas().removeDrawable(2, drawable.getDrawable());
		}
		strokeBuffer.clear();
		if (ownRecognizer && recognizer != null) {
			recognizer.dispose();
			recognizer = null;
			ownRecognizer = false;
		}
		super.onUnload();
	}

	/**
	 * A press held still for 600 ms is a long press: it goes to {@link #handleLongClickEvent}
	 * once, and the rest of the gesture is taken without writing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (traceLongPress(event)) {
			if (!longPressReported) {
				longPressReported = true;
				drawable.stopCurrentStroke();
				return handleLongClickEvent(new PointF(clicker.getX(), clicker.getY()));
			}
			return true;
		}
		if (longPressed) {
			return true;
		}
		if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
			return handlePenEvent(event);
		}
		return handleFingerEvent(event);
	}

	private boolean traceLongPress(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downTime = SystemClock.uptimeMillis();
			longPressed = false;
			longPressReported = false;
			clicker.stratTrace(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (longPressed) {
				return true;
			}
			if (!clicker.isClick()) {
				// the hold has to be still: it starts again where the pen is now
				downTime = SystemClock.uptimeMillis();
				clicker.stratTrace(event.getX(), event.getY());
			} else if (SystemClock.uptimeMillis() - downTime < HOLD_THRESHOLD) {
				clicker.trace(event.getX(), event.getY());
			} else {
				longPressed = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasLong = longPressed;
			longPressed = false;
			return wasLong;
		default:
			break;
		}
		return false;
	}

	protected boolean handleFingerEvent(MotionEvent event) {
		return false;
	}

	/**
	 * The pen writes.
	 */
	protected boolean handlePenEvent(MotionEvent event) {
		return drawable.onTouch(getInkView(), event);
	}

	protected boolean handleLongClickEvent(PointF point) {
		return true;
	}

	/**
	 * The first stroke of a group, before it is recognized: 1 takes it (no recognition).
	 */
	public int onScrawlFinished(Strokes strokes) {
		return 2;
	}

	/**
	 * The recognized text of a group of strokes.
	 */
	protected void doRecognizerChar(String chars) {
	}

	/**
	 * The whole result of a group of strokes, with the strokes, after its text went to
	 * {@link #doRecognizerChar(String)}.
	 */
	protected void onResultDelivered(InkRecognizer.InkResult result, List<Strokes> strokes) {
	}

	@Override
	public void endEdit() {
		drawable.stopCurrentStroke();
	}

	@Override
	protected int handleStrokeStart(MotionEvent event) {
		if (needsReset) {
			drawable.clear();
			strokeBuffer.clear();
			needsReset = false;
		}
		resultHandler.removeMessages(MSG_RECOGNIZED);
		pendingRecognitionId = -1;
		super.handleStrokeStart(event);
		return 0;
	}

	/**
	 * The stroke joins the group and the recognizer; it does not become a node of the document.
	 */
	@Override
	protected int handleStrokeEnd(StrokesRenderer renderer) {
		Strokes strokes = renderer.getData();
		if (strokeBuffer.isEmpty() && onScrawlFinished(strokes) == 1) {
			needsReset = true;
			return 1;
		}
		strokeBuffer.add(strokes);
		if (recognizer == null) {
			return 2;
		}
		lastStrokeTime = SystemClock.elapsedRealtime();
		if (strokeBuffer.size() == 1) {
			recognizer.clear();
		}
		recognizer.setEventListener(recognizerCallback);
		pendingRecognitionId = recognizer.addStroke(strokes.getPoints());
		return 2;
	}

	private void onRecognitionResult(InkRecognizer.InkResult result) {
		DLInkView view = getInkView();
		if (view == null) {
			return;
		}
		pendingRecognitionId = -1;
		needsReset = true;
		if (drawable.getDrawable() != null) {
			view.getInkCanvas().removeDrawable(2, drawable.getDrawable());
		}
		String text = result.getBestResult();
		if (text != null && text.length() != 0) {
			doRecognizerChar(text);
			onResultDelivered(result, strokeBuffer);
		}
		strokeBuffer.clear();
	}

	private class RecognizerCallback implements InkRecognizer.InkEventListener {
		/**
		 * The result waits until 600 ms after the last stroke.
		 */
		public void onComplete(int id, InkRecognizer.InkResult result) {
			Message message = resultHandler.obtainMessage(MSG_RECOGNIZED, id, 0, result);
			long wait = RECOGNITION_DELAY - (SystemClock.elapsedRealtime() - lastStrokeTime);
			if (wait > 0) {
				resultHandler.sendMessageDelayed(message, wait);
			} else {
				resultHandler.sendMessage(message);
			}
		}

		public void onCancel(int id) {
		}
	}
}
