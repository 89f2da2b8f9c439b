/*
 * Bridges the system soft keyboard and the note editor through one shared instance.
 * getInputConnection wraps the input view in a BaseInputConnection whose overrides write committed
 * text into the editor as words. They show composing text as an underlined temporary word that is
 * backspaced out before each update, and map delete and enter key releases to editor actions.
 * showKeyboardInput, dismissTemp and showTempDelayed move the keyboard and the editor's input
 * method between states, partly through Handler messages handled later. The mCurrentStatus,
 * mHasHide, mWindow2KeyboardModelFlag and mRestartConnection flags are shared by these paths and
 * decide what finishComposingText does.
 */
package com.elnovex.enote.draft.input;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.pennable.enote.content.Word;

import java.util.ArrayList;
import java.util.List;

public class SoftKeyboardManager {
	/**
	 * Set by dismissTemp and cleared by showTempDelayed, so each temporary hide is paired with at
	 * most one re-show.
	 */
	private boolean mHasHide = false;
	private boolean mExportHide = false;

	private final int KEYBOARD_HIDE_TEMP = 1;
	private final int KEYBOARD_SHOW_TEMP = 2;
	private final int KEYBOARD_HIDE = 0x11;
	private final int KEYBOARD_SHOW = 0x12;
	private final int KEYBOARD_CHANGE_RESTART_STATUS = 0x101;

	// 键盘当前处于显示还是隐藏状态，默认为隐藏状态
	private boolean mCurrentStatus;

	private boolean mRestartConnection;// 标记是否主动重新设置了InputConnection

	// 切换为对应的模式
	private boolean mWindow2KeyboardModelFlag;

	// 尚未提交到编辑区的输入法组合文字
	private String mComposingText;

	/**
	 * The view last passed to getInputConnection; the handler and restartInput dereference it, so
	 * getInputConnection must run before them.
	 */
	private EnoteInputEditor mEnoteInputEditor;
	private InputConnection mInputConnection;
	private String mEntertext;

	/**
	 * Created lazily under the class lock in getInstance, so every caller shares one set of
	 * keyboard flags.
	 */
	private static SoftKeyboardManager mManager;

	private SoftKeyboardManager() {
	}

	public synchronized static SoftKeyboardManager getInstance() {
		if (mManager == null) {
			mManager = new SoftKeyboardManager();
		}
		return mManager;
	}

	public InputConnection getInputConnection(EnoteInputEditor view) {
		mEnoteInputEditor = view;
		// Each call builds a new connection and replaces the stored one; the false argument makes
		// it a non-full editor connection.
		mInputConnection = new BaseInputConnection(mEnoteInputEditor, false) {
			 // Captured when the connection is built, so later edits go to the editor that the
			 // view held at that moment.
			 EnoteEditor enoteEditor = mEnoteInputEditor
					.getEnoteEditor();

			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				Log.i("ENoteWriterActivity", " commitText()" + text.toString());
				// Any underlined composing text is removed first, so the committed text replaces
				// it instead of following it.
				clearComposingText(enoteEditor);
				inputComposingText(text, enoteEditor);
				return super.commitText(text, newCursorPosition);
			}

			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				int action = event.getAction();
				if (action == KeyEvent.ACTION_MULTIPLE) {
					mEntertext = event.getCharacters();
				} else if (action == KeyEvent.ACTION_UP) {
					Log.i("ENoteWriterActivity", " sendKeyEvent=" + action + ", KeyCode="
							+ event.getKeyCode());
					int keyCode = event.getKeyCode();
					switch (keyCode) {
					case KeyEvent.KEYCODE_DEL:
						// Delete removes the selection when there is one, otherwise one character
						// before the cursor.
						if(enoteEditor.isSelecting()){
							enoteEditor.doDeleteSelectAction();
						}else{
							enoteEditor.doBackKeyAction(1);
						}
						break;
					case KeyEvent.KEYCODE_ENTER:
						enoteEditor.doEnterKeyAction();
						break;
					}
				}
				// Every key event reports handled, including codes not matched above and
				// ACTION_DOWN events.
				return true;
			}

