/*
 * Base for guide dialogs. It inflates the layout its subclass passes in and wires the layout's
 * never button, and subclasses decide the show-count policy through updateNecessary and never.
 */
package com.lornevan.enote.notepad.ui.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.ui.dialog.EasyDialog;

public abstract class Guide extends EasyDialog implements View.OnClickListener {
	public static final int DEFAULT_TIMES = 3;

	protected SharedPreferences preferences;
	private final int contentView;

	protected Guide(Context context, SharedPreferences preferences,
			int contentView) {
		super(context);
		this.preferences = preferences;
		this.contentView = contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the lookup below and must contain R.id.never, or the
		// lookup returns null and setting the listener throws.
		setContentView(contentView);
		findViewById(R.id.never).setOnClickListener(this);
	}
	
	@Override
	public void show(){
		super.show();
	}
	
	@Override
	public void dismiss(){
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.never) {
			dismiss();
			never();
		}
	}

	protected abstract void never();

	public abstract boolean updateNecessary();

	public long getDuring() {
		// Milliseconds the wizard keeps this guide on screen before it posts the dismiss.
		return 4000;
	}
}
