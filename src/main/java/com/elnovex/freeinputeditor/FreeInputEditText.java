/*
 * Combines a text editor view, a handwriting layer stacked on top of it and a control bar into one
 * RelativeLayout that turns pen input and bar buttons into text edits. Each finished stroke is
 * classified as a tap, which is replayed to the editor as a click, or as writing, which goes to
 * the recognizer. Recognition results come back through the RecognizeCallback methods and fill a
 * candidate bar, shown either in a popup near the cursor or in a container the caller supplies.
 * Picking a candidate, pressing a bar key or drawing a gesture commits text or key events through
 * an InputConnection taken from the editor. Two optional TextWatchers cap the line count and block
 * newlines by restoring the text from before the edit.
 */
package com.elnovex.freeinputeditor;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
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
import android.widget.TextView;

import com.elnovex.eink.style.TypefaceUtils;
import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesRenderer;
import com.elnovex.epen.scrawl.Scrawl;
import com.elnovex.freeinputeditor.utils.PinyinComponent;
import com.elnovex.freeinputeditor.view.CandidateBar;
import com.elnovex.freeinputeditor.view.ControlBarView;
import com.elnovex.freeinputeditor.view.EditableText;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the recognizer, candidate bar and editor callback interfaces, so all three report
 * back to this one instance.
 */
