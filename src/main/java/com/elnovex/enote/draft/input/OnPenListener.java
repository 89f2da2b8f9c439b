/*
 * Callback for pen motion events, split into erasing and writing.
 */
package com.elnovex.enote.draft.input;

import android.view.MotionEvent;

public interface OnPenListener {
	public void onPenErase(MotionEvent event);
	public void onPenWrite(MotionEvent event);
}
