/*
 * Shows short messages through one shared toast that uses a custom layout. The first call to show
 * inflates the layout with its context and keeps it in a static instance, so later calls only
 * replace the text and show the inner toast again.
 */
package com.lornevan.enote.notepad.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lornevan.enote.notepad.R;

public class ENoteToast extends Toast {
	private static ENoteToast instance;
	
	private Toast toast;
	private View contentView;
	
	public static void show(final Context context, final String message) {
		if (null == instance) {
			instance = new ENoteToast(context);
		}
		instance.setMessage(message);
		instance.show();
	}
	
	public static void show(final Context context, final int resourceId) {
		show(context, context.getString(resourceId));
	}
	
	private ENoteToast(final Context context) {
		super(context);
		this.contentView = LayoutInflater.from(context).inflate(R.layout.enote_toast, null);
		this.toast = new Toast(context);
		this.toast.setView(this.contentView);
	}
	public void setMessage(final String message) {
		((TextView)this.contentView.findViewById(R.id.message)).setText(message);
	}
	/**
	 * Shows the inner toast that holds the inflated view, not this object.
	 */
	public void show() {
		this.toast.show();
	}
}
