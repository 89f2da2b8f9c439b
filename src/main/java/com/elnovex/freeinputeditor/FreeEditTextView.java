/*
 * Extends EditText so that every touch goes through a TouchEventUtil, which calls back into the
 * pen, finger, side-key, long-press and scroll handlers here. A selection mode flag controls the
 * selection arrows and action bar. Handlers enter that mode when a selection forms and leave it
 * when the selection collapses outside a touch or arrow drag. A side-key popup offers paste when
 * no text is selected. Scrolling is clamped to maxScrollY, which is recomputed on size and text
 * changes. Text, selection and scroll changes plus mode switches are forwarded to an optional
 * FreeEditTextListener.
 */
package com.elnovex.freeinputeditor;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elnovex.freeinputeditor.component.SelectionActionModeBar;
import com.elnovex.freeinputeditor.component.SelectionArrows;
import com.elnovex.freeinputeditor.component.SideKeyActionPopup;
import com.elnovex.freeinputeditor.utils.ClipboardUtil;
import com.elnovex.freeinputeditor.utils.TouchEventUtil;
import com.elnovex.freeinputeditor.view.EditableText;

public class FreeEditTextView extends EditText implements 
                  SelectionArrows.OnSelectionArrowDragListener, TouchEventUtil.TouchEventListener {
    private SelectionActionModeBar actionModeBar;
    private SelectionArrows selectionArrows;
	private SideKeyActionPopup sideKeyPopup;
    private TouchEventUtil touchUtil;
	private FreeEditTextListener listener;
    /**
     * Largest allowed scrollY, computed as content height minus the visible height inside padding
     * and never below 0.
     */
    private int maxScrollY;
    private boolean inSelectionMode; // 处于全选状态，或者光标移动的模式
    /**
     * When true, a pen UP or finger click below the last laid-out line can append a newline.
     */
    private boolean touchInsertNewLine = true;
	private EditableText.ClickEventListener clickListener;
	
	public FreeEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHelpers();
	}

	public FreeEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initHelpers();
	}

	public FreeEditTextView(Context context) {
		super(context);
        initHelpers();
	}

    public void setEnabledTouchInsertNL(boolean enabled) {
        touchInsertNewLine = enabled;
    }
	
	public void setClickEventistener(EditableText.ClickEventListener listener) {
		this.clickListener = listener;
	}
		

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMaxScroll();
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Arrows follow the selection when there is one. Otherwise the side-key popup is
        // repositioned.
        if (hasSelection())
            selectionArrows.updatePosBySelection();
        else
            sideKeyPopup.updatePosition();
    }

    @Override protected void onDetachedFromWindow() {
        selectionArrows.dismiss();
		sideKeyPopup.dismiss();
        super.onDetachedFromWindow();
    }
	
	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		// The null checks here and in onSelectionChanged cover calls that arrive before
		// initHelpers, such as from the superclass constructor.
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateMaxScroll();
		if (listener != null)
			listener.onTextChanged(text, start, lengthBefore,
					lengthAfter);
		// An edit that removes the selection ends selection mode.
		if (inSelectionMode && !hasSelection())
			exitSelectionMode();
		if(sideKeyPopup != null){
			sideKeyPopup.dismiss();
		}
	}
	
	@Override
	protected void onScrollChanged(int horiz, int vert,
			int oldHoriz, int oldVert) {
		super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
		if(listener != null){
			listener.onScrollChanged(vert, oldVert);
		}
		selectionArrows.updatePosBySelection();
		sideKeyPopup.updatePosition();
	}

	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		if (listener != null)
			listener.onSelectionChanged(selStart, selEnd);
		if (selectionArrows != null)
			selectionArrows.updatePosBySelection();
        // A collapsed selection ends selection mode only when no touch or arrow drag is in
        // progress. This keeps a drag that briefly passes through an empty range from dropping the
        // mode. onSelectionArrowDragFinish rechecks afterward.
        if (!hasSelection()) {
            if (touchUtil != null && !touchUtil.isTouching() && 
					selectionArrows != null && !selectionArrows.isTouchArrow())
                exitSelectionMode();
        } else {
            if (sideKeyPopup != null) 
                sideKeyPopup.dismiss();
        }
	}

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hands every touch to touchUtil, which classifies it and calls the listener methods
		// below.
		return touchUtil.touch(event);
	}

	@Override
	public boolean onPenTouch(MotionEvent event) {
		// On pen release the caret jumps to the touched offset, and the view takes focus.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setSelection(getOffsetAt(event.getX(), event.getY()));
			sideKeyPopup.dismiss();
			requestFocus();
            maybeAppendNewLine(event);
		}
		return true;
	}

	@Override
	public void onFingerClick(MotionEvent event) {
		// Tapping exactly at the caret toggles the soft keyboard. Tapping elsewhere moves the
		// caret there.
		if (getSelectionEnd() == getOffsetAt(event.getX(), event.getY())) {
			InputMethodManager immService = (InputMethodManager) getContext().getSystemService
				((Context.INPUT_METHOD_SERVICE));
			immService.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else 
			moveSelectionTo(event.getX(), event.getY());
		sideKeyPopup.dismiss();
        maybeAppendNewLine(event);
		if (clickListener != null) {
			clickListener.onFiguerClicked();
		}
	}

	@Override
	public void onSideKeyClick(MotionEvent event) {
		
		if (clickListener != null) {
			clickListener.onSideKeyClicked();
		}
	}

	@Override
	public void onLongClick(float x, float y) {
		final Layout layout = getLayout();
		final int line = getLineAt(y);
		int start = layout.getLineStart(line);
		int end = layout.getLineEnd(line);
		if (end > 0 && end > start && getText().charAt(end - 1) == '\n') 
			end--;
		setSelection(start, end);
		if (hasSelection()) { // 直接选中文本时，直接进入到选择模式
			enterSelectionMode();
		} else { // 未选中文本, 显示SideKeyPopup
			showPastePopup();
		}
	}

	/**
	 * Shows the popup only when the clipboard has content. An already visible popup is just
	 * repositioned.
	 */
	void showPastePopup() {
		if (sideKeyPopup.isShowing()) 
			sideKeyPopup.updatePosition();
		else {
			if (ClipboardUtil.hasContent(mContext))
				sideKeyPopup.show();
		}
	}
	
	@Override
	public boolean onSideKeyTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setSelection(getSelectionStart(), getOffsetAt(event.getX(), event.getY()));
			break;
		case MotionEvent.ACTION_DOWN:
			moveSelectionTo(event.getX(), event.getY());
			selectionArrows.dismiss();
			break;
		case MotionEvent.ACTION_UP:
			if (hasSelection()) 
				enterSelectionMode();
			else
				exitSelectionMode();
			break;
		}
		return true;
	}

	@Override
	public boolean onScrollBy(int dx, int dy) {
		boolean attachEdge = false;
		if (mScrollY + dy > maxScrollY) {
			dy = maxScrollY - mScrollY;
			attachEdge = true;
		}
		else if (mScrollY + dy < 0) {
			dy = - mScrollY;
			attachEdge = true;
		}
		scrollBy(dx, dy);
		return attachEdge;
	}
	
	@Override
	public void onScrollFling(int velocity) {
		
	}

	@Override
	public void onSelectionArrowDragFinish() {
		if (!hasSelection()) exitSelectionMode();
	}

	public static class PositionInfo {
		int posY;
		int posX;
		int height;		
		public PositionInfo(int posX, int posY, int height) {
			this.posY = posY;
			this.posX = posX;
			this.height = height;
		}
	}
	
	public void setEditTextChangeListener (FreeEditTextView.FreeEditTextListener l) {
		listener = l;
	}
	
	/**
	 * Selection start can exceed end after a backward selection, so the XOR swap orders them
	 * before deleting. For example, (7, 3) becomes (3, 7).
	 */
	public void deleteSelection() {
		int start = getSelectionStart();
		int end = getSelectionEnd();
		if (start > end) {
			start ^= end;
			end ^= start;
			start ^= end;
		}
		getEditableText().delete(start, end);
	}

	/**
	 * Deletes up to n chars before the selection end, clamped at 0. For example, end 2 and n 5
	 * delete 0..2. With the caret at 0 nothing is deleted.
	 */
	public void delete(int n) {
		int end = getSelectionEnd();
		int start = end - n;
		if (start < 0) start = 0;
		if (end != 0) 
			getEditableText().delete(start, end);
	}

	/**
	 * Returns the caret x, the line top and the line height for an offset, or null before layout
	 * exists.
	 */
	public FreeEditTextView.PositionInfo getOffsetPositonInfo(int offset) {
		final Layout layout = getLayout();
		if (layout != null) {
			final int line = layout.getLineForOffset(offset);
			final int top = layout.getLineTop(line);
			final int bottom = layout.getLineBottom(line);
			int caretOffsetX = (int) layout.getPrimaryHorizontal(offset);
			return new PositionInfo(caretOffsetX, top, bottom - top);
		}
		return null;
	}

    /**
     * Idempotent. It returns immediately when not in selection mode, so listeners hear
     * onToNormalMode once.
     */
    private void exitSelectionMode() {
        if (!inSelectionMode)
            return;
        inSelectionMode = false;
        if (actionModeBar != null)
            actionModeBar.stopSelectionActionMode();
        if (selectionArrows != null)
            selectionArrows.dismiss();
        if (listener != null)
            listener.onToNormalMode();
    }

	/**
	 * Arrows are re-shown even when already in selection mode, since a side-key DOWN may have
	 * dismissed them. The action bar and listener are triggered only on the first entry.
	 */
	private void enterSelectionMode() {
		if (!selectionArrows.isShowing()) {
			selectionArrows.show();
        }
		if (inSelectionMode)
			return;
		inSelectionMode = true;
		actionModeBar.startSelectionActionMode();
		if (listener != null)
			listener.onToSelectionMode();
	}

	private void moveSelectionTo(float x, float y){
		setSelection(getOffsetAt(x, y));
		requestFocus();
	}
	
	/**
	 * Clamps y into the padded content area and then adds scrollY to get layout coordinates. For
	 * example, with top padding 10 and scroll 200, y=5 maps to 200.
	 */
	private int getLineAt(float y) {
		y = Math.max(0, y - getTotalPaddingTop());
		y = Math.min(getHeight() - getTotalPaddingBottom() - 1, y);
		y += getScrollY();
		final Layout layout = getLayout();
		return layout.getLineForVertical((int) y);
	}
	
	/**
	 * Same clamping for x as getLineAt does for y, then asks the layout for the nearest offset on
	 * that line.
	 */
	private int getOffsetAt(float x, float y) {
        int line= getLineAt(y);
		x = Math.max(0, x - getTotalPaddingLeft());
		x = Math.min(getWidth() - getTotalPaddingRight() - 1, x);
		x += getScrollX();
		final Layout layout = getLayout();
        return layout.getOffsetForHorizontal(line, x);
	}

    /**
     * For example, a layout height of 1500 in an 800 px view with 20 px top and bottom padding
     * gives 740.
     */
    private void updateMaxScroll() {
        maxScrollY = Math.max(0, getContentHeight()
                - (getHeight() - mPaddingBottom - mPaddingTop));	
    }
    
    private int getContentHeight() {
    	if (getLayout() != null) {
    		return getLayout().getHeight();
    	}
    	return 0;
    }

    private void initHelpers() {
        touchUtil = new TouchEventUtil(this);
        touchUtil.setTouchEventListener(this);
        actionModeBar = new SelectionActionModeBar(mContext, this);
        selectionArrows = new SelectionArrows(this);
        selectionArrows.setOnArrowDragListener(this);
        sideKeyPopup = new SideKeyActionPopup(this);
    }

    /**
     * Appends "\n" only on UP, when the touch lies below the full layout height and the last line
     * is not empty. Repeated taps therefore add at most one empty line.
     */
    private void maybeAppendNewLine(MotionEvent event) {
        final Layout layout = getLayout();
        if (!touchInsertNewLine || event.getAction() != MotionEvent.ACTION_UP)
            return;
        int lineCount = layout.getLineCount() - 1;
        if (lineCount < 0) lineCount = 0;
        if (event.getY() - getTotalPaddingTop() + getScrollY() > layout.getHeight() &&
                layout.getLineStart(lineCount) != layout.getLineEnd(lineCount))
            append("\n");
    }


    public static interface FreeEditTextListener {
    	public void onToNormalMode();
    	public void onToSelectionMode();
    	public void onTextChanged(CharSequence s, int start, int before, int count);
    	public void onSelectionChanged (int selStart, int selEnd);
    	public void onScrollChanged(int currentY, int oldY);

    }


}
