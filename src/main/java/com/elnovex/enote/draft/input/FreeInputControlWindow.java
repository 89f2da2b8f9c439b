/*
 * Wraps an already inflated container holding the free-input control strip and two info labels. It
 * forwards listener setup to the strip, updates the label text, and shows the container with a 200
 * ms fade-in or hides it at once.
 */
package com.elnovex.enote.draft.input;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.elnovex.enote.draft.R;

public class FreeInputControlWindow {
	
	private FreeInputControlBtnView mFreeInputControlBtnView;
	private TextView mLineInfo;
	private TextView mWordsInfo;
	private View contentView;
	
	public FreeInputControlWindow(View contentView) {
		this.contentView = contentView;
		mFreeInputControlBtnView = (FreeInputControlBtnView) contentView.findViewById(R.id.free_mode_control_view);
		mLineInfo = (TextView) contentView.findViewById(R.id.line_info);
		mWordsInfo = (TextView) contentView.findViewById(R.id.word_info);
	}
	
	public void setInputResultListener(HandInputView.InputResultListener listener) {
		mFreeInputControlBtnView.setInputResultListener(listener);
	}
	
	public void setInputModeChangeListener(View.OnClickListener listener) {
		// Replaces the strip's own click listener on this button, so the strip's switch branch and
		// its analytics event no longer run for it.
		mFreeInputControlBtnView.findViewById(R.id.switch_window_input_mode_btn).setOnClickListener(listener);
	}
	
	public void setLineInfo(String lineInfo) {
		mLineInfo.setText(lineInfo);
		// Asks the parent to lay out again, so it re-measures around the new text length.
		mLineInfo.getParent().requestLayout();
	}
	
	public void setWordsInfo(String wordInfo) {
		mWordsInfo.setText(wordInfo);
		mWordsInfo.getParent().requestLayout();
	}
	
	public void show() {
		// Fades in only when the container is not already shown, so repeated calls do not restart
		// the animation.
		if(contentView!= null && !contentView.isShown()) {
			AlphaAnimation in = new AlphaAnimation(0, 1);
			in.setDuration(200);
			contentView.startAnimation(in);
			contentView.setVisibility(View.VISIBLE);
		}
	}
	
	public void dismiss() {
		if(contentView!= null) {
			contentView.setVisibility(View.GONE);
		}
	}
	
}
