/*
 * Shows a translucent, untitled alert window that sizes to its content, does not dim what lies
 * behind it and sits at a chosen gravity, top-left by default. Subclasses move it with setPosition
 * or setPositionY, whose offsets count from the edges named by the gravity.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class EasyDialog extends AlertDialog {

	private int gravity;

	public EasyDialog(Context context) {
		this(context, Gravity.LEFT | Gravity.TOP);
	}

	public EasyDialog(Context context, int gravity) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.gravity = gravity;
		// A touch outside closes the dialog.
		setCanceledOnTouchOutside(true);
		
	}

	/**
	 * Read only in onCreate, so a change after the first show has no effect.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, which installs the content; requesting a window feature
		// after that throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.setLayout(
				android.view.WindowManager.LayoutParams.WRAP_CONTENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.gravity = gravity;
		window.setAttributes(lp);
	}

	protected void setPositionY(int py) {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = py;
		window.setAttributes(lp);
	}

	protected void setPosition(int px, int py) {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = px;
		lp.y = py;
		window.setAttributes(lp);
	}
}
