/*
 * Adapts an InkBrowser handwriting surface to the EditableText interface, so callers can drive it
 * the way they drive a text field. Text input, cursor geometry and the input connection are passed
 * on to the browser or to the TextBlockInputUI it returns. When that UI is absent, text is dropped
 * and cursor queries return null. Construction builds a touch helper, selection arrows and a
 * side-key popup on the same browser, and registers this object as the listener for the first two.
 * A pen release dismisses the popup and then requests focus.
 */
package com.elnovex.freeinputeditor;

import android.content.Context;
import android.graphics.PointF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.elnovex.freeinputeditor.textblockcomponent.TextBlockSelectionArrows;
import com.elnovex.freeinputeditor.textblockcomponent.TextBlockSideKeyActionPopup;
import com.elnovex.freeinputeditor.utils.TextBlockTouchEventUtil;
import com.elnovex.freeinputeditor.utils.TouchEventUtil;
import com.elnovex.freeinputeditor.view.EditableText;
import com.elnovex.widget.InkBrowser;
import com.elnovex.widget.ui.TextBlockInputUI;

public class EditableTextBlock implements TextBlockSelectionArrows.OnTextBlockSelectionArrowDragListener,
        TouchEventUtil.TouchEventListener, EditableText {
    private InkBrowser inkBrowser;

    private EditableTextListener editableTextListener;

    private TextBlockTouchEventUtil touchEventUtil;

    private boolean selectionMode;

    private boolean appendNewlineOnPenUp = true;

    private TextBlockSideKeyActionPopup sideKeyActionPopup;

    private TextBlockSelectionArrows selectionArrows;

    private ClickEventListener clickEventListener;

    private Context context;

    private int pendingOffset;

    /**
     * The browser is stored before initComponents runs, because every helper is built from it.
     */
    public EditableTextBlock(Context context, InkBrowser inkBrowser) {
        this.inkBrowser = inkBrowser;
        this.context = context;
        initComponents();
    }

    /**
     * The touch helper and the arrows report back to this object through the listener interfaces
     * it implements, so events reach onPenTouch and the drag callbacks here.
     */
    private void initComponents() {
        touchEventUtil = new TextBlockTouchEventUtil(inkBrowser);
        touchEventUtil.setTouchEventListener(this);
        selectionArrows = new TextBlockSelectionArrows(inkBrowser);
        selectionArrows.setOnArrowDragListener(this);
        sideKeyActionPopup = new TextBlockSideKeyActionPopup(inkBrowser);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Only ACTION_UP triggers work, but true is returned for every action, so DOWN and MOVE are
     * consumed as well. On release the popup is dismissed before focus is requested and before
     * handlePenUp sees the event.
     */
    @Override
    public boolean onPenTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                computeOffset(event.getX(), event.getY());
                sideKeyActionPopup.dismiss();
                requestFocus();
                handlePenUp(event);
                break;
        }
        return true;
    }

    private int computeOffset(float x, float y) {
        computeLine(y);
        return 1;
    }

    private int computeLine(float y) {
        return 1;
    }

    private void handlePenUp(MotionEvent event) {
    }

    /**
     * The InkBrowser is the view that is actually on screen, so it is returned in place of this
     * non-view object.
     */
    @Override
    public View getShowView() {
        return this.inkBrowser;
    }

    @Override
    public void selectAll() {

    }

    @Override
    public void setFilters(InputFilter[] filters) {
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {

    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
    }

    @Override
    public void setSelection(int selectionStart) {
    }

    @Override
    public Editable getText() {
        return null;
    }

    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public void setTextSize(float size) {
    }

    @Override
    public void setTextColor(int color) {
    }

    @Override
    public void setText(CharSequence text) {
        // pass the text on to the handwriting view
        TextBlockInputUI textBlockInputUi = inkBrowser.getUI(TextBlockInputUI.class);
        // Without a TextBlockInputUI the text is silently discarded. The argument must be non-null
        // because toString is called on it.
        if (textBlockInputUi != null) {
            textBlockInputUi.inputText(text.toString());
        }
    }

    /**
     * The input method connects to the InkBrowser itself, so keyboard input goes to that view
     * rather than through this object.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return inkBrowser.onCreateInputConnection(outAttrs);
    }

    /**
     * Returns the top of the cursor as reported by TextBlockInputUI, or null when the browser has
     * no such UI.
     */
    public PointF getCursorTop() {
        TextBlockInputUI textBlockInputUi = inkBrowser.getUI(TextBlockInputUI.class);
        if (textBlockInputUi != null) {

            return textBlockInputUi.getCursorTop();
        }
        return null;
    }

    /**
     * Returns the bottom of the cursor, also null when the UI is absent; getOffsetPositonInfo
     * pairs it with getCursorTop.
     */
    public PointF getCursorBottom() {
        TextBlockInputUI textBlockInputUi = inkBrowser.getUI(TextBlockInputUI.class);
        if (textBlockInputUi != null) {
            return textBlockInputUi.getCursorBottom();
        }
        return null;
    }

    @Override
    public int getScrollY() {
        return 0;
    }

    @Override
    public void setId(int id) {
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
    }

    @Override
    public void onFingerClick(MotionEvent e) {

    }

    @Override
    public void setEditableTextListener(EditableTextListener l) {
    }

    @Override
    public boolean hasSelection() {
        return false;
    }

    @Override
    public void setClickEventistener(ClickEventListener l) {
    }

    @Override
    public void updateSideKeyActionPopup() {
    }

    @Override
    public int getSelectionStart() {
        return 0;
    }

    @Override
    public int getSelectionEnd() {
        return 0;
    }

    /**
     * Builds the position from the current cursor ends. The height is bottom.y minus top.y. For
     * example, top (40.7, 100) and bottom (40.7, 132) give PositionInfo(40, 100, 32), since the
     * casts drop fractions. Returns null if either point is missing.
     */
    @Override
    public PositionInfo getOffsetPositonInfo(int offset) {
        PointF p1 = getCursorTop();
        PointF p2 = getCursorBottom();
        if (p1 != null && p2 != null) {
            return new PositionInfo((int) p1.x, (int) p1.y, (int) (p2.y - p1.y));
        } else {
            return null;
        }
    }

    @Override
    public void delete(int offset) {
    }

    @Override
    public void deleteSelection() {
    }

    @Override
    public void onLongClick(float x, float y) {
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener onKeyListener) {
    }

    @Override
    public void onSideKeyClick(MotionEvent e) {
    }

    @Override
    public boolean onSideKeyTouch(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScrollBy(int dx, int dy) {
        return false;
    }

    @Override
    public void onSelectionArrowDragFinish() {
    }

    @Override
    public void onScrollFling(int velocityY) {
    }

    @Override
    public boolean requestFocus() {
        return true;
    }

    @Override
    public boolean requestFocusFromTouch() {
        return false;
    }

    @Override
    public void setCursorDrawableRes(int resId) {  }

    @Override
    public void setEditabkeTextHint(String editabkeTextHint) {  }

    @Override
    public void setEditabkeTextHintTextColor(int editableTextHintTextColor) { }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) { }

    @Override
    public void setGravity(int gravity) { }

}
