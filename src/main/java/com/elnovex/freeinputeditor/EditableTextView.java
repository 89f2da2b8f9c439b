/*
 * Extends EditText with pen, finger and side-key handling for the EditableText interface. Raw
 * touches go to TouchEventUtil, which calls back onPenTouch, onFingerClick, onLongClick,
 * onSideKeyTouch and onScrollBy. A selection-mode flag is kept in step with the action mode bar,
 * the selection arrows and the listener. Entering the mode shows the arrows and starts the bar;
 * leaving it stops both. Text and selection changes leave the mode once the selection is empty.
 * maxScrollY is recomputed on layout and on text change, and it bounds scrolling.
 */
package com.elnovex.freeinputeditor;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elnovex.freeinputeditor.component.SelectionActionModeBar;
import com.elnovex.freeinputeditor.component.SelectionArrows;
import com.elnovex.freeinputeditor.component.SideKeyActionPopup;
import com.elnovex.freeinputeditor.utils.ClipboardUtil;
import com.elnovex.freeinputeditor.utils.TouchEventUtil;
import com.elnovex.freeinputeditor.view.EditableText;

import java.lang.reflect.Field;

public class EditableTextView extends EditText implements
		SelectionArrows.OnSelectionArrowDragListener, TouchEventUtil.TouchEventListener,
		EditableText {
	private EditableTextListener editableTextListener;

	private TouchEventUtil touchEventUtil;

	/**
	 * True between enterSelectionMode and exitSelectionMode; both check it so their one-time work
	 * is not repeated.
	 */
	private boolean selectionMode;

	/**
	 * Never changed in this class, so appendNewlineIfNeeded always proceeds to its position check.
	 */
	private boolean appendNewlineOnPenUp = true;

	private SelectionActionModeBar selectionActionModeBar;

	private SideKeyActionPopup sideKeyActionPopup;

	private SelectionArrows selectionArrows;

	private ClickEventListener clickEventListener;

	/**
	 * The largest scrollY that onScrollBy allows: content height minus inner view height, never
	 * below 0.
	 */
	private int maxScrollY;

	private Context context;

	public EditableTextView(Context context) {
		super(context);
		this.context = context;
		initComponents();
	}

	public EditableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initComponents();
	}

	public EditableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initComponents();
	}

	/**
	 * Each constructor calls this after super. Callbacks fired during the EditText constructor
	 * therefore see these fields as null, which is why onTextChanged and onSelectionChanged check
	 * them.
	 */
	private void initComponents() {
		touchEventUtil = new TouchEventUtil(this);
		touchEventUtil.setTouchEventListener(this);
		selectionActionModeBar = new SelectionActionModeBar(context, this);
		selectionArrows = new SelectionArrows(this);
		selectionArrows.setOnArrowDragListener(this);
		sideKeyActionPopup = new SideKeyActionPopup(this);
	}

	@Override
	public void setCursorDrawableRes(int editCursorRes) {
		// Writes a private field two class levels above the runtime class, that is, on TextView
		// when this class is used directly. If the field is missing or inaccessible, only a stack
		// trace is printed and the cursor stays as it was.
		try {
			Field f = getClass().getSuperclass().getSuperclass()
					.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.setInt(EditableTextView.this, editCursorRes);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The text height may have changed, so the scroll limit is refreshed before listeners run.
		updateMaxScrollY();
		if (editableTextListener != null) {
			editableTextListener.onTextChanged(text, start, lengthBefore,
					lengthAfter);
		}

		// Deleting or replacing the selected text leaves an empty selection, so selection mode
		// ends here.
		if (selectionMode && !hasSelection()) {
			exitSelectionMode();
		}
		if (sideKeyActionPopup != null) {
			sideKeyActionPopup.dismiss();
		}
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);

		if (editableTextListener != null) {
			editableTextListener.onSelectionChanged(selStart, selEnd);
		}
		if (selectionArrows != null) {
			selectionArrows.updatePosBySelection();
		}
		// dismiss select mode
		if (!hasSelection()) {
			if (touchEventUtil != null && !touchEventUtil.isTouching()) {
				if (selectionArrows != null && !selectionArrows.isTouchArrow()) {
					exitSelectionMode();
				}
			}
		} else if (sideKeyActionPopup != null) {
			sideKeyActionPopup.dismiss();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (editableTextListener != null) {
			editableTextListener.onScrollChanged(t, oldt);
		}
		// The arrows and the popup are placed from text coordinates, so they must move whenever
		// the view scrolls.
		selectionArrows.updatePosBySelection();
		sideKeyActionPopup.updatePosition();
	}

	private void updateMaxScrollY() {
		// Example: a height of 500, paddings of 10 and 10, and a layout height of 1200 give 1200 -
		// 480 = 720. A layout height of 300 gives 0.
		int viewHeight = getHeight() - mPaddingBottom - mPaddingTop;
		int textHeight = getContentHeight();
		maxScrollY = Math.max(0, textHeight - viewHeight);
	}

	private int getContentHeight() {
		// The layout is null before the first measure, and the height counts as 0 then.
		if (getLayout() != null) {
			return getLayout().getHeight();
		} else {
			return 0;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateMaxScrollY();
	}

	@Override
	public void setEditableTextListener(EditableTextListener l) {
		this.editableTextListener = l;
	}

	@Override
	public void setClickEventistener(ClickEventListener l) {
		this.clickEventListener = l;
	}

	@Override
	public void updateSideKeyActionPopup() {
		if (sideKeyActionPopup.isShowing()) {
			sideKeyActionPopup.updatePosition();
		} else if (ClipboardUtil.hasContent(context)){
			sideKeyActionPopup.show();
		}
	}

	@Override
	public PositionInfo getOffsetPositonInfo(int offset) {
		Layout layout = getLayout();
		if (layout != null) {
			int line = layout.getLineForOffset(offset);
			int top = layout.getLineTop(line);
			int bottom = layout.getLineBottom(line);
			int x = (int) layout.getPrimaryHorizontal(offset);
			return new PositionInfo(x, top, bottom - top);
		} else {
			return null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchEventUtil.touch(event);
	}

	/**
	 * Deletes up to length characters before the selection end, clamped at the text start. For
	 * example, end 3 and length 5 delete the range 0..3. At offset 0 nothing is deleted.
	 */
	@Override
	public void delete(int length) {
		int start = this.getSelectionEnd();
		if (start - length < 0) {
			length = start;
		}
		if (start != 0) {
			getEditableText().delete(start - length, start);
		}
	}

	@Override
	public void deleteSelection() {
		int start = getSelectionStart();
		int end = getSelectionEnd();
		// The selection can be anchored after its end, so the bounds are ordered before the
		// delete.
		if (start > end) {
			int temp = end;
			end = start;
			start = temp;
		}
		getEditableText().delete(start, end);
	}

	@Override
	public void onSelectionArrowDragFinish() {
		if (!hasSelection()) {
			exitSelectionMode();
		}
	}

	private void enterSelectionMode() {
		// The arrows are re-shown even when the mode is already on, because a side-key ACTION_DOWN
		// dismisses them without leaving the mode.
		if (!selectionArrows.isShowing()) {
			selectionArrows.show();
		}
		if (selectionMode) {
			return;
		}
		selectionMode = true;
		selectionActionModeBar.startSelectionActionMode();
		if (editableTextListener != null) {
			editableTextListener.onToSelectionMode();
		}
	}

	private void exitSelectionMode() {
		if (!selectionMode) {
			return;
		}
		selectionMode = false;
		if (selectionActionModeBar != null) {
			selectionActionModeBar.stopSelectionActionMode();
		}
		if (selectionArrows != null) {
			selectionArrows.dismiss();
		}
		if (editableTextListener != null) {
			editableTextListener.onToNormalMode();
		}
	}

	@Override
	public boolean onPenTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// A pen release moves the caret to the character under the pen. The newline check then
			// runs with the caret already set.
			int offset = getOffsetForPoint(event.getX(), event.getY());
			setSelection(offset);
			sideKeyActionPopup.dismiss();
			requestFocus();
			appendNewlineIfNeeded(event);
			break;
		}
		return true;
	}

	/**
	 * Clamps y into the content area, then adds the scroll to get layout coordinates. For example,
	 * padding top 20 and y = 10 give 0. A layout must exist.
	 */
	private int getLineForY(float y) {
		y = Math.max(0, y - getTotalPaddingTop());
		y = Math.min(getHeight() - getTotalPaddingBottom() - 1, y);
		y += getScrollY();
		Layout layout = getLayout();
		return layout.getLineForVertical((int) y);
	}

	/**
	 * Same clamping for x; the offset returned is the nearest one on that line.
	 */
	private int getOffsetForPoint(float x, float y) {
		int line = getLineForY(y);
		x = Math.max(0, x - getTotalPaddingLeft());
		x = Math.min(getWidth() - getTotalPaddingRight() - 1, x);
		x += getScrollX();
		return getLayout().getOffsetForHorizontal(line, x);
	}

	private void appendNewlineIfNeeded(MotionEvent event) {
		Layout layout = getLayout();
		if (appendNewlineOnPenUp) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				int lastStart;
				int lastLine = layout.getLineCount() - 1;
				if (lastLine < 0) {
					lastLine = 0;
				}
				lastStart = layout.getLineStart(lastLine);
				int lastEnd = layout.getLineEnd(lastLine);
				// Appends only when the touch lies below the text and the last line has
				// characters. For example, paddingTop 20, scroll 0 and y 450 give 430, which
				// exceeds a height of 400. After the append the last line is empty, so a second
				// tap adds nothing.
				if (event.getY() - getTotalPaddingTop() + getScrollY() > layout.getHeight()
						&& lastStart != lastEnd) {
					append("\n");
				}
			}
		}
	}

	@Override
	public void onFingerClick(MotionEvent e) {
		int offset = getOffsetForPoint(e.getX(), e.getY());
		// A tap on the caret's current offset toggles the soft keyboard; a tap elsewhere moves the
		// caret there.
		if (getSelectionEnd() == offset) {
			// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService("input_method");
			imm.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			selectAtPoint(e.getX(), e.getY());
		}
		sideKeyActionPopup.dismiss();
		appendNewlineIfNeeded(e);
		if (clickEventListener != null) {
			clickEventListener.onFiguerClicked();
		}
	}

	private void selectAtPoint(float x, float y) {
		int pos = getOffsetForPoint(x, y);
		setSelection(pos);
		requestFocus();
	}

	@Override
	public void onSideKeyClick(MotionEvent e) {
		if (clickEventListener != null) {
			clickEventListener.onSideKeyClicked();
		}
	}

	@Override
	public void onLongClick(float x, float y) {
		Layout layout = getLayout();
		int line = getLineForY(y);
		int start = layout.getLineStart(line);
		int end = layout.getLineEnd(line);

		if (end > 0 && end > start
				&& getText().charAt(end - 1) == '\n') {
			setSelection(start, end - 1);
		} else {
			setSelection(start, end);
		}

		if (hasSelection()) {
			enterSelectionMode();
		} else {
			updateSideKeyActionPopup();
		}
	}

	@Override
	public boolean onSideKeyTouch(MotionEvent event) {
		// A side-key drag: DOWN places the caret and hides the arrows, MOVE extends from the
		// selection start, and UP enters the mode or leaves it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selectAtPoint(event.getX(), event.getY());
			selectionArrows.dismiss();
			break;
		case MotionEvent.ACTION_MOVE:
			setSelection(getSelectionStart(),
					getOffsetForPoint(event.getX(), event.getY()));
			break;
		case MotionEvent.ACTION_UP:
			if (hasSelection()) {
				enterSelectionMode();
			} else {
				exitSelectionMode();
			}
			break;
		}
		return true;
	}

	@Override
	public boolean onScrollBy(int dx, int dy) {
		boolean over = false;
		// Keeps scrollY within 0..maxScrollY and reports true when dy was clamped. For example,
		// scrollY 700, max 720 and dy 50 give dy 20 and true.
		if (getScrollY() + dy > maxScrollY) {
			dy = maxScrollY - getScrollY();
			over = true;
		} else if (getScrollY() + dy < 0) {
			dy = -getScrollY();
			over = true;
		}
		scrollBy(dx, dy);
		return over;
	}

	@Override
	public void onScrollFling(int velocityY) {

	}

	@Override
	public void setEditabkeTextHint(String editabkeTextHint) {
		setHint(editabkeTextHint);
	}

	@Override
	public void setEditabkeTextHintTextColor(int editableTextHintTextColor) {
		setHintTextColor(editableTextHintTextColor);
	}

	@Override
	public View getShowView() {
		return this;
	}

}
