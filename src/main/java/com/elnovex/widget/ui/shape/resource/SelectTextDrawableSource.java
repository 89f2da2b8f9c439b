/*
 * Loads a single drawable by its exact resource name in the app's package, with no pressed
 * variant. The image is looked up again on every getResouce call. Only the application context is
 * kept, never the context passed in.
 */
package com.elnovex.widget.ui.shape.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SelectTextDrawableSource implements ResourceManager.DrawableSource {
	private static final String resourcePathPrefix;
	static {
		resourcePathPrefix = "/" + SelectTextDrawableSource.class.getPackage().
			getName().replaceAll("\\.", "/") + "/";
	}
	
	private String resourceName;
	private Context appContext;

	public SelectTextDrawableSource(String resourceName, Context context) {
		this.resourceName = resourceName;
		this.appContext = context.getApplicationContext();
	}

	/**
	 * getIdentifier returns 0 when no drawable has this name, and getDrawable(0) then throws
	 * Resources.NotFoundException.
	 */
	private Drawable loadDrawable(String resourceName) {
		int resId = appContext.getResources().getIdentifier(resourceName,
		        "drawable", appContext.getPackageName());		
		return appContext.getResources().getDrawable(resId);
	}

	@Override
	public String getName() {
		return resourceName;
	}

	@Override
	public Drawable getResouce() {
		return loadDrawable(resourceName);
	}
}
