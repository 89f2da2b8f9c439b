/*
 * Builds a button background that switches between two images found by appending "_normal" and
 * "_press" to one base name, so a single registered name covers both looks. It plugs into
 * ResourceManager as a DrawableSource keyed by that base name, and a new StateListDrawable is
 * built on every getResouce call.
 */
package com.elnovex.widget.ui.shape.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ButtonBackgroundSource implements ResourceManager.DrawableSource {
	private String baseName;
	private Context appContext;

	public ButtonBackgroundSource(String baseName, Context context) {
		this.baseName = baseName;
		this.appContext = context.getApplicationContext();
	}

	@Override
	public String getName() {
		return baseName;
	}

	@Override
	public Drawable getResouce() {
		// Loading goes through LocalDrawableSource, which also keeps this context for its later
		// name-only getDrawable calls.
		Drawable up = LocalDrawableSource.getNinePathDrawable(baseName 
				+ "_normal", appContext);
		Drawable down = LocalDrawableSource.getNinePathDrawable(baseName 
				+ "_press", appContext);
		StateListDrawable statefullDrawable = new StateListDrawable();
		// StateListDrawable uses the first entry whose states all match, so focus or press wins
		// over enabled, and the empty set catches everything else, such as a disabled view.
		statefullDrawable.addState(new int[] { android.R.attr.state_focused }, down);
		statefullDrawable.addState(new int[] { android.R.attr.state_pressed }, down);
		statefullDrawable.addState(new int[] { android.R.attr.state_enabled }, up);
		statefullDrawable.addState(new int[] {}, up);
		return statefullDrawable;
	}
}