public class FreeInputEditText extends RelativeLayout implements FreeInputView.RecognizeCallback, CandidateBar.CandidateListener,
    EditableText.EditableTextListener {
    
    /**
     * True while candidates go to the popup. setCandidateViewContainer clears it when an external
     * container hosts the bar; setCandidateData then never opens the popup and hideCandidateWindow
     * does nothing.
     */
    private boolean candidateWindowEnabled = true;
    private ViewGroup candidateViewContainer, controlBarContainer;
    /**
     * Pixels added to the popup's y coordinate each time it is shown or moved.
     */
    private int candidateWindowHOffset = 0;
    private PopupWindow candidateWindow;
    /**
     * Taken from the editor in initEditText and replaced whenever the editor is swapped. All text
     * commits and gesture key events pass through it.
     */
    private InputConnection inputConnection;
    private final FreeInputView handwritingView;
    private final ControlBarView controlBarView;
    private CandidateBar candidateBar;
    private PinyinComponent pinyinComponent;
    private EditableText editableText;
    private FreeInputTextChangeListener textChangeListener;
    /**
     * Used together with lastCommitTime by selectCandidate and deleteCandidate to decide whether
     * an untriggered selection may commit text.
     */
    private boolean candidateDeleted;
    private long lastCommitTime;
    /**
     * Optional client listener; while it is null, side-key clicks fall back to the editor's own
     * popup and pen and finger clicks are dropped.
     */
    private EditableText.ClickEventListener clickEventListener;
    /**
     * Zero means no limit on the number of lines.
     */
    private int maxLinesForEdit = 0;
    /**
     * Snapshots the text before each change; if the edit pushes the line count above the limit, it
     * replaces the whole text with the trimmed snapshot. Example: limit 2, text "a\nb", typing a
     * newline gives 3 lines, so the text goes back to "a\nb".
     */
    private final TextWatcher maxLinesWatcher = new TextWatcher() {
        
        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Empty text keeps the previous snapshot, whereas returnInputWatcher resets its
            // snapshot to empty in this case.
            if (!TextUtils.isEmpty(s))
                lastText = new String(s.toString());
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            if (maxLinesForEdit > 0
                    && editableText.getLineCount() > maxLinesForEdit && !TextUtils.isEmpty(lastText)) {
                // The watcher is detached while it rewrites the text, so its own delete and append
                // do not call back into this method; it is attached again afterwards.
                editableText.removeTextChangedListener(maxLinesWatcher);
                s.delete(0, s.length());
                // trim() also strips leading and trailing whitespace from the restored text, so a
                // snapshot that ended in a space or newline comes back without it.
                s.append(lastText.toString().trim());
                editableText.addTextChangedListener(maxLinesWatcher);
            }
        }
    };
    
    private boolean enableReturnInput = true;
    /**
     * Registered only while newline input is disabled. Any edit that leaves a newline anywhere in
     * the text is reverted to the trimmed pre-edit snapshot. Example: "ab" plus Enter gives
     * "ab\n", which is restored to "ab"; pasting "x\ny" is rejected as a whole.
     */
    private final TextWatcher returnInputWatcher = new TextWatcher() {

        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Resetting to an empty string keeps lastText non-null by the time afterTextChanged
            // restores it.
            if (!TextUtils.isEmpty(s))
                lastText = new String(s.toString());
            else
                lastText = "";
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            if (!enableReturnInput && s.toString().contains("\n")) {
                // Same detach, rewrite and reattach pattern as maxLinesWatcher, so clear and
                // insert do not re-enter this watcher.
                editableText.removeTextChangedListener(returnInputWatcher);
                s.clear();
                s.insert(0, lastText.toString().trim());
                editableText.addTextChangedListener(returnInputWatcher);
            }
        }
    };
    
    /**
     * Reacts only to the editor's show view. Losing focus hides the popup and makes the control
     * bar INVISIBLE, which keeps its layout space; regaining focus shows the bar again.
     */
    private final OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == editableText.getShowView() && !hasFocus) {
                hideCandidateWindow();
                controlBarView.setVisibility(INVISIBLE);
            } else if (v == editableText.getShowView() && hasFocus) {
                controlBarView.setVisibility(VISIBLE);
            }
        }
    };
    /**
     * Receives control bar results. Both paths hide the popup first, so a stale candidate list
     * never stays on screen after direct input.
     */
    private final ControlBarView.InputResultListener inputResultListener = new ControlBarView.InputResultListener() {

        @Override
        public void inputTextResult(String text) {
            hideCandidateWindow();
            inputConnection.commitText(text, 0);
        }

        @Override
        public void inputControlResult(int key) {
            hideCandidateWindow();
            switch (key) {
                case 2: // delete
                    // A selection is removed as a whole; otherwise the editor deletes with a count
                    // of 1.
                    if (editableText.hasSelection()) {
                        editableText.deleteSelection();
                    } else {
                        editableText.delete(1);
        
                    }
                    break;
                case 3: // soft keyboard
                    showSoftInput(true);
                    break;
            }
        }
    };
    /**
     * Classifies each stroke as a tap or as writing by the size of its bounding box. The int
     * values returned go back to Scrawl, which defines their meaning.
     */
    private final Scrawl.HandwritingEventListener handwritingListener = new Scrawl.AbstractHandwritingEventListener() {
        // Five density-independent pixels converted with the system display metrics; at a density
        // of 2.0 this is 10 px.
        private final float threshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, Resources.getSystem().getDisplayMetrics());
        private final RectF strokeBounds = new RectF();
        private boolean tapDetected = false;

        @Override
        public int onStrokeStart(MotionEvent event) {
            // Starting a stroke hides the soft keyboard and focuses the editor, so recognized text
            // lands there.
            showSoftInput(false);
            editableText.requestFocus();
            // Bounds start as a zero-size rectangle at the touch point, and the tap flag is
            // cleared for the new stroke.
            strokeBounds.set(event.getX(), event.getY(), event.getX(), event.getY());
            tapDetected = false;
            return handwritingView.beginStroke(new PointF(event.getX(), event.getY()));
        }

        @Override
        public int onPenMove(MotionEvent event) {
            // Points batched into the event's history are included, so a fast movement between
            // events still widens the box.
            int count = event.getHistorySize();
            for (int i = 0; i < count; i++) { 
                strokeBounds.union(event.getHistoricalX(i), event.getHistoricalY(i));
            } 
            strokeBounds.union(event.getX(), event.getY());
            // Both sides must stay under the threshold. Because union only grows the box, a stroke
            // that once exceeds the threshold cannot become a tap again. Example: with a 10 px
            // threshold, a 3 by 4 px box is a tap and a 12 by 2 px box is not.
            if (strokeBounds.width() < threshold && strokeBounds.height() < threshold) {
                tapDetected = true;
                return 50;
            } else {
                tapDetected = false;
                return 2;
            }
        }

        @Override
        public int onStrokeEnd(StrokesRenderer strokesRenderer) { 
            // A stroke with no move events keeps the false value set in onStrokeStart and is sent
            // to the recognizer as writing.
            if (tapDetected) {
                // This stroke is really just a dot
                if (handwritingView.getRecognizingStrokesSize() >= 1) {
                    // When strokes are already waiting for recognition, the dot goes to
                    // handleStrokeEnd with no renderer instead of acting as a click.
                    handwritingView.handleStrokeEnd(null);
                } else {
                    // Otherwise the tap becomes a click at the centre of its bounding box.
                    performPenClick(strokeBounds.centerX(), strokeBounds.centerY());
                    hideCandidateWindow();
                }
                return 1;
            }  else {
                return handwritingView.handleStrokeEnd(strokesRenderer);
            }
        }
    };

    /**
     * Every constructor assigns the three final child views before initViews adds and wires them.
     * The other constructors pass the same attrs to each child, so all of them read the same XML
     * attributes.
     */
    public FreeInputEditText(Context context) {
        super(context);
        editableText = new EditableTextView(context);
        handwritingView = new FreeInputView(context);
        controlBarView  = new ControlBarView(context);
        initViews(context, null);
    }

    public FreeInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editableText = new EditableTextView(context, attrs);
        handwritingView = new FreeInputView(context, attrs);
        controlBarView = new ControlBarView(context, attrs);
        initViews(context, attrs);
    }

    public FreeInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        editableText = new EditableTextView(context, attrs, defStyle);
        handwritingView = new FreeInputView(context, attrs, defStyle);
        controlBarView = new ControlBarView(context, attrs, defStyle);
        initViews(context, attrs);
    }

    public EditableText getEditText() {
        return editableText;
    }

    /**
     * Shows or hides the soft keyboard.
     * 
     * @param visible {@code true} to show the keyboard, {@code false} to hide it
     */
    public void showSoftInput(boolean visible) {
        // If showSoftInput reports that the keyboard was not shown, a forced toggle from this
        // view's window is tried as a fallback.
        InputMethodManager inputMethod = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            if (!inputMethod.showSoftInput(editableText.getShowView(), 0)) {
                inputMethod.toggleSoftInputFromWindow(getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        } else {
            inputMethod.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * Enable or disable drawing with the finger.
     *
     * @param enabled {@code true} to enable finger drawing
     */
    public void setFingerDrawEnabled(boolean enabled) {
        handwritingView.setFingerDrawEnabled(enabled);
    }

    /**
     * Uses INVISIBLE, so the layer keeps its layout space; setModifiable uses GONE.
     */
    public void enableHandwriting(boolean enabled) {
        if(enabled)handwritingView.setVisibility(View.VISIBLE);
        else handwritingView.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Turning modification off removes the handwriting layer and control bar from layout and
     * disables the editor view; turning it on restores all three.
     */
    public void setModifiable(boolean modifiable) {
        if (modifiable) {
            handwritingView.setVisibility(View.VISIBLE);
            controlBarView.setVisibility(View.VISIBLE);
            editableText.getShowView().setEnabled(true);
            
        } else {
            handwritingView.setVisibility(View.GONE);
            controlBarView.setVisibility(View.GONE);
            editableText.getShowView().setEnabled(false);
        }
    }
    
    /**
     * The bar is first taken out of any earlier container. A non-null container switches to
     * container mode; null switches back to popup mode.
     */
    public void setCandidateViewContainer(ViewGroup container) {
        if (candidateViewContainer != null) {
            candidateViewContainer.removeView(candidateBar);
        }
        if (container != null) {
            candidateViewContainer = container;
            candidateWindowEnabled = false;
            candidateViewContainer.addView(candidateBar);
        } else {
            candidateWindowEnabled = true;
        }
    }
    
    /**
     * initViews never adds the control bar, so it appears only after a container is supplied here.
     * It is removed from the earlier container first; a null container leaves it detached.
     */
    public void setControlBarViewContainer(ViewGroup container, ViewGroup.LayoutParams lp) {
        if (controlBarContainer != null) {
            controlBarContainer.removeView(controlBarView);
        }
        if (container != null) {
            controlBarContainer = container;
            controlBarContainer.addView(controlBarView, lp);
        }
    }
    
    public String getText() {
        return editableText.getText().toString();
    }
    
    /**
     * After replacing the text, the cursor is placed at its end.
     */
    public void setText(CharSequence text) {
        editableText.setText(text);
        String value = editableText.getText().toString();
        if (value != null) {
            editableText.setSelection(value.length());
        }
    }

    /**
     * @param offset vertical offset added to the candidate window position
     */
    public void setCandidateWindowHOffset(int offset) {
        candidateWindowHOffset = offset;
    }
    
    /**
     * 编辑框可输入最大行数
     * @param maxLines 为0表示可无限输入
     */
    public void setMaxLinesForEdit(int maxLines) {
        this.maxLinesForEdit = maxLines;
        // The watcher is added on every call, even with 0, after any earlier copy is removed, so
        // only one is registered. It stays inert while maxLinesForEdit is 0.
        editableText.removeTextChangedListener(maxLinesWatcher);
        editableText.addTextChangedListener(maxLinesWatcher);
    }
    
    /**
     * 是否可以输入换行符
     */
    public void setEnableReturnInput(boolean enable) {
        // Turning newlines off does not alter text already present. The check runs on the next
        // edit, and if the text still holds a newline then, that edit is reverted to the snapshot.
        this.enableReturnInput = enable;
        if (!enableReturnInput) {
            editableText.addTextChangedListener(returnInputWatcher);
        } else {
            editableText.removeTextChangedListener(returnInputWatcher);
        }
    }

    public void setTextColor(int color) {
        editableText.setTextColor(color);
    }

    public void setTextSize(float size) {
        editableText.setTextSize(size);
    }

    public void setStrokeWidth(float size) {
        handwritingView.setStrokeWidth(size);
    }

    /**
     * The typeface is applied only when the editor's show view is a TextView; otherwise the call
     * has no effect.
     */
    public void setTextFont(String fontPath) {
        Typeface typeface = TypefaceUtils.getTypeface(fontPath);
        View view = editableText.getShowView();
        if (view instanceof TextView) {
            ((TextView)view).setTypeface(typeface);
        }
    }

    public int getCursorPositon(){
        return editableText.getSelectionStart();
    }
    
    /**
     * Pass the candidate words to the candidate bar.
     * 
     * @param candidates The candidate words
     * @param visible {@code true} to show the candidate window at the cursor
     * @param predictive passed on to the candidate bar
     * @param hilitePos position to highlight, start from 0, remove highlight if
     *            negative
     * @param scrolling passed on to the candidate bar
     * @param triggerForCandidate passed on to the candidate bar
     * @see #setCandidateViewContainer(ViewGroup)
     */
    public void setCandidateData(List<String> candidates, boolean visible, boolean predictive, int hilitePos, boolean scrolling, boolean triggerForCandidate) {
        // The popup opens at the cursor only in popup mode, when visible is true, the list is
        // non-empty and this view is shown; in every other case it is hidden.
        if (candidateWindowEnabled && visible && candidates != null && candidates.size() > 0 && isShown()) {
            EditableText.PositionInfo pos = getCursorPosition();
            if (pos != null) {
                Point point = positionToPoint(pos);
                if (point != null) {
                    showCandidateWindow(point.x, point.y);
                }
            }
        } else {
            hideCandidateWindow();
        }
        // The bar is updated whenever the list is non-empty, even if the popup stays hidden, so a
        // bar in an external container still gets data. A null or empty list leaves the bar's
        // previous candidates in place.
        if (candidates != null && candidates.size() > 0) { 
            candidateBar.setCandidateData(candidates, predictive, hilitePos, scrolling, triggerForCandidate);
        }
    }
    
    /**
     * Applies the same show and hide rule as the six-argument overload but calls the bar's
     * overload without triggerForCandidate.
     */
    public void setCandidateData(List<String> candidates, boolean visible, boolean predictive, int hilitePos, boolean scrolling) {
        // The placeholder list is built but never passed on. The loop is skipped for null
        // candidates, which the checks below handle.
        List<String> test = new ArrayList<String>();
        int i=0;
        if (candidates != null) {
            for (String s: candidates) {
                Log.i("tjc", "~~"+candidates);
                test.add("a"+i);
                i++;
            }
        }
        if (candidateWindowEnabled && visible && candidates != null && candidates.size() > 0 && isShown()) {
            EditableText.PositionInfo pos = getCursorPosition();
            if (pos != null) {
                Point point = positionToPoint(pos);
                if (point != null) {
                    showCandidateWindow(point.x, point.y);
                }
            }
        } else {
            hideCandidateWindow();
        }
        if (candidates != null && candidates.size() > 0) { 
            candidateBar.setCandidateData(candidates, predictive, hilitePos, scrolling);
        }
    }
    
    public void setCandidateData(List<String> candidates, boolean visible, boolean predictive, int hilitePos) {
        // Scrolling defaults to true.
        setCandidateData(candidates, visible, predictive, hilitePos, true);
    }
    
    /**
     * Show or hide the candidate window and pass the candidates on.
     * 
     * @param candidates the candidate words
     * @param visible {@code true} to show the candidate window at the cursor
     * @param predictive highlights the first candidate if {@code true}
     * @see #setCandidateViewContainer(ViewGroup)
     */
    public void setCandidateData(List<String> candidates, boolean visible, boolean predictive) {
        setCandidateData(candidates, visible, predictive, predictive ? 0 : -1);
    }
    
    /**
     * x and y are relative to this view, as produced by positionToPoint. The popup is created on
     * first use; if it is already showing it is moved, and the width and height of -1 leave its
     * size unchanged.
     */
    public void showCandidateWindow(int x, int y) {
        if (candidateWindow == null) {
            createCandidateWindow();
        }
        
        Point point = computeWindowPosition(x, y);
        if (point != null) {
            if (candidateWindow.isShowing()) {
                candidateWindow.update(point.x, point.y+ candidateWindowHOffset, -1, -1);
            } else {
                candidateWindow.showAtLocation(this, Gravity.LEFT|Gravity.TOP, point.x, point.y+candidateWindowHOffset);
            }
        }
    }
    
    /**
     * Only moves a popup that is already showing and never opens one.
     */
    public void updateCandidateWindow(int x, int y) {
        if (candidateWindow != null && candidateWindow.isShowing()) {
            Point point = computeWindowPosition(x, y);
            candidateWindow.update(point.x, point.y + candidateWindowHOffset, -1, -1);
        }
    }
    
    public void hideCandidateWindow() {
        
        // Does nothing in container mode, so a bar hosted elsewhere keeps its candidates. In popup
        // mode, the candidates are cleared before the window is dismissed.
        if (candidateWindow != null && candidateWindowEnabled && candidateWindow.isShowing()) {
            candidateBar.cleanCandidate();
            candidateWindow.dismiss();
        }
    }
    
    public void setFreeInputTextChangeListener(FreeInputTextChangeListener listener) {
        textChangeListener = listener;
    }
    
    // Implements FreeInputView.RecognizeCallback
    @Override
    public void onCompleteRecognize(List<String> candidates, List<Strokes> [][]strokes) {
        // The stroke arrays are not used. A final result is shown with the first candidate
        // highlighted.
        setCandidateData(candidates, true, true);
    }

    // Implements FreeInputView.RecognizeCallback
    @Override
    public void onTemporaryRecognize(List<String> temp, List<Strokes> [][]strokes) {
        // Interim results are shown without a highlight, because predictive false maps to index
        // -1.
        setCandidateData(temp, true, false);
    }
    
    @Override
    public void onGesture(String gesture) { 
        // "\n" is sent as an Enter key down and up pair and "\b" as a Delete pair; any other
        // gesture only hides the popup. Each up event keeps the down time of its pair and takes a
        // fresh event time.
        hideCandidateWindow();
        if (gesture != null && gesture.equals("\n")) { // CR
            long when = SystemClock.uptimeMillis();
            KeyEvent keyEventDown = new KeyEvent(when, when,
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            inputConnection.sendKeyEvent(keyEventDown);
            keyEventDown.recycle();
            keyEventDown = new KeyEvent(SystemClock.uptimeMillis(), when,
                    KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);

            inputConnection.sendKeyEvent(keyEventDown);
            keyEventDown.recycle();
        } else if (gesture != null && gesture.equals("\b")) { // backspace
            long when = SystemClock.uptimeMillis();
            KeyEvent keyEventDown = new KeyEvent(when, when,
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            inputConnection.sendKeyEvent(keyEventDown);
            keyEventDown.recycle();
            keyEventDown = new KeyEvent(SystemClock.uptimeMillis(), when,
                    KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);

            inputConnection.sendKeyEvent(keyEventDown);
            keyEventDown.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The pinyin component is given the context on every attach and released on every detach,
        // which keeps the two calls paired.
        if (pinyinComponent != null) {
            pinyinComponent.initializeContext(getContext());
        }
        
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach the popup is dismissed so it does not outlive the view, and the recognizer is
        // disposed.
        if (candidateWindow != null) {
            candidateWindow.dismiss();
        }
        handwritingView.disposeRecognizer();
        if (pinyinComponent != null) {
            pinyinComponent.uninitializeContext();
        }
    }
   
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The external listener is notified first, and then a popup that is already showing
        // follows the cursor to its new position.
        if (textChangeListener != null) {
            textChangeListener.onTextChanged(s, start, before, count);
        }
        EditableText.PositionInfo pos = getCursorPosition();
        if (pos != null) {
            Point point = positionToPoint(pos);
            if (point != null) {
                updateCandidateWindow(point.x, point.y);
            }
        }
    }

    @Override
    public void onScrollChanged(int left, int top) {
        // Scrolling moves the text under the popup, so it is hidden rather than left at a stale
        // position.
        hideCandidateWindow();
    }

    @Override
    public void onToSelectionMode() { 
        // In selection mode the handwriting layer is made GONE, so it neither draws nor receives
        // touches and the editor handles selection directly; normal mode brings it back.
        handwritingView.setVisibility(View.GONE);
    }

    @Override
    public void onToNormalMode() {
        handwritingView.setVisibility(View.VISIBLE);   
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {}
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) { 
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus hides the popup.
        if (!hasFocus) {
            hideCandidateWindow();
        }
    } 
    
    @Override
    public void updateCandidate(int position, String candidate) {
        
    }

    public void setEditableText(EditableText editText) {
        if (editText != null) {
            // The old show view and its watchers are taken off before the swap. The new
            // EditableText's view is added beneath the handwriting view and gets the watchers,
            // and initEditText runs again even when null is passed.
            this.removeView(editableText.getShowView());
            editableText.removeTextChangedListener(maxLinesWatcher);
            editableText.removeTextChangedListener(returnInputWatcher);
            this.editableText = editText;
            addView(editableText.getShowView(), 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            editableText.addTextChangedListener(maxLinesWatcher);
            if (!enableReturnInput) {
                editableText.addTextChangedListener(returnInputWatcher);
            }
        }
        // initEditText runs with zero padding, so any text_padding read from XML in initViews is
        // replaced.
        if (editableText != null) {
            initEditText(0);
        }
    }
    
    public void setCursorDrawableRes(int resId) {
        if (editableText != null) {
            editableText.setCursorDrawableRes(resId);
        }
    }
    
    /**
     * Must run after editableText is assigned. It clears the view ID, sets padding, requests
     * focus, installs the listeners and fetches a new InputConnection, which replaces the one kept
     * from the previous editor.
     */
    private void initEditText(int padding) {
        editableText.setId(View.NO_ID);
        editableText.setPadding(padding, padding,
                padding, padding);

        editableText.requestFocusFromTouch();

        editableText.setEditableTextListener(this);
        editableText.setOnFocusChangeListener(focusChangeListener);
        // While the popup is showing, every touch on the editor is consumed and ACTION_UP
        // dismisses the popup, so the first tap after candidates appear closes them instead of
        // moving the cursor.
        editableText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (candidateWindow != null && candidateWindow.isShowing()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        hideCandidateWindow();
                    }
                    return true;
                }
                return false;
            }
        });
        // Side-key clicks fall back to the editor's own action popup when no client listener is
        // set; pen and finger clicks are forwarded only to a client listener.
        editableText.setClickEventistener(new EditableText.ClickEventListener() {
            
            @Override
            public void onSideKeyClicked() {
                if (clickEventListener != null) {
                    clickEventListener.onSideKeyClicked();
                } else {
                    editableText.updateSideKeyActionPopup();
                }
            }
            
            @Override
            public void onPenClicked() {
                if (clickEventListener != null) { 
                    clickEventListener.onPenClicked();
                }
            }
            
            @Override
            public void onFiguerClicked() {
                if (clickEventListener != null) {
                    clickEventListener.onFiguerClicked();
                }
            }
        });
      
        // The editor fills in a fresh EditorInfo; only the returned connection is kept.
        EditorInfo editorInfo = new EditorInfo();
        inputConnection = editableText.onCreateInputConnection(editorInfo);
    }

    private void initViews(Context context, AttributeSet attributeSet) {

        // Views created in code have no ID by default; NO_ID is set here to make that explicit.
        handwritingView.setId(View.NO_ID);

        controlBarView.setId(View.NO_ID);

        int textPadding = 0;
        if (attributeSet != null) {
            TypedArray a = null;
            try {
                a = context.getTheme().obtainStyledAttributes(attributeSet,
                        R.styleable.FreeInput, 0, 0);
                // getDimension gives a float in pixels, and the cast truncates it, so 10.7 becomes
                // 10.
                textPadding = (int) a.getDimension(
                        R.styleable.FreeInput_text_padding, 0);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }
        
        // edit text fills the whole layout
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The editor is added first and the handwriting view after it, so the handwriting layer is
        // drawn above the text and receives touches first.
        addView(editableText.getShowView(), lp);

        initEditText(textPadding);
        
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(handwritingView, lp2);
        handwritingView.setRecognizeCallback(this);
        handwritingView.setHandwritingEventListener(handwritingListener);
        
        // The candidate bar is created here but only attached once the popup is created or a
        // container is supplied.
        candidateBar = new CandidateBar(context);
        candidateBar.setCandidateListener(this);

        controlBarView.setInputResultListener(inputResultListener);
        
        // The instance from PinyinComponent.getInstance() is handed to the candidate bar and later
        // initialized on attach.
        pinyinComponent = PinyinComponent.getInstance();
        candidateBar.setPinyinService(pinyinComponent);
        candidateBar.setFreeInputEditor(this);
    }
    
    private Point positionToPoint(EditableText.PositionInfo pos) {
        if (pos != null) {
            // Converts the editor's cursor position into this view's coordinates by subtracting
            // top padding and editor scroll. Example: topX 40, topY 200, paddingTop 8, scrollY 50
            // gives (40, 142).
            return new Point(pos.topX, pos.topY - getPaddingTop() - editableText.getScrollY());
        }
        return null;
    }
    
    /**
     * The popup size is fixed at creation from the view's width at that moment and is not
     * recomputed when the view is later resized.
     */
    private void createCandidateWindow() {
        candidateWindow = new PopupWindow();
        candidateWindow.setWidth(getCandidateWindowWidth());
        candidateWindow.setHeight(getCandidateWindowHeight());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        candidateBar.setLayoutParams(params);
        candidateWindow.setContentView(candidateBar);
    }
    
    /**
     * Places the popup so its bottom edge sits at y, above the cursor line, then converts to
     * window coordinates and pulls it left if it would pass this view's right edge; the left edge
     * is not clamped. Example: view at (100, 300), width 600, popup 400 by 80, cursor (350, 120)
     * gives y 340 and x 450, and because 850 exceeds 700, x becomes 300.
     */
    private Point computeWindowPosition(int x, int y) { 
        int yL = y - candidateWindow.getHeight();
        Point point = new Point();
        int[] xy = new int[2];
        getLocationInWindow(xy);
        point.x = x + xy[0];
        point.y = yL + xy[1];
        if (point.x + candidateWindow.getWidth() > xy[0] + getWidth()) {
            point.x = xy[0] + getWidth() - candidateWindow.getWidth();
        } 
        return point;
    }
    
    private EditableText.PositionInfo getCursorPosition() {
        // The cursor is taken as the selection start, so with a selection the popup follows its
        // beginning.
        int offset = editableText.getSelectionStart();
        return editableText.getOffsetPositonInfo(offset);
    }
    
    private int getCandidateWindowWidth() {
        int width = getContext().getResources()
                .getDimensionPixelSize(R.dimen.candidate_popup_window_width);
        int minWidth = getContext().getResources()
                .getDimensionPixelSize(R.dimen.candidate_popup_window_mini_width);
        // The configured width is capped at the view width and then raised to the minimum, so the
        // minimum wins on narrow views. Example: dimen 500, minimum 300, view 400 gives 400; a
        // view of 200 gives 300. Before layout the view width is 0, which also yields the minimum.
        if (width > getWidth()) {
            width = getWidth();
        }
        if (width < minWidth) {
            width = minWidth;
        }
        return width;
    }
    
    private int getCandidateWindowHeight() {
        return getContext().getResources()
                .getDimensionPixelSize(R.dimen.candidate_popup_window_height);
    }
    
    /**
     * Replays the tap to the editor as a single synthetic ACTION_UP at the tap point, recycles the
     * event, and then reports a pen click to the client listener.
     */
    private void performPenClick(float x, float y) {
        MotionEvent event = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        editableText.onTouchEvent(event);
        event.recycle();
        if (clickEventListener != null) {
            clickEventListener.onPenClicked();
        }
    }

    public void setClickEventListener(EditableText.ClickEventListener listener) {
        clickEventListener = listener;
    }
    
    /**
     * Lets a client observe editor text changes; onTextChanged forwards the editor's arguments
     * unchanged.
     */
    public interface FreeInputTextChangeListener {
        void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter);
    }

    @Override
    public void selectCandidate(String can, boolean triggerInput) {
        // A triggered selection always commits and records its time unless it directly follows a
        // deleteCandidate. An untriggered one commits only if more than 1000 ms have passed since
        // that time. Example: a commit at t, then an untriggered selection at t+400, is ignored;
        // at t+1500 it is committed. The deletion flag is cleared after every selection.
        if (triggerInput) {
            inputConnection.commitText(can, 0);
            if (!candidateDeleted) {
                lastCommitTime = System.currentTimeMillis();
            }
        } else {
            if ((System.currentTimeMillis() - lastCommitTime) > 1000) {
                inputConnection.commitText(can, 0);
            }
        }
        candidateDeleted = false;
    }

    @Override
    public void deleteCandidate(int len) {
        // Deletes len units through the editor and marks the deletion, so the next triggered
        // commit does not reset the timer used by selectCandidate.
        candidateDeleted = true;
        editableText.delete(len);
    }  
    
    public void setHint(String hint) {
        // Passes the hint and its color on to the editor unchanged.
        editableText.setEditabkeTextHint(hint);
    }
    
    public void setHintTextColor(int color) {
        editableText.setEditabkeTextHintTextColor(color);
    }

}
