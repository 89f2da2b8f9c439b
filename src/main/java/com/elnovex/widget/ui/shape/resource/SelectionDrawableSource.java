/*
 * Builds a selection-handle image that switches from a base name plus "_up" to a base name plus
 * "_down" while pressed. A new StateListDrawable is built on every getResouce call from images
 * looked up in the app's package.
 */
package com.elnovex.widget.ui.shape.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class SelectionDrawableSource implements ResourceManager.DrawableSource {
	private String baseName;
	private Context appContext;

	public SelectionDrawableSource(String baseName, Context context) {
		this.baseName = baseName;
		this.appContext = context.getApplicationContext();
	}

	/**
	 * Uses the context passed as the parameter, which hides the field of the same name.
	 */
	private Drawable loadDrawable(String resourceName, Context appContext) {
		int resId = appContext.getResources().getIdentifier(resourceName,
		        "drawable", appContext.getPackageName());		
		return appContext.getResources().getDrawable(resId);
	}

	@Override
	public String getName() {
		return baseName;
	}

	@Override
	public Drawable getResouce() {
		Drawable up = loadDrawable(baseName + "_up", appContext);
		Drawable down = loadDrawable(baseName + "_down", appContext);
		StateListDrawable statefullDrawable = new StateListDrawable();
		// The enabled entry comes first and matches an enabled view that is not pressed. So
		// "down" shows whenever the view is pressed.
		statefullDrawable.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed },
				up);
		// A disabled view that is not pressed matches neither entry.
		statefullDrawable.addState(new int[] { android.R.attr.state_pressed },
				down);
		// Shows "up" right away, before the hosting view applies any state.
		statefullDrawable.selectDrawable(0);
		return statefullDrawable;
	}
}
