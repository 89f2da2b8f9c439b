/*
 * Shows text in a TextView that turns into an EditText in the same place when touched, and turns
 * back when the editor loses focus. Both children are stacked full width in this RelativeLayout,
 * and only one is visible at a time. setEditMode copies the text across on each switch so the two
 * stay in step, and it shows or hides the soft keyboard. The styling setters apply to both
 * children, so switching does not change how the text looks.
 */
package com.elnovex.view.switchview;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SwitchEditTextView extends RelativeLayout {
	
	public SwitchEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Each constructor passes the same attrs to both children, so XML attributes style the
		// display view and the editor alike.
		editText = new EditText(context, attrs, defStyle);
		textView = new TextView(context, attrs, defStyle);
		initViews();
	}

	public SwitchEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		editText = new EditText(context, attrs);
		textView = new TextView(context, attrs);
		initViews();
	}

	public SwitchEditTextView(Context context) {
		super(context);
		editText = new EditText(context);
		textView = new TextView(context);
		initViews();
	}

	private TextView textView;

	private EditText editText;

	/**
	 * Fires on the display view only: a press switches to the editor. Returning false leaves the
	 * event unconsumed.
	 */
	OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setEditMode(false);
			}
			return false;
		}
	};

	OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Reacts only when the editor loses focus, and switches back to the display view.
			if (v == editText && !hasFocus) {
				setEditMode(true);
			}
		}
	};

	private void initViews() {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Both children get the same params and overlap at the top; visibility decides which one
		// shows.
		addView(textView, lp);
		addView(editText, lp);
		editText.setOnFocusChangeListener(focusChangeListener);
		textView.setOnTouchListener(touchListener);
		textView.setCursorVisible(false);
		// The editor starts GONE, so display mode is the initial state.
		editText.setVisibility(View.GONE);
	}

	/**
	 * true leaves the editor: it commits the typed text to the display view and hides the
	 * keyboard. false enters the editor: it copies the displayed text in and gives the editor
	 * focus.
	 */
	private void setEditMode(boolean edit) {
		if (edit) {
			textView.setText(editText.getText());
			editText.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			showSoftInput(false);
		} else {
			editText.setText(textView.getText());
			editText.setVisibility(View.VISIBLE);
			editText.requestFocus();
			// Puts the cursor after the last character; for "abc" the selection is 3.
			editText.setSelection(textView.getText().length());
			textView.setVisibility(View.GONE);
			showSoftInput(true);
		}
	}
	
	public void showSoftInput(boolean isshow) {
		InputMethodManager mInputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isshow) {
			// If showSoftInput reports failure, falls back to forcing the keyboard through this
			// view's window token.
			if (!mInputMethodManager.showSoftInput(editText, 0)) {
				mInputMethodManager.toggleSoftInputFromWindow(getWindowToken(),
						InputMethodManager.SHOW_FORCED, 0);
			}
		} else {
			mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	/**
	 * Does the same as the editor losing focus: commits the edit and hides the keyboard.
	 */
	public void removeFocuse() {
		setEditMode(true);
	}

	/**
	 * Reads the display view, so text typed in the editor is returned only after switching back.
	 */
	public CharSequence getText() {
		return textView.getText();
	}

	public void setText(CharSequence sequence) {
		textView.setText(sequence);
		editText.setText(sequence);
	}

	public void setTextSize(float size) {
		textView.setTextSize(size);
		editText.setTextSize(size);
	}

	/**
	 * Watchers attach to the editor only; they also fire when setText or setEditMode writes the
	 * editor's text.
	 */
	public void addTextChangedListener(TextWatcher textWatcher) {
		editText.addTextChangedListener(textWatcher);
	}

	public void setTextColor(int color) {
		editText.setTextColor(color);
		textView.setTextColor(color);
	}

	public void setHint(String hint) {
		textView.setHint(hint);
		editText.setHint(hint);
	}

	public void setHint(int resid) {
		textView.setHint(resid);
		editText.setHint(resid);
	}
}