			@Override
			public boolean finishComposingText() {
				Log.i("ENoteWriterActivity", "finishComposingText() method="
						+ mEnoteInputEditor.getInputMethod()
						+ ", mCurrentStatus=" + mCurrentStatus);
				if (mEnoteInputEditor != null) {
					// The switch-back flag wins over the keyboard branch: it returns the view to
					// window mode and marks the keyboard hidden, without committing composing
					// text.
					if (mWindow2KeyboardModelFlag) {
						mWindow2KeyboardModelFlag = false;
						mEnoteInputEditor
								.setInputMethod(EnoteInputEditor.ENOTE_INPUT_METHOD_WINDOW_MODE);
						mCurrentStatus = false;
					}
					/**
					 * 键盘显示时结束组合输入：提交未确定的文字并切换输入方式。
					 * mRestartConnection == true,说明是在重新设置InputConnetion,
					 * 不需要将键盘设置为隐藏
					 */
					else if (mCurrentStatus
							&& mEnoteInputEditor.getInputMethod() == EnoteInputEditor.ENOTE_INPUT_METHOD_KEYBOARD_MODE
							&& !mRestartConnection) {
						// Composing text is made permanent the same way commitText does it: the
						// underlined copy is cleared, then reinserted as a normal word.
						if (!TextUtils.isEmpty(mComposingText)) {
							String temp = new String(mComposingText);
							clearComposingText(enoteEditor);
							inputComposingText(temp, enoteEditor);
						}
						mEnoteInputEditor
								.setInputMethod(EnoteInputEditor.ENOTE_INPUT_METHOD_FREE_MODE);
						mCurrentStatus = false;
					}
				}

				return true;
			}

			@Override
			public boolean setComposingText(CharSequence text,
					int newCursorPosition) {

				Log.i("ENoteWriterActivity", "ENoteWriterActivity setComposingText()"
						+ text.toString());

				// 先清除编辑区的内容
				clearComposingText(enoteEditor);
				// 以带下划线的形式插入编辑区
				inputTempComposingText(text);

				// Stored after insertion so the next clearComposingText knows how many characters
				// to backspace.
				mComposingText = text.toString();
				return true;
			}

