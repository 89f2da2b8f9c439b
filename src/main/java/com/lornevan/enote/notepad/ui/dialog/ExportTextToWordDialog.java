/*
 * Shows the export_text_to_word_dialog layout in the dialog_style theme and consumes the Back key
 * so Back cannot close it; other keys get the default handling.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lornevan.enote.notepad.R;

public class ExportTextToWordDialog extends Dialog {

	public ExportTextToWordDialog(Context context) {
		super(context, R.style.dialog_style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_text_to_word_dialog);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
