/*
 * A RelativeLayout that lays a handwriting surface over an InkBrowser-backed text view and routes
 * pen input either to recognition or to taps and long presses on the text. Recognition results
 * arrive through RecognizeCallback and go to setCandidateData, which either places a PopupWindow
 * just above the text cursor or feeds a CandidateBar hosted in an external container. A picked
 * candidate is committed through the InputConnection. setEditableText must run with a view before
 * any commit or key event, because inputConnection is only assigned there. A delayed
 * CheckCandidate runnable hides the popup five seconds after the last completed recognition or
 * selection unless it is removed and posted again.
 */
package com.elnovex.freeinputeditor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.epen.scrawl.Scrawl;
import com.elnovex.freeinputeditor.utils.PinyinComponent;
import com.elnovex.freeinputeditor.view.CandidateBar;
import com.elnovex.freeinputeditor.view.ControlBarView;
import com.elnovex.penpanel.PenManager;
import com.elnovex.widget.InkBrowser;

import java.util.List;

public class FreeInputEditTextBlock extends RelativeLayout implements
		FreeInputView.RecognizeCallback, FreeInputView.SelectedModePenCallback,
		CandidateBar.CandidateListener {

	private static final int MODE_DEFAULT = 1;
	/**
	 * A nearly still pen stroke that has lasted at least this long since pen-down, or since the
	 * pen last left the slop box, marks a long press.
	 */
	private static final long LONG_PRESS_MS = 600;
	/**
	 * Set by handwritingListener.onPenMove and consumed by onTextBlockTap, where it makes the tap
	 * show the long-press action instead of calling the click listener.
	 */
	private boolean longPressPending = false;

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x001:

				break;
			default:
				break;
			}
		}
	};

	private final FreeEditTextBlockView editView;
	private final FreeInputView handwritingView;
	private final ControlBarView controlBar;
	/**
	 * Null until setEditableText finds a show view; every commit and key event in this class goes
	 * through it.
	 */
	private InputConnection inputConnection;

	/**
	 * Created once and reused, so removeCallbacks can cancel exactly the instance that was posted.
	 */
	private CheckCandidate checkCandidate;
	private final int candidateTimeout = 5 * 1000;
	private CandidateBar candidateBar;

	private PopupWindow candidatePopup;

	private ViewGroup candidateContainer;
	/**
	 * True means popup mode; false while the bar lives in an external container, in which case
	 * setCandidateData never shows the popup and hideCandidateWindow does nothing.
	 */
	private boolean candidateAutoShow = true;

	private ViewGroup controlBarContainer;

	private TextBlockClickEventListener clickEventListener;
	private PinyinComponent pinyinComponent;

	/**
	 * If showSoftInput reports failure, a forced toggle on the show view's window is used as a
	 * fallback.
	 */
	public void showSoftInput(boolean isShow) {
		InputMethodManager imm = (InputMethodManager) editView.getShowView()
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			if (!imm.showSoftInput(editView.getShowView(), 0)) {
				imm.toggleSoftInputFromWindow(editView.getShowView()
						.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			}
		} else {
			imm.hideSoftInputFromWindow(editView.getShowView()
					.getWindowToken(), 0);
		}
	}

	public void setFingerDrawEnabled(boolean enabled) {
		handwritingView.setFingerDrawEnabled(enabled);
	}

	public void enableHandwriting(boolean enabled) {
		if (enabled) {
			handwritingView.setVisibility(VISIBLE);
		} else {
			handwritingView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * The bar is first detached from any previous container; a null container returns to popup
	 * mode without re-adding the bar anywhere.
	 */
	public void setCandidateViewContainer(ViewGroup container) {
		if (candidateContainer != null) {
			candidateContainer.removeView(candidateBar);
		}
		if (container != null) {
			candidateContainer = container;
			candidateAutoShow = false;
			candidateContainer.addView(candidateBar);
		} else {
			candidateAutoShow = true;
		}
	}

	/**
	 * A null container only detaches the control bar; it is not added back to this layout.
	 */
	public void setControlBarViewContainer(ViewGroup container,
			ViewGroup.LayoutParams layout) {
		if (controlBarContainer != null) {
			controlBarContainer.removeView(controlBar);
		}
		if (container != null) {
			controlBarContainer = container;
			controlBarContainer.addView(controlBar, layout);
		}
	}

	/**
	 * Although named for x, this offset is added to the popup's y coordinate in
	 * showCandidateWindow and updateCandidateWindow.
	 */
	private int candidateXOffset = 0;

	public void setCandidateWindowHOffset(int offset) {
		candidateXOffset = offset;
	}

	/**
	 * Each constructor builds the three child views with the same arguments; setupChildViews adds
	 * only the handwriting view to this layout.
	 */
	public FreeInputEditTextBlock(Context context) {
		super(context);

		editView = new FreeEditTextBlockView(context);
		handwritingView = new FreeInputView(context);
		controlBar = new ControlBarView(context);
		setupChildViews(context);
	}

	public FreeInputEditTextBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		editView = new FreeEditTextBlockView(context, attrs);
		handwritingView = new FreeInputView(context, attrs);
		controlBar = new ControlBarView(context, attrs);
		setupChildViews(context);
	}

	public FreeInputEditTextBlock(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		editView = new FreeEditTextBlockView(context, attrs, defStyle);
		handwritingView = new FreeInputView(context, attrs, defStyle);
		controlBar = new ControlBarView(context, attrs, defStyle);
		setupChildViews(context);
	}

	/**
	 * Returns true when the event is consumed. A finger long press outside selection moves the
	 * cursor and may enter selection mode. A short click during selection, on ACTION_UP, cancels
	 * the selection and moves the cursor. A short click outside selection moves the cursor but
	 * returns false so the event keeps travelling. Any other event during selection is forwarded
	 * to the edit view.
	 */
	public boolean doTextModeFinglePress(MotionEvent event) {
		if (isFingleLongClick(event) && !editView.getSelectionMode()) {
			setTextBlockCursor(event);
			onFingleLongPress();
			if (editView.isSelectWord() && !editView.getSelectionMode())
				editView.toSelectionMode();
			return true;
		} else if (editView.isShortClick() && editView.getSelectionMode()
				&& event.getAction() == MotionEvent.ACTION_UP) {
			editView.setSelection(true);
			editView.cancelSelected();
			editView.setSelection(false);
			editView.dismissPopup();
			setTextBlockCursor(event);
			return true;
		} else if (editView.isShortClick() && !editView.getSelectionMode()) {
			editView.hidePasteButton();
			setTextBlockCursor(event);
			return false;
		} else if (editView.getSelectionMode()) {
			editView.hidePasteButton();
			editView.onTextBlockTouchEvent(event);
			return true;
		}
		return false;
	}

	public void onFingleLongPress() {
		editView.onFingleLongPress();
	}

	/**
	 * Only a finger as pointer 0 can produce a long click; stylus and mouse always return false.
	 */
	public boolean isFingleLongClick(MotionEvent event) {
		int toolType = event.getToolType(0);
		if (toolType == MotionEvent.TOOL_TYPE_FINGER)
			return editView.isLongClick(event);
		return false;
	}

	public void dismissPopup() {
		// setSelection(true) and setSelection(false) bracket cancelSelected, the same sequence
		// used wherever a selection is dropped in this class.
		editView.setSelection(true);
		editView.cancelSelected();
		editView.setSelection(false);
		editView.dismissPopup();
	}

	public void setTextBlockCursor(MotionEvent event) {
		editView.setTextBlockCursor(event.getX(), event.getY());
	}

	/**
	 * The popup is shown only in popup mode, with isAuto set and a non-empty list; otherwise it is
	 * hidden. A null or empty list leaves the bar's previous candidates in place.
	 */
	public void setCandidateData(List<String> candiates, boolean isAuto,
			boolean send, int position, boolean predictsend,
			boolean hideSimilaritem) {
		if (candidateAutoShow && isAuto && candiates != null
				&& candiates.size() > 0) {
			FreeEditTextBlockView.CursorInfo cursorPosition = getCursorPosition();
			if (cursorPosition != null) {
				Point point = cursorToPoint(cursorPosition);

				if (point != null) {
					showCandidateWindow(point.x, point.y);
				}
			}
		} else {
			hideCandidateWindow();
		}
		if (candiates != null && candiates.size() > 0) {
			candidateBar.setCandidateData(candiates, send, position,
					predictsend, hideSimilaritem);
		}
	}

	public void setCandidateData(List<String> candiates, boolean isAuto,
			boolean send, int position, boolean predictsend) {
		if (candidateAutoShow && isAuto && candiates != null
				&& candiates.size() > 0) {
			FreeEditTextBlockView.CursorInfo cursorPosition = getCursorPosition();
			if (cursorPosition != null) {
				Point point = cursorToPoint(cursorPosition);

				if (point != null) {
					showCandidateWindow(point.x, point.y);
				}
			}
		} else {
			hideCandidateWindow();
		}
		if (candiates != null && candiates.size() > 0) {
			candidateBar
					.setCandidateData(candiates, send, position, predictsend);
		}
	}

	public void setCandidateData(List<String> candiates, boolean isAuto,
			boolean send, int position) {
		// predictsend defaults to true.
		setCandidateData(candiates, isAuto, send, position, true);
	}

	public void setCandidateData(List<String> candiates, boolean isAuto,
			boolean send) {
		// position is 0 when send is set and -1 otherwise.
		setCandidateData(candiates, isAuto, send, send ? 0 : -1);
	}

	/**
	 * The popup is built on first use; after that it is moved if already showing, or shown
	 * relative to this view's window.
	 */
	public void showCandidateWindow(int x, int y) {
		if (candidatePopup == null) {
			createCandidateWindow();
		}
		Point point = calcCandidatePosition(x, y);
		if (point != null) {
			if (candidatePopup.isShowing())
				candidatePopup.update(point.x, point.y + candidateXOffset, -1,
						-1);
			else
				candidatePopup.showAtLocation(this, Gravity.LEFT | Gravity.TOP,
						point.x, point.y + candidateXOffset);
		}
	}

	/**
	 * Only moves a popup that is already on screen and never creates one.
	 */
	public void updateCandidateWindow(int x, int y) {
		if (candidatePopup != null && candidatePopup.isShowing()) {
			Point point = calcCandidatePosition(x, y);
			candidatePopup.update(point.x, point.y + candidateXOffset, -1, -1);
		}
	}

	/**
	 * On dismissal the bar's candidates and its predict-send flag are cleared as well.
	 */
	public void hideCandidateWindow() {
		if (candidatePopup != null && candidateAutoShow) {
			if (candidatePopup.isShowing()) {
				candidateBar.cleanCandidate();
				candidatePopup.dismiss();
				candidateBar.mPredictSendItem = false;
			}
		}
	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (!hasWindowFocus) {
			hideCandidateWindow();
		}
	}

	/**
	 * Posted by checkForCandidate as the five-second auto-hide for the popup.
	 */
	class CheckCandidate implements Runnable {
		@Override
		public void run() {
			hideCandidateWindow();
		}
	}

	/**
	 * When mRecognizedSendItem is clear, shows the result with send set (position 0) and restarts
	 * the hide timer. The flag is cleared afterwards in every case, so a set flag suppresses
	 * exactly one completed result.
	 */
	@Override
	public void onCompleteRecognize(List<String> candidate, List<Strokes>[][] segsSubStrokes) {
		if (!candidateBar.mRecognizedSendItem) {
			setCandidateData(candidate, true, true);
			removeCheckCandidateCallback(FreeInputEditTextBlock.this);
			checkForCandidate(FreeInputEditTextBlock.this);
		}
		candidateBar.mRecognizedSendItem = false;
		editView.isScrawlPen = false;
	}

	/**
	 * Intermediate results use send false (position -1) and do not touch the hide timer.
	 */
	@Override
	public void onTemporaryRecognize(List<String> candidate, List<Strokes>[][] segsSubStrokes) {
		if (!candidateBar.mRecognizedSendItem) {
			setCandidateData(candidate, true, false);
		}
	}

	/**
	 * "\n" becomes an Enter down/up pair and "\b" a Delete pair, both sharing the first timestamp
	 * as down time. Any other gesture only hides the popup. inputConnection must already exist.
	 */
	@Override
	public void onGesture(String gesture) {
		hideCandidateWindow();
		if (gesture != null && gesture.equals("\n")) {
			long evtTime = SystemClock.uptimeMillis();
			KeyEvent evtDownEnter = new KeyEvent(evtTime, evtTime,
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, 0, 0, 0,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
			inputConnection.sendKeyEvent(evtDownEnter);
			evtDownEnter.recycle();
			KeyEvent evtUpEnter = new KeyEvent(SystemClock.uptimeMillis(),
					evtTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0, 0,
					0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
			inputConnection.sendKeyEvent(evtUpEnter);
			evtUpEnter.recycle();
		} else if (gesture != null && gesture.equals("\b")) {
			long evtTime = SystemClock.uptimeMillis();
			KeyEvent evtDownDel = new KeyEvent(evtTime, evtTime,
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
					KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
			inputConnection.sendKeyEvent(evtDownDel);
			evtDownDel.recycle();
			KeyEvent evtUpDel = new KeyEvent(SystemClock.uptimeMillis(),
					evtTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0, 0, 0,
					0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
			inputConnection.sendKeyEvent(evtUpDel);
			evtUpDel.recycle();
		}
	}

	/**
	 * Returns true to consume the pen event. During selection, a touch outside the handles cancels
	 * it. A touch on a handle also cancels it unless the show view is in selected mode or the
	 * button state equals SELECTION_STATUS. Outside selection, the event is consumed in selected
	 * mode or with the secondary button. Otherwise isScrawlPen is raised on ACTION_DOWN and
	 * lowered on ACTION_UP.
	 */
	@Override
	public boolean onSelectedModeCallback(MotionEvent event) {
		editView.hidePasteButton();
		if (editView.getSelectionMode()) {
			if (!editView.isInSelectStartOrEndArea(event)) {
				editView.setSelection(true);
				editView.cancelSelected();
				editView.setSelection(false);
				editView.dismissPopup();
				setTextBlockCursor(event);
			} else if (!editView.getShowView().isSelectedMode()
					&& event.getButtonState() != PenManager.SELECTION_STATUS) {
				editView.setSelection(true);
				editView.cancelSelected();
				editView.setSelection(false);
				editView.dismissPopup();
				setTextBlockCursor(event);
			}

			return true;
		}
		if (editView.getShowView().isSelectedMode()
				|| (event.getButtonState() & MotionEvent.BUTTON_SECONDARY) == MotionEvent.BUTTON_SECONDARY)
			return true;
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			editView.isScrawlPen = true;
		if (event.getAction() == MotionEvent.ACTION_UP
				&& editView.isScrawlPen) {
			editView.isScrawlPen = false;
		}
		return false;
	}

	@Override
	public boolean isScrawlMode() {
		if (editView != null)
			return editView.isScrawlPen;
		else
			return false;
	}

	/**
	 * Pinyin context setup is paired with teardown in onDetachedFromWindow.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (pinyinComponent != null) {
			pinyinComponent.initializeContext(getContext());
		}
	}

	/**
	 * Dismisses the popup and releases the recognizer when the view leaves the window.
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (candidatePopup != null) {
			candidatePopup.dismiss();
		}
		handwritingView.disposeRecognizer();
		if (pinyinComponent != null) {
			pinyinComponent.uninitializeContext();
		}
	}

	/**
	 * A null argument keeps the current show view but still rebuilds the input connection if one
	 * is set.
	 */
	public void setEditableText(InkBrowser showView) {
		if (showView != null) {
			editView.setFreeEditView(showView);
		}
		if (editView.getShowView() != null) {
			setupInputConnection(getContext());
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		return editView.onTouch(v, event);
	}

	/**
	 * A blank EditorInfo is used; the connection comes straight from the show view, so commits and
	 * key events go to it and not through an IME.
	 */
	private void setupInputConnection(Context context) {
		editView.setTextOnFocusChangeListener(textFocusListener);

		EditorInfo editorInfo = new EditorInfo();
		inputConnection = editView.getShowView()
				.onCreateInputConnection(editorInfo);

	}

	/**
	 * Wires this object as the recognize and selected-mode callback, sizes strokes from resources,
	 * and shares the PinyinComponent singleton with the candidate bar.
	 */
	void setupChildViews(Context context) {
		handwritingView.setId(-1);
		controlBar.setId(-1);

		LayoutParams lp0 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		LayoutParams lp1 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		addView(handwritingView, lp1);

		handwritingView.setRecognizeCallback(this);
		handwritingView.setSelectedModePenCallback(this);
		handwritingView.setHandwritingEventListener(handwritingListener);
		int width = context.getResources().getDimensionPixelSize(
				R.dimen.notepad_stroke_width);
		handwritingView.setStrokeWidth(width);

		candidateBar = new CandidateBar(context);
		candidateBar.setCandidateListener(this);
		candidateBar.setCancelButtonVisible(true);
		controlBar.setInputResultListener(inputResultListener);
		// The control bar swallows every touch so none reach the handwriting surface beneath it.
		controlBar.setOnTouchListener(touchBlocker);

		pinyinComponent = PinyinComponent.getInstance();

		candidateBar.setPinyinService(pinyinComponent);
		candidateBar.setFreeInputEditor(this);
	}

	/**
	 * Lifts the anchor by two thirds of the line height: posY 300 and height 30 give y 280.
	 */
	private Point cursorToPoint(FreeEditTextBlockView.CursorInfo ci) {
		if (ci != null)
			return new Point(ci.posX, ci.posY - ci.height * 2 / 3);
		return null;
	}

	/**
	 * Width and height are fixed when the popup is created, so the width reflects this view's
	 * width at that moment.
	 */
	private void createCandidateWindow() {
		candidatePopup = new PopupWindow();
		candidatePopup.setWidth(getCandidateWindowWidth());
		candidatePopup.setHeight(getCandidateWindowHeight());
		LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		candidateBar.setLayoutParams(layout);
		candidatePopup.setContentView(candidateBar);

	}

	/**
	 * Aligns the popup's bottom edge with the anchor and converts to window coordinates; only the
	 * right edge is clamped. For example, location (100,200), view width 500, popup 300x60, anchor
	 * (400,280): xPos 500, yPos 420, and since 800 > 600, xPos becomes 300.
	 */
	private Point calcCandidatePosition(int x, int y) {
		int xPos = x, yPos = y - candidatePopup.getHeight();
		int[] location = new int[2];
		getLocationInWindow(location);
		xPos += location[0];
		yPos += location[1];

		if ((xPos + candidatePopup.getWidth()) > (location[0] + getWidth()))
			xPos = location[0] + getWidth() - candidatePopup.getWidth();

		return new Point(xPos, yPos);
	}

	private FreeEditTextBlockView.CursorInfo getCursorPosition() {
		return editView.getCursorPositonInfo();
	}

	/**
	 * Takes the resource width capped at this view's width, then raised to the minimum width, so
	 * the minimum wins when the view is narrower, including a width of 0 before layout.
	 */
	private int getCandidateWindowWidth() {
		int res = getContext().getResources().getDimensionPixelSize(
				R.dimen.candidate_popup_window_width);
		int miniRes = getContext().getResources().getDimensionPixelSize(
				R.dimen.candidate_popup_window_mini_width);

		res = res > getWidth() ? getWidth() : res;
		res = res < miniRes ? miniRes : res;
		return res;
	}

	private int getCandidateWindowHeight() {
		int res = getContext().getResources().getDimensionPixelSize(
				R.dimen.candidate_popup_window_height);
		return res;
	}

	/**
	 * Reset at stroke start and whenever the stroke grows past the slop box, so the long-press
	 * timer measures only still time.
	 */
	private long lastPenDownTime = 0;
	private final Scrawl.HandwritingEventListener handwritingListener = new Scrawl.AbstractHandwritingEventListener() {
		// 7 dp in pixels, taken from the system display metrics.
		private final float slopPx = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 7,
				Resources.getSystem().getDisplayMetrics());

		private final RectF strokeBounds = new RectF();
		private boolean smallMove = false;

		// Grows the stroke's bounding box with every historical and current point. Because the box
		// only grows, a stroke that once leaves the slop area stays a normal stroke. Example: a
		// still pen 650 ms after pen-down sets longPressPending, and the returned delay is 50
		// rather than 2.
		@Override
		public int onPenMove(MotionEvent event) {
			int numOfHistory = event.getHistorySize();
			for (int i = 0; i < numOfHistory; i++) {
				strokeBounds.union(event.getHistoricalX(i),
						event.getHistoricalY(i));
			}
			strokeBounds.union(event.getX(), event.getY());
			int delay = 2;
			long during = 0;

			// A stroke that stays within the slop area counts as a tap or long press
			if (strokeBounds.width() < slopPx
					&& strokeBounds.height() < slopPx) {
				delay = 50;
				during = System.currentTimeMillis() - lastPenDownTime;
				smallMove = true;
			} else {
				lastPenDownTime = System.currentTimeMillis();
				smallMove = false;
				longPressPending = false;
			}
			if (during >= LONG_PRESS_MS && smallMove) {
				longPressPending = true;
			}
			return delay;
		}

		// A small stroke finishes pending recognition with a null renderer if strokes are queued;
		// otherwise it is treated as a tap at the box centre and returns 1. Larger strokes go to
		// the handwriting view.
		@Override
		public int onStrokeEnd(StrokesRenderer renderer) {
			if (smallMove) {
				if (handwritingView.getRecognizingStrokesSize() >= 1) {
					handwritingView.handleStrokeEnd(null);
				} else {
					onTextBlockTap(strokeBounds.centerX(),
							strokeBounds.centerY());
					hideCandidateWindow();
				}
				return 1;
			} else {
				return handwritingView.handleStrokeEnd(renderer);
			}
		}

		// Hides the soft keyboard, focuses the text view and resets the bounding box to the
		// pen-down point before the stroke begins.
		@Override
		public int onStrokeStart(MotionEvent event) {
			showSoftInput(false);
			editView.getShowView().requestFocus();
			strokeBounds.set(event.getX(), event.getY(), event.getX(),
					event.getY());
			smallMove = false;
			lastPenDownTime = System.currentTimeMillis();
			return handwritingView.beginStroke(new PointF(event.getX(), event
					.getY()));
		}
	};

	/**
	 * Cancels the pending hide timer before deciding between the long-press action and the click
	 * listener.
	 */
	private void onTextBlockTap(float x, float y) {
		editView.setTextBlockCursor(x, y);
		removeCheckCandidateCallback(FreeInputEditTextBlock.this);

		if (longPressPending) {
			longPressPending = false;
			editView.doShowLongPenEvent(x, y);
		} else if (clickEventListener != null) {
			clickEventListener.onPenClicked();
		}
	}

	public void setClickEventListener(TextBlockClickEventListener listener) {
		clickEventListener = listener;
	}

	/**
	 * Cancels the hide timer, commits the candidate, then starts a fresh five-second timer.
	 */
	@Override
	public void selectCandidate(String candidate, boolean isEnd) {
		removeCheckCandidateCallback(FreeInputEditTextBlock.this);
		inputConnection.commitText(candidate, 0);
		checkForCandidate(FreeInputEditTextBlock.this);
	}

	@Override
	public void deleteCandidate(int index) {
		editView.delete(index);
	}

	/**
	 * Entering selection hides the popup and the control bar; leaving it makes the cursor visible
	 * and shows the control bar again.
	 */
	public void onTextBlockSelectMode(boolean flag) {
		if (controlBar == null)
			return;
		if (flag)
			hideCandidateWindow();
		else
			editView.setCursorVisiable(true);
		showControlView(!flag);
	}

	private final ControlBarView.InputResultListener inputResultListener = new ControlBarView.InputResultListener() {
		@Override
		public void inputTextResult(String text) {
			hideCandidateWindow();

			// Any text holding a newline is sent as an Enter key press only, and the rest of
			// the text is dropped.
			if (text.contains("\n")) {
				sendEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
				sendEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
			} else {
				inputConnection.commitText(text, 0);
			}
		}

		@Override
		public void inputControlResult(int control) {
			hideCandidateWindow();
			switch (control) {
			case 3:
				showSoftInput(true);
				break;
			case 2:
				if (editView.isSelectWord()) {
					editView.deleteSelection();
				} else {
					sendEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
					sendEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
				}
				break;
			}
		}
	};

	public void showControlView(boolean flag) {
		if (flag)
			controlBar.setVisibility(VISIBLE);
		else
			controlBar.setVisibility(INVISIBLE);
	}

	public boolean sendEvent(int what, int code) {
		// Builds a key event with no down time; callers send ACTION_DOWN then ACTION_UP.
		KeyEvent event = new KeyEvent(what, code);
		return inputConnection.sendKeyEvent(event);
	}

	/**
	 * Must be passed the same view that checkForCandidate posted on, since callbacks are removed
	 * per view; callers here pass this layout.
	 */
	public void removeCheckCandidateCallback(View v) {
		if (checkCandidate != null) {
			v.removeCallbacks(checkCandidate);
		}
	}

	public void checkForCandidate(View v) {
		if (checkCandidate == null)
			checkCandidate = new CheckCandidate();
		v.postDelayed(checkCandidate, candidateTimeout);
	}

	private final View.OnTouchListener touchBlocker = new View.OnTouchListener() {
		public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
			return true;
		}
	};

	public interface TextBlockClickEventListener {
		public void onPenClicked();

		public void onFiguerClicked();

		public void onSideKeyClicked();
	}

	/**
	 * Forwards the edit view's select-mode changes to onTextBlockSelectMode.
	 */
	private final FreeEditTextBlockView.OnTextSelectModeListener textFocusListener = new FreeEditTextBlockView.OnTextSelectModeListener() {

		@Override
		public void onSelectMode(boolean flag) {
			onTextBlockSelectMode(flag);
		}
	};

	public void setFreeInputTextChangeListener(
			FreeInputTextChangeListener listener) {
	}

	public interface FreeInputTextChangeListener {
		void onTextChanged(CharSequence text, int start, int before, int count);
	}

	@Override
	public void updateCandidate(int newCount, String candidate) {
		// not implement
	}

}
