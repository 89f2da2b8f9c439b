/*
 * Compound view with a color swatch, an apply button that reports the stored color, and a choose
 * button that opens ColorPickerPopup anchored on itself. A color picked in the popup goes to
 * OnColorSelectedListener and becomes the stored color shown in the swatch.
 */
package com.elnovex.enote.draft.function.selection.style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elnovex.enote.draft.R;

public class ColorSelector extends LinearLayout implements View.OnClickListener {
	private ImageButton mColorButton;
	private ImageButton mColorChoose;
	/**
	 * Stays 0 until setColor is called, so the apply button reports 0 before then.
	 */
	private int mColor;
	private OnColorSelectedListener mColorSelectedListener;

	public ColorSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.color_selector, this);
		mColorButton = (ImageButton) this.findViewById(R.id.color_selector_button);
		mColorChoose = (ImageButton) this.findViewById(R.id.color_selector_choose);
		mColorButton.setOnClickListener(this);
		mColorChoose.setOnClickListener(this);
	}

	public void setColor(int color) {
		mColor = color;
		findViewById(R.id.color_selector_show).setBackgroundColor(mColor);
	}
	
	public interface OnColorSelectedListener {
		public void onColorSelectd(int color);
	}
	
	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.mColorSelectedListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.color_selector_button:
			if (mColorSelectedListener != null) {
				mColorSelectedListener.onColorSelectd(mColor);
			}
			break;
			
		case R.id.color_selector_choose:
			// The popup starts from the stored color; its callback notifies the listener before
			// updating the swatch.
			final ColorPickerPopup popup = new ColorPickerPopup(getContext(), this, mColor);
			popup.setOnColorChangedListener(new ColorPickerPopup.ColorChangedListener() {
				
				@Override
				public void colorChanged(int color) {
					if (mColorSelectedListener != null) {
						mColorSelectedListener.onColorSelectd(color);
					}
					setColor(color);
					
					popup.dismiss();
				}
			});
			popup.show();
			
			break;
		default:
			break;
		}
	}

}
