/*
 * Connects an InkBrowser's touch stream to its text-block editor (TextBlockInputUI) and runs the
 * text-selection flow on top of it. setFreeEditView registers this object as the browser's touch
 * listener, so onTouch sees every event and first runs isLongClick, which times presses using two
 * Clicker traces. A finger long press places the cursor and starts word selection. On release, an
 * existing selection opens the selection action bar and notifies OnTextSelectModeListener;
 * otherwise a short tap may offer paste. Most other public methods look up the browser's
 * TextBlockInputUI and forward to it, doing nothing or returning null/false when the browser has
 * none.
 */
package com.elnovex.freeinputeditor;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.util.ClipBoardUtils;
import com.elnovex.freeinputeditor.textblockcomponent.TextBlockSelectionActionModeBar;
import com.elnovex.freeinputeditor.textblockcomponent.TextBlockSelectionArrows;
import com.elnovex.freeinputeditor.utils.Clicker;
import com.elnovex.freeinputeditor.utils.TouchEventUtil;
import com.elnovex.penpanel.PenManager;
import com.elnovex.widget.InkBrowser;
import com.elnovex.widget.ui.CompositeUI;
import com.elnovex.widget.ui.TextBlockInputUI;

public class FreeEditTextBlockView implements View.OnTouchListener,
                                              TextBlockSelectionArrows.OnTextBlockSelectionArrowDragListener,
                                              TouchEventUtil.TouchEventListener {
    /**
     * Milliseconds used both as the long-press threshold and as the upper bound for a short tap.
     * For example, DOWN at t=0 and MOVE at t=650 with pressClicker still reporting a click makes
     * isLongClick return true.
     */
    private static final long longPressTimeout = 600;
	private TextBlockSelectionActionModeBar selectionActionModeBar;
	/**
	 * Set by toSelectionMode and cleared by stopSelectionMode and cancelSelectionMode. Only the
	 * latter two paths that start or cancel notify selectModeListener.
	 */
	private boolean selectionMode;
	private InkBrowser browser;
	private OnTextSelectModeListener selectModeListener;
	private final Clicker pressClicker = new Clicker();
	public boolean isScrawlPen = false;   //This field marks whether the active pen is scrawl pen.
	/**
	 * Reset on every DOWN and also on any MOVE where pressClicker stops reporting a click, so a
	 * long press is timed only from the latest restart.
	 */
	private long pressStartTime = 0;
	/**
	 * Set only on DOWN, so a short tap is timed over the whole gesture.
	 */
	private long tapStartTime  = 0;
	private boolean shortClick = false; // true：finger short click
	private final Clicker tapClicker = new Clicker();
	/**
	 * longPressPoint and cursorPoint are reused for every call, so the editor receives the same
	 * PointF instance each time instead of a new one.
	 */
	private final PointF longPressPoint = new PointF();
	private final PointF cursorPoint = new PointF();
	public FreeEditTextBlockView(Context context, AttributeSet attrs,
			int defStyle) {
		init(context);
	}

	public FreeEditTextBlockView(Context context, AttributeSet attrs) {
		init(context);
	}

	public FreeEditTextBlockView(Context context) {
		init(context);
	}
	
	/**
	 * Must be called before any touch arrives. Nearly every other method dereferences browser
	 * without checking it.
	 */
	public void setFreeEditView(InkBrowser browser){
		this.browser = browser;
		this.browser.setOnTouchListener(this);
	}
	
	public InkBrowser getShowView(){
		return browser;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
        // pattern 1 is the text pattern
        if(browser == null || browser.getCurrentPattern() != 1 || browser.IsOnlyDispatchTouch() || isScrawlPen) {
            if(!browser.IsOnlyDispatchTouch() && event.getAction() == MotionEvent.ACTION_UP) {
                isScrawlPen = false;
            }
            return false;
        }
		// isLongClick is evaluated first on every event that gets this far, so its DOWN timestamps
		// stay current even when a selection already exists.
		if (isLongClick(event) && !isSelectWord()) {
			setTextBlockCursor(event.getX(), event.getY());
			onFingleLongPress();
			return true;
		}
		// Delegates to the editor before inspecting the action, so on UP the selection check below
		// sees the editor's updated state.
		boolean ret = this.onTextBlockTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isSelectWord()) {//有选中
				setCursorVisiable(false);
				toSelectionMode();
			} else {
				stopSelectionMode();
                if(isShortClick()){ // 手指单击
                    // A short finger tap can show the paste option. When that succeeds the method
                    // returns early and leaves the cursor visibility unchanged. Taps made with the
                    // pen selection button state are excluded.
                    if(event.getButtonState() != PenManager.SELECTION_STATUS && showPasteByPen(event.getX(), event.getY())){
                        return true;
                    }
                }
				setCursorVisiable(false);
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// While the browser is in selected mode, DOWN is always consumed so the rest of the
			// gesture comes here.
			if (browser.isSelectedMode()){
				ret = true;
			}
		}
		return ret;
	}
	

	public void deleteSelection() {
		deleteSelectWord();
	}

	/**
	 * Calls the editor's deleteText n times. Zero or a negative n deletes nothing.
	 */
	public void delete(int n) {
        for(int i = 0; i < n; ++i){
            deleteTextBlockContent();
        }
	}

	public void setTextOnFocusChangeListener(final OnTextSelectModeListener selectMode) {
		selectModeListener = selectMode;
	}


	public static class CursorInfo {
		int posY;
		int posX;
		int height;
		public CursorInfo(int posX, int posY, int height) {
			this.posY = posY;
			this.posX = posX;
			this.height = height;
		}
		
		
	}
	/**
	 * Returns null when the editor or either cursor point is missing. Otherwise x and y come from
	 * the top point and height is bottom.y minus top.y, truncated to int. For example, top (12.7,
	 * 40.2) and bottom (12.7, 58.9) give (12, 40, 18).
	 */
	public CursorInfo getCursorPositonInfo() {
		final PointF topP = getCursorTop();
		final PointF bottomP = getCursorBottom();
		if (topP != null && bottomP != null) {
			return new CursorInfo((int) topP.x, (int) topP.y, (int) (bottomP.y - topP.y));
		}
		return null;
	}
	
	/**
	 * Only hides the action bar and does not call selectModeListener, unlike cancelSelectionMode.
	 */
	private void stopSelectionMode(){
		selectionMode = false;
		if(selectionActionModeBar != null){
			selectionActionModeBar.stopSelectionActionMode();
		}
	}
	
	/**
	 * Requires selectModeListener to be set through setTextOnFocusChangeListener, and the bar from
	 * init, because both are used without null checks.
	 */
	public void toSelectionMode(){
		selectionMode = true;
		selectionActionModeBar.startSelectionActionMode();
		selectModeListener.onSelectMode(selectionMode);
	}
	
	public void cancelSelectionMode(){
		selectionMode = false;
		selectModeListener.onSelectMode(selectionMode);
	}
	
	public boolean getSelectionMode(){
		return selectionMode;
	}

	/**
	 * Runs from every constructor. The constructors' attrs and defStyle are not used. The screen
	 * density is passed to pressClicker only.
	 */
	private void init(Context context) {
		selectionActionModeBar = new TextBlockSelectionActionModeBar(
				context, R.layout.free_input_up_action_bar,
				this);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();		
		display.getMetrics(displaymetrics);
		pressClicker.setDensity(displaymetrics.density);
	}

	public boolean isShowSelectionPopup() {
		return selectionActionModeBar.isShowing();
	}

	public void dismissPopup() {
		if (selectionActionModeBar != null)
			selectionActionModeBar.dismiss();
	}

	/**
	 * Tracks the gesture in two ways. pressClicker/pressStartTime detect a long press and restart
	 * whenever the pointer stops counting as a click. tapClicker/tapStartTime decide shortClick on
	 * UP. The method returns true on a MOVE once the hold reaches 600 ms, or on UP when the hold
	 * exceeded 600 ms. Other actions return false.
	 */
	public boolean isLongClick(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                pressStartTime = System.currentTimeMillis();
                tapStartTime = System.currentTimeMillis();
                pressClicker.stratTrace(event.getX(), event.getY());
                tapClicker.stratTrace(event.getX(), event.getY());
                shortClick = false;
                break;
            case MotionEvent.ACTION_MOVE:
                long pressDuration = System.currentTimeMillis() - pressStartTime;
                if (!pressClicker.isClick()) {
                    pressStartTime = System.currentTimeMillis();
                    pressClicker.stratTrace(event.getX(), event.getY());
                } else {//如果在ClickerTHRE之间
                    if (pressDuration < longPressTimeout) {
                        pressClicker.trace(event.getX(), event.getY());
                    }
                    else if (pressDuration >= longPressTimeout) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                long tapDuration = System.currentTimeMillis() - tapStartTime;
                if (tapClicker.isClick() && tapDuration < longPressTimeout) { // 手指单击
                    shortClick = true;
                }else{
                    shortClick = false;
                }

                // UP uses a strict comparison, so a hold of exactly 600 ms counts as a long press
                // on MOVE but not on UP.
                long duration1 = System.currentTimeMillis() - pressStartTime;
                if (pressClicker.isClick() && duration1 > longPressTimeout) { // 手指长按
                    return true;
                }else{
                    return false;
                }
        }

        return false;
	}

    public boolean isShortClick(){
        return shortClick;
    }

	/**
	 * Ignores finger input. For a pen or other tool, DOWN clears any current selection.
	 */
	public void isNotFingleLongClick(MotionEvent event) {
		if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
			return;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isSelectWord()) {
				cancelSelected();
			}
		}
	}
	
	/**
	 * Does nothing without a selection. The copied string includes line breaks. With isKeepSelect
	 * false, the selection highlight is hidden and the cursor shown, although the selection is not
	 * cancelled here.
	 */
	public void copy(boolean isKeepSelect) {
		if(isSelectWord()){
			final TextBlockInputUI ui = ((CompositeUI)browser.getUI()).getUI(TextBlockInputUI.class);
			ClipBoardUtils.copy(browser.getContext(), ui.getSelectionStringWithBreak());
			if(!isKeepSelect){
				ui.setWordSelectionVisiable(false);
				ui.setCursorVisiable(true);
			}
		}
	}
	/**
	 * copy(true) keeps the selection so it can still be deleted next. Afterward the highlight is
	 * hidden and the cursor shown.
	 */
	public void cut() {
		copy(true);
		if(isSelectWord()){
			final TextBlockInputUI ui = ((CompositeUI)browser.getUI()).getUI(TextBlockInputUI.class);
			ui.deleteSelection();
			ui.setWordSelectionVisiable(false);
			ui.setCursorVisiable(true);
		}
	}
	public void paste() {
		((CompositeUI)browser.getUI()).getUI(TextBlockInputUI.class).paste(browser.getContext());
	}
	
	/**
	 * Passes text to the editor's inputText as a String. A null text is not checked.
	 */
	public void setTextBlockText(CharSequence text){
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if(ui!=null){
			ui.inputText(text.toString());
		}
	}
	
	public CharNode getCursorCharNode(){
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if(ui!=null){
			return ui.getCursorCharNode();
		}
		return null;
	}
	
	public boolean isSelectWord(){
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if(ui!=null){
			return ui.isSelectWord();
		}
		return false;
	}
	
	/**
	 * After the editor deletes the selection and hides its selection state, the browser is flagged
	 * through setModifyForNotUnRedo(true).
	 */
	public void deleteSelectWord(){
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if(ui!=null){
			ui.deleteSelection();
			ui.hideSelectionStatu();
			browser.setModifyForNotUnRedo(true);;
		}
	}
	
	public PointF getCursorTop() {
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if (ui != null) {
			return ui.getCursorTop();
		}
		return null;
	}
	
	public PointF getCursorBottom() {
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if (ui != null) {
			return ui.getCursorBottom();
		}
		return null;
	}
	
	public void setCursorVisiable(boolean visible) {
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if (ui != null) {
			ui.setCursorVisiable(visible);
		}
	}
	
	public void hidePasteButton() {
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if (ui != null) {
			ui.hidePasteButton();
		}
    }
	
	public boolean onTextBlockTouchEvent(MotionEvent event) {
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if (ui != null) {
			return ui.onTextBlockEvent(event);
		}
		return false;
	}
	
	public boolean isInSelectStartOrEndArea(MotionEvent event) {
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if (ui != null) {
			return ui.isInStartOrEndArea(event);
		}
		return false;
	}
	
    public boolean showPasteByPen(float x, float y){
        final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
        if(ui != null){
            return ui.showPasteByPen(x, y);
        }
        return false;
    }
	
	/**
	 * Stores the coordinates in the shared cursorPoint before handing it to the editor.
	 */
	public void setTextBlockCursor(float x, float y) {
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if (ui != null) {
			cursorPoint.x = x;
			cursorPoint.y = y;
			ui.setCursor(cursorPoint);
		}
	}
	
	public void cancelSelected() {
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if (ui != null) {
			ui.cancelSelected();
		}
	}
	
	public void setSelection(boolean selection) {
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if (ui != null) {
			ui.setSelection(selection);
		}
	}
	
	public void deleteTextBlockContent(){
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if (ui != null) {
			ui.deleteText();
		}
	}
	
	/**
	 * Casts the browser's text-pattern node to TextBlockNode for the editor's finger selection.
	 * This is called right after setTextBlockCursor in onTouch.
	 */
	public void onFingleLongPress() {
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if (ui != null) {
			ui.doFingleSelection((TextBlockNode) browser.getTextPatternNode());
		}
	}
	
	/**
	 * Passes the point through the shared longPressPoint and returns the editor's result, or false
	 * when no editor is present.
	 */
	public boolean doShowLongPenEvent(float x, float y) {
		longPressPoint.x = x;
		longPressPoint.y = y;
		final TextBlockInputUI ui = browser.getUI(TextBlockInputUI.class);
		if (ui != null) {
			return ui.doHandleLongEvent(longPressPoint);
		}
		return false;
	}

	@Override
	public boolean onPenTouch(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onSideKeyTouch(MotionEvent evnet) {
		return true;
	}

	@Override
	public void onFingerClick(MotionEvent evnet) {
		
	}

	@Override
	public boolean onScrollBy(int dx, int dy) {
		return false;
	}

	@Override
	public void onSideKeyClick(MotionEvent event) {
		
	}

	@Override
	public void onScrollFling(int velocity) {
		
	}

	@Override
	public void onSelectionArrowDragFinish() {
		
	}

	@Override
	public void onLongClick(float x, float y) {
		
	}

	
	
	/**
	 * Receives true from toSelectionMode and false from cancelSelectionMode.
	 */
	public interface OnTextSelectModeListener{
		public void onSelectMode(boolean isSelectMode);
	}
}
