/*
 * Declares what an editor component must offer the input editor: selection, text and listener
 * access shaped like Android's TextView and View methods, plus offset position lookup, cursor and
 * hint styling, and hooks for mode, scroll and click events. Implementations report changes
 * through EditableTextListener and clicks through ClickEventListener.
 */
package com.elnovex.freeinputeditor.view;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public interface EditableText {
	// 文本编辑框可能要展示自定义的View，比如混合编辑的编辑框WrapDrawingEditor，否则它返回null
	public View getShowView();
	
	public int getSelectionStart();

	public int getSelectionEnd();

	public void setSelection(int i);

	public void setOnKeyListener(View.OnKeyListener l);

	public void addTextChangedListener(TextWatcher textWatcher);

	public void selectAll();

	public void setText(CharSequence text);

	public void deleteSelection();

	public void delete(int startNumber);

	public void setTextSize(float size);

	public void setTextColor(int color);

	public void setEditableTextListener(EditableTextListener editableTextListener);

	public void setFilters(InputFilter[] inputFilters);

	public Editable getText();

	public InputConnection onCreateInputConnection(EditorInfo outAttrs);

	public boolean requestFocus();

	public void setOnFocusChangeListener(View.OnFocusChangeListener l);

	public void setGravity(int gravity);

	public void setPadding(int left, int top, int right, int bottom);

	public int getLineCount();

	/**
	 * Gives the position of a text offset as a PositionInfo.
	 */
	PositionInfo getOffsetPositonInfo(int offset);

	public int getScrollY();

	public void setCursorDrawableRes(int resId);

	public boolean hasSelection();

	public void setId(int id);

	public void removeTextChangedListener(TextWatcher mWatcher);

	public void setEditabkeTextHint(String hintInput);

	public void setEditabkeTextHintTextColor(int hintColor);

	public void setOnTouchListener(View.OnTouchListener touchListener);

	public boolean onTouchEvent(MotionEvent event);
	

	public boolean requestFocusFromTouch();
	
	public void updateSideKeyActionPopup();
	
	void setClickEventistener(ClickEventListener clickEventistener);

	/**
	 * The constructor takes topX before topY, the reverse of the field declaration order, so
	 * arguments follow the parameter order.
	 */
	public class PositionInfo {
		public PositionInfo(int topX, int topY, int height) {
			this.topY = topY;
			this.topX = topX;
			this.height = height;
		}

		public int topY;
		public int topX;
		public int height;
	}

	/**
	 * Receives selection, text, mode and scroll changes from an implementation registered through
	 * setEditableTextListener.
	 */
	public interface EditableTextListener {
		void onSelectionChanged(int selStart, int selEnd);

		void onTextChanged(CharSequence s, int start, int count, int after);

		void onToSelectionMode();

		void onToNormalMode();

		void onScrollChanged(int horiz, int vert);
	}
	
	/**
	 * Registered through setClickEventistener.
	 */
	public interface ClickEventListener {
		void onFiguerClicked();
		
		void onPenClicked();
		
		void onSideKeyClicked();
	}
}
