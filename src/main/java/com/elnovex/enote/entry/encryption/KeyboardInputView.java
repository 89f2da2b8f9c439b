/*
 * Drives an in-layout KeyboardView that types into whichever password field the owning
 * PasswordInputView reports as visible, switching between a symbols keyboard and a letter
 * keyboard. Key presses edit that field at its cursor. Shift toggles letter case by rewriting the
 * letter keys' labels and codes, and a second shift within 500 ms locks upper case, so releasing
 * an ordinary key does not return the letters to lower case.
 */
package com.elnovex.enote.entry.encryption;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.elnovex.enote.shared.R;

import java.util.List;

public class KeyboardInputView {
	private PasswordInputView mView;
	private Keyboard numKeyboard;
	private Keyboard litterKeyboard;
	private KeyboardView keyboardView;
	public boolean isUpper; //是否大写
	/**
	 * Starts true because the constructor shows the symbols keyboard first; the mode-change key
	 * toggles it.
	 */
	public boolean isNum = true; //是否数字键盘
	private boolean isDoubleTick;
	private long lastKeyTime;
	
	public KeyboardInputView(Context context, PasswordInputView view) {
		mView = view;
		numKeyboard = new Keyboard(context, R.xml.symbols);
		litterKeyboard = new Keyboard(context, R.xml.qwerty);
		
		keyboardView = (KeyboardView) view.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(numKeyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			
			
			@Override
			public void onText(CharSequence text) {
				
			}
			
			@Override
			public void swipeUp() {
				
			}
			
			@Override
			public void swipeRight() {
				
			}
			
			@Override
			public void swipeLeft() {
				
			}
			
			@Override
			public void swipeDown() {
				
			}
			
			@Override
			public void onRelease(int primaryCode) {
				//输入字符后恢复小写（双击锁定大写时除外）
				if (primaryCode != -5 && primaryCode != -1) {
					if(!isDoubleTick) {
						changeToUpperOrLowerState(litterKeyboard.getKeys());
					}
					//重新设置字母键盘以刷新显示
					if(keyboardView.getKeyboard() == litterKeyboard) {
						keyboardView.setKeyboard(litterKeyboard);
					}
				}
				
			}
			
			@Override
			public void onPress(int primaryCode) {
				
			}
			
			@Override
			public void onKey(int primaryCode, int[] keyCodes) {
				// The field is looked up on every key, so input always goes to whichever password
				// field is visible at that moment.
				EditText editText = (EditText) mView.findViewById(mView.getVisiblePwdId());
				if (editText == null) {
					return ;
				}
				
				Editable editable = editText.getText();
				
				int start = editText.getSelectionStart();
				
				if (primaryCode == Keyboard.KEYCODE_DELETE) {
					if (editable != null && editable.length() > 0) {
						// Deletes the character before the cursor; at position 0 nothing is
						// removed.
						if (start > 0) {
							editable.delete(start - 1, start); //删除前一个字符
						}
					}
				} else if (primaryCode == Keyboard.KEYCODE_SHIFT) { //大小写切换
					changeUpperLowerCase();
					keyboardView.setKeyboard(litterKeyboard);
				} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) { //symbol change
					if (isNum) {
						isNum = false;
						keyboardView.setKeyboard(litterKeyboard);
					} else {
						isNum = true;
						keyboardView.setKeyboard(numKeyboard);
					}
				} else {
					// The key code is used directly as the character, so code 97 inserts 'a', and
					// after a shift the rewritten code 65 inserts 'A'.
					editable.insert(start, Character.toString((char) primaryCode));
				}
			}
		});
	}
	
	private void changeToUpperOrLowerState(List<Keyboard.Key> list) {
		if (isUpper) {
			isUpper = false;
			for (Keyboard.Key key : list) {
				if (key.label != null && isLitter(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					// ASCII letters differ by 32 between cases, e.g. 'A' (65) becomes 'a' (97).
					key.codes[0] = key.codes[0] + 32;
				}
			}
		}
	}

	private void changeToSupperKey(List<Keyboard.Key> list) {
		if (!isUpper) {
			isUpper = true;
			for (Keyboard.Key key : list) {
				if (key.label != null && isLitter(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0] - 32;
				}
			}
		}
	}
		
	// 大小写切换
	private void changeUpperLowerCase() {
		long curKeyTime = System.currentTimeMillis();
		// Two shift presses within 500 ms, e.g. at 1000 ms and 1400 ms, set the lock and force
		// upper case; a slower press toggles the case instead.
		isDoubleTick = (curKeyTime - lastKeyTime <= 500);
		lastKeyTime = curKeyTime;
		List<Keyboard.Key> keyList = litterKeyboard.getKeys();
		if (isDoubleTick) {
			changeToSupperKey(keyList);
		} else if (isUpper) {
			changeToUpperOrLowerState(keyList);
		} else {
			changeToSupperKey(keyList);
		}
	}
	
	public void showKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			// INVISIBLE keeps the keyboard's layout space, unlike GONE.
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}
	
	private boolean isLitter(String code) {
		String chars = "abcdefghijklmnopqrstuvwxyz";
		// Matches when the lowercased label is a substring of the alphabet, so single letters
		// count while digit and symbol labels do not.
		if (chars.contains(code.toLowerCase())) {
			return true;
		} else {
			return false;
		}
	}
}
