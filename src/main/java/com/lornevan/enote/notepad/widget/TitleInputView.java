/*
 * A page-title editing panel built around a HandwritingTextEditor's EditText, with buttons for
 * backspace, copying the previous page's title and switching input mode. Showing the view reloads
 * the current title from PageModel and plays an entry animation. Hiding it or calling saveTitle
 * resets the mode through showIME. saveTitle compares the trimmed text with the stored title and
 * passes a differing one to TitleChangeNotify. isShowIME is the shared mode flag that the buttons
 * and closeInput set before calling showIME.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.elnovex.widget.HandwritingTextEditor;

public class TitleInputView extends RelativeLayout {

	/**
	 * True while the soft keyboard mode is selected, false while handwriting is enabled.
	 */
	private boolean isShowIME;
	private HandwritingTextEditor mInputTextView;
	private EditText mTitleEditText;
	private TitleChangeNotify titleChangeNotify;

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.btn_copy_prev_page_title) {
				copyPrevPageTitle();
				setCursorPositionEnd();
			} else if (id == R.id.btn_backspace) {
				onBackspaceKey();
			} else if (id == R.id.btn_switch_keyboard) {
				// Flips the mode, for example false to true, which turns handwriting off and the
				// soft keyboard on.
				isShowIME = !isShowIME;
				showIME(isShowIME);
			}
		}
	};
	private OnLongClickListener longClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			int id = view.getId();
			// A long press on backspace clears the whole title. Returning false leaves the long
			// press unconsumed.
			if (id == R.id.btn_backspace) {
				mTitleEditText.setText("");
			}
			return false;
		}
	};

	public TitleInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * When false, the next hide or saveTitle skips the title comparison once and then sets this
	 * back to true.
	 */
	private boolean isNotifyTitleChange = true;

	public void setNotifyTitleChange(boolean isNotifyTitleChange) {
		this.isNotifyTitleChange = isNotifyTitleChange;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the panel itself.
		return true;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		String pageTitle = PageModel.curentPageInfo().getPageTitle();
		if (GONE == visibility) {
			isShowIME = false;
			showIME(isShowIME);

			// One-shot suppression: the flag is restored, so only this hide skips the comparison.
			if (!isNotifyTitleChange) {
				isNotifyTitleChange = true;
				return;
			}

			String newPageTitle = getTitle();
			if (!newPageTitle.equals(pageTitle)) {
				if (titleChangeNotify != null) {
				}
			}
		} else if (visibility == VISIBLE) {
			// Each show reloads the stored title, dropping any unsaved edit.
			mTitleEditText.setText(pageTitle);
			setCursorPositionEnd();
			startDisplayAnimation();
		}
	}

	public void setTitleChangeNotify(TitleChangeNotify titleChangeNotify) {
		this.titleChangeNotify = titleChangeNotify;
	}

	private void startDisplayAnimation() {
		Animation showAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.title_display_animation);
		startAnimation(showAnimation);
	}

	private void bindViews() {
		mInputTextView = (HandwritingTextEditor) findViewById(R.id.title_edit);
		ImageButton backspace = (ImageButton) findViewById(R.id.btn_backspace);
		backspace.setOnClickListener(clickListener);
		backspace.setOnLongClickListener(longClickListener);
		View copyTitleView = findViewById(R.id.btn_copy_prev_page_title);
		copyTitleView.setOnClickListener(clickListener);

		findViewById(R.id.btn_switch_keyboard).setOnClickListener(clickListener);

		findViewById(R.id.title_cancel).setOnClickListener(clickListener);
		findViewById(R.id.title_finish).setOnClickListener(clickListener);

		mTitleEditText = mInputTextView.getEditText();
		// setTextSize(float) takes scaled pixels. The padding below is in raw pixels.
		mTitleEditText.setTextSize(32.0F);

		mTitleEditText.setPadding(16, 0, 16, 0);

		mTitleEditText.setHint(R.string.title_input_hint);
		int hintColor = getContext().getResources().getColor(R.color.title_input_hint);
		mTitleEditText.setHintTextColor(hintColor);

		// Caps the title at 10 characters.
		int length = 10;
		InputFilter[] array = new InputFilter[1];
		array[0] = new InputFilter.LengthFilter(length);
		mTitleEditText.setFilters(array);

		// A press switches back to handwriting and refocuses the field. Returning true consumes
		// the touch, so the EditText's own touch handling does not run.
		mTitleEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					closeInput();
				}
				return true;
			}
		});

		mTitleEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is consumed on both down and up, so it inserts no newline and runs
				// closeInput each time.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					closeInput();
					return true;
				}
				return false;
			}
		});
	}

	private void closeInput() {
		isShowIME = false;
		showIME(isShowIME);
		mTitleEditText.requestFocus();
	}

	/**
	 * enableHandwriting always receives the opposite of showSoftInput's argument.
	 */
	private void showIME(boolean isShowIME) {
		mInputTextView.enableHandwriting(!isShowIME);
		mInputTextView.showSoftInput(isShowIME);
		if (isShowIME) {
			mTitleEditText.requestFocus();
		}
	}

	public void saveTitle() {
		// 结束编辑标题
		isShowIME = false;
		showIME(isShowIME);
		// 不需要修改标题
		if (!isNotifyTitleChange) {
			isNotifyTitleChange = true;
			return;
		}

		// This holds the stored title, not the edited one. The callback fires only when the
		// trimmed text differs, so a stored "Notes" against a typed " Notes " sends nothing.
		String newPageTitle = PageModel.curentPageInfo().getPageTitle();
		if (!getTitle().equals(newPageTitle)) {
			if (titleChangeNotify != null) {
				titleChangeNotify.titleChanged(getTitle());
			}
		}
	}

	private void copyPrevPageTitle() {
		int curPageNum = PageModel.curentPageInfo().getPageNumber();
		// Below page 2 there is no earlier page. Page 5, for example, loads page 4's title, and a
		// null or empty title leaves the text unchanged.
		if (curPageNum < 2) {
			return;
		}

		String title = PageModel.loadTitle(curPageNum - 1);
		if (title != null && !"".equals(title)) {
			mTitleEditText.setText(title);
		}
	}

	private void onBackspaceKey() {
		// Emulates one soft-keyboard delete press with a down event and an up event that share the
		// same down time.
		long when = SystemClock.uptimeMillis();
		KeyEvent d = new KeyEvent(when, when, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		mInputTextView.getEditText().dispatchKeyEvent(d);

		KeyEvent u = new KeyEvent(SystemClock.uptimeMillis(), when, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0,
				0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		mInputTextView.getEditText().dispatchKeyEvent(u);
	}

	private String getTitle() {
		// The text is trimmed, so leading and trailing spaces never count as a change.
		String titleStr = null;
		if (mTitleEditText.getText() != null) {
			titleStr = mTitleEditText.getText().toString().trim();
		}
		return titleStr;
	}

	private void setCursorPositionEnd() {
		Editable editText = mTitleEditText.getText();
		// setSelection is skipped for empty text, but focus is requested either way.
		if (editText != null && editText.length() > 0) {
			mTitleEditText.setSelection(editText.length());
		}
		mTitleEditText.requestFocus();
	}

	public interface TitleChangeNotify {
		public void titleChanged(String titleStr);
	}
}
