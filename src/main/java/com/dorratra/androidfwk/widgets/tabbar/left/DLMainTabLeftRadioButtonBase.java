/*
 * A radio button for the left tab bar. It records the attrs and defStyle it was built with and
 * creates other configured buttons. Each radioButtonFrom overload inflates a new button from
 * common_left_radiobtn_base, sets it up and returns it, and leaves the receiver unchanged. The
 * initializeRadioButton methods configure the receiver itself instead. Every build gives the
 * button full width, zero height and weight 1, so buttons in a RadioGroup share its height
 * equally.
 */
package com.dorratra.androidfwk.widgets.tabbar.left;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RadioGroup;

import com.dorratra.androidfwk.R;
import com.dorratra.androidfwk.widgets.tabbar.DLRadioButtonBase;

public class DLMainTabLeftRadioButtonBase extends DLRadioButtonBase {
	
	/**
	 * Null when the single-argument constructor was used.
	 */
	private AttributeSet attrs;
	/**
	 * Stays 0 unless the three-argument constructor was used.
	 */
	private int defStyle;

	public AttributeSet getAttrs() {
		return attrs;
	}

	public int getDefStyle() {
		return defStyle;
	}

	public DLMainTabLeftRadioButtonBase(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.attrs = attrs;
		this.defStyle = defStyle;
	}

	public DLMainTabLeftRadioButtonBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
	}

	public DLMainTabLeftRadioButtonBase(Context context) {
		super(context);
	}

	public DLMainTabLeftRadioButtonBase radioButtonFrom(Drawable drawabletop,
			String text, int selector_id, StateListDrawable stateListDrawable) {
		
		// The layout's root must be this class, or the cast throws ClassCastException.
		DLMainTabLeftRadioButtonBase radioButton = (DLMainTabLeftRadioButtonBase) LayoutInflater.from(
				getContext()).inflate(R.layout.common_left_radiobtn_base, null);
		radioButton.setGravity(Gravity.CENTER);
		// The top icon is set at its own size, along with the given selector id and state list.
		radioButton.initializeDrawableWrap(drawabletop, selector_id,stateListDrawable);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT, 0, 1);
		radioButton.setLayoutParams(layoutParams);
		radioButton.setText(text);
		return radioButton;
	}
	
	public DLMainTabLeftRadioButtonBase radioButtonFrom(Drawable drawabletop,
			String text, int selector_id, StateListDrawable stateListDrawable, int width, int height) {
		
		DLMainTabLeftRadioButtonBase radioButton = (DLMainTabLeftRadioButtonBase) LayoutInflater.from(
				getContext()).inflate(R.layout.common_left_radiobtn_base, null);
		radioButton.setGravity(Gravity.CENTER);
		// The top icon is drawn at the given width and height, which callers pass in pixels.
		radioButton.initializeDrawablesCustom(drawabletop, selector_id, stateListDrawable, width, height);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT, 0, 1);
		radioButton.setLayoutParams(layoutParams);
		radioButton.setText(text);
		return radioButton;
	}

	
	public DLMainTabLeftRadioButtonBase radioButtonFrom(Drawable drawabletop, String text) {
		DLMainTabLeftRadioButtonBase radioButton = (DLMainTabLeftRadioButtonBase) LayoutInflater.from(
				getContext()).inflate(R.layout.common_left_radiobtn_base, null);
		// Delegates to initializeRadioButton on the new instance, so it gets no selector.
		radioButton.initializeRadioButton(drawabletop, text);
		return radioButton;
	}
	
	public DLMainTabLeftRadioButtonBase radioButtonFrom(Drawable drawabletop, String text, int width,
			int height) {
		DLMainTabLeftRadioButtonBase radioButton = (DLMainTabLeftRadioButtonBase) LayoutInflater.from(
				getContext()).inflate(R.layout.common_left_radiobtn_base, null);
		// Same as the two-argument build, but the top icon is drawn at the given width and height.
		radioButton.initializeRadioButton(drawabletop, text, width, height);
		return radioButton;
	}

	public void initializeRadioButton(Drawable drawabletop, String text) {
		setGravity(Gravity.CENTER);
		// Passes 0 as the selector id and null as the state list, so only the top icon is set.
		initializeDrawableWrap(drawabletop, 0, null);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT, 0, 1);
		setLayoutParams(layoutParams);
		setText(text);
	}
	
	public void initializeRadioButton(Drawable drawabletop, String text,
			int width, int height) {
		setGravity(Gravity.CENTER);
		// Passes no selector, and the top icon is drawn at the given size.
		initializeDrawablesCustom(drawabletop, 0, null, width, height);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT, 0, 1);
		setLayoutParams(layoutParams);
		setText(text);
	}

	/**
	 * dip转pix
	 */
	private int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 10 dip at density 2.0 gives 20.5, which truncates to 20 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * pix转dip
	 */
	private int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The inverse, rounded the same way: 30 px at density 3.0 gives 10.5, which truncates to
		// 10 dip.
		return (int) (pxValue / scale + 0.5f);
	}
}