			private void inputTempComposingText(CharSequence text) {
				Log.i("selection", "selection inputTempComposingText()"
						+ text.toString());
				
				// Empty composing text only clears the old text; mComposingText becomes empty, so
				// the next clear does nothing.
				if(!TextUtils.isEmpty(text)){
					List<Word> words = new ArrayList<Word>();
					Word word = new Word();
					word.penText = text.toString();
					words.add(word);
					
					enoteEditor.insertWords(words, false);
					
					Editable[] spans = enoteEditor.getEditorCursor().getFocusParagraph().getEditable();
					for(Editable editable : spans){
						// The span covers the text.length() characters before the cursor, e.g. the
						// cursor at 10 after inserting "abc" gives 7..10. It is applied to every
						// Editable of the focus paragraph.
						editable.setSpan(new TempTextUnderlineSpan(), enoteEditor.getEditorCursor().getFocusParagraphOffset() - text.length(), enoteEditor.getEditorCursor().getFocusParagraphOffset(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					smoothScrollTo(enoteEditor);
				}
			}

			class TempTextUnderlineSpan extends UnderlineSpan {
				@Override
				public void updateDrawState(TextPaint ds) {
					// Draws the temporary underline in black with thickness 1.0.
					ds.setUnderlineText(Color.BLACK, 1.0F);
				}
			}

			@Override
			public boolean clearMetaKeyStates(int states) {
				// Meta key state requests are ignored but reported as successful.
				return true;
			}
		};
		return mInputConnection;
	}

	/**
	 * Passes true to insertWords, where the temporary underlined insert passes false.
	 */
	public void inputComposingText(CharSequence text, EnoteEditor enoteEditor) {
		Word word = new Word();
		List<Word> words = new ArrayList<Word>();
		word.penText = text.toString();
		words.add(word);
		enoteEditor.insertWords(words, true);

		smoothScrollTo(enoteEditor);
	}

	public void clearComposingText(EnoteEditor enoteEditor) {
		if (!TextUtils.isEmpty(mComposingText)) {
			// Backspaces exactly mComposingText.length() characters, then calls
			// popupUndoAction(1); null or empty composing text leaves the editor untouched.
			enoteEditor.doBackKeyAction(mComposingText.length());
			enoteEditor.popupUndoAction(1);
			mComposingText = null;
		}
	}

	private void smoothScrollTo(EnoteEditor enoteEditor) {
		int bottom = enoteEditor.getEditorCursor().getCursorBottomPoint().y;
		// Scrolls only when the cursor bottom is below the middle of the visible area. With bottom
		// 1200 and line height 40 it scrolls to 1040, four lines above the cursor; the cast
		// truncates the line height before the multiply.
		if (bottom > (enoteEditor.getScrollY() + enoteEditor.getHeight() / 2)) {
			enoteEditor.smoothScrollTo(
					0,
					bottom
							- (int) enoteEditor.getLineHeight()
							* 4);
		}
	}

	public void showKeyboardInput(boolean show, EnoteInputEditor enoteEditor) {
		Log.i("ENoteWriterActivity", "showKeyboardInput() " + show);
		InputMethodManager imm = (InputMethodManager) enoteEditor.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (show) {
			enoteEditor.setFocusableInTouchMode(true);
			enoteEditor.requestFocus();
			enoteEditor.setFocusable(true);
			enoteEditor.scrollCursorToUpArea();

			// Marked shown before the request, whether or not the keyboard actually appears.
			mCurrentStatus = true;
			imm.showSoftInput(enoteEditor, 0, new ResultReceiver(mHandler) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					Log.d("TAG", "result receiver: " + resultCode);
					super.onReceiveResult(resultCode, resultData);
				}
			});
			// showSoftInput is called a second time without a receiver; if that returns false, the
			// keyboard is toggled with SHOW_FORCED.
			if (!imm.showSoftInput(enoteEditor, 0)) {
				imm.toggleSoftInputFromWindow(enoteEditor.getWindowToken(),
						InputMethodManager.SHOW_FORCED, 0);
			}

		} else {
			mCurrentStatus = false;
			imm.hideSoftInputFromWindow(enoteEditor.getWindowToken(), 0,
					new ResultReceiver(mHandler) {
						@Override
						protected void onReceiveResult(int resultCode,
								Bundle resultData) {
							Log.d("TAG", "result receiver: " + resultCode);
							super.onReceiveResult(resultCode, resultData);
						}
					});
		}
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that first creates the manager, so
	 * that thread needs one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case KEYBOARD_HIDE_TEMP:
				// 临时性隐藏键盘
				mEnoteInputEditor
						.setInputMethod(EnoteInputEditor.ENOTE_INPUT_METHOD_FREE_MODE);
				break;
			case KEYBOARD_SHOW_TEMP:
				mEnoteInputEditor
						.setInputMethod(EnoteInputEditor.ENOTE_INPUT_METHOD_KEYBOARD_MODE);
				break;
			case KEYBOARD_HIDE:
				showKeyboardInput(false, mEnoteInputEditor);
				break;
			case KEYBOARD_SHOW:
				showKeyboardInput(true, mEnoteInputEditor);
				break;
			// Clears the restart flag 100 ms after restartInput, ending the window in which
			// finishComposingText skips the switch to free mode.
			case KEYBOARD_CHANGE_RESTART_STATUS:
				mRestartConnection = false;
				break;
			}
		}
	};

	public void dismissTemp() {
		// Acts only while the keyboard is marked shown and not already hidden temporarily; the
		// mode change happens later on the handler.
		if (mCurrentStatus && !mHasHide) {
			if (mWindow2KeyboardModelFlag) {
				mWindow2KeyboardModelFlag = false;
			}
			mHandler.sendEmptyMessage(KEYBOARD_HIDE_TEMP);
			mHasHide = true;
		}
	}

	public void showTempDelayed(boolean isDelayed) {
		// mHasHide is cleared at once even when the show is delayed 800 ms, so a dismissTemp in
		// that gap can queue a hide before the show.
		if (mHasHide && !mCurrentStatus) {
			if (isDelayed) {
				mHandler.sendEmptyMessageDelayed(KEYBOARD_SHOW_TEMP, 800);
			} else {
				mHandler.sendEmptyMessage(KEYBOARD_SHOW_TEMP);
			}
			mHasHide = false;
		}
	}

	
	/**
	 * 设置重新初始化InputConnection
	 * 
	 * @param isUpload
	 *            是否将未提交的内容提交
	 */
	public void restartInput(boolean isUpload, EnoteEditor enoteEditor) {
		// Does nothing unless composing text exists and the input method is active.
		if (!TextUtils.isEmpty(mComposingText)) {
			InputMethodManager imm = (InputMethodManager) mEnoteInputEditor
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {

				String tempWord = mComposingText;
				clearComposingText(enoteEditor);
				if (isUpload) {
					inputComposingText(tempWord, enoteEditor);
				}
				setComposingText(null);

				// Set before imm.restartInput so any finishComposingText arriving before the
				// handler resets it skips the hide-to-free-mode branch.
				mRestartConnection = true;
				imm.restartInput(mEnoteInputEditor);

				// 修改mRestartConnection的状态
				mHandler.sendEmptyMessageDelayed(
						KEYBOARD_CHANGE_RESTART_STATUS, 100);
			}
		}
	}
	
	public boolean isHasHide() {
		return mHasHide;
	}

	public void setHasHide(boolean hasHide) {
		this.mHasHide = hasHide;
	}

	public boolean isCurrentStatus() {
		return mCurrentStatus;
	}

	public void setCurrentStatus(boolean currentStatus) {
		this.mCurrentStatus = currentStatus;
	}

	public boolean isWindow2KeyboardModelFlag() {
		return mWindow2KeyboardModelFlag;
	}

	public void setWindow2KeyboardModelFlag(boolean window2keyBoardFlag) {
		this.mWindow2KeyboardModelFlag = window2keyBoardFlag;
	}

	public String getComposingText() {
		return mComposingText;
	}

	public void setComposingText(String composingText) {
		this.mComposingText = composingText;
	}

	public boolean isExportHide() {
		return mExportHide;
	}

	public void setmExportHide(boolean mExportHide) {
		this.mExportHide = mExportHide;
	}

	public EnoteInputEditor getEnoteInputEditor() {
		return mEnoteInputEditor;
	}
}
