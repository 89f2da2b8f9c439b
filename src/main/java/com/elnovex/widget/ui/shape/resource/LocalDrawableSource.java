/*
 * Resolves a drawable by resource name within the given context's package and keeps that context
 * in a static field. getDrawable reuses the context from the latest getNinePathDrawable call, so
 * that call has to happen first.
 */
package com.elnovex.widget.ui.shape.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class LocalDrawableSource   {
	private static final Class ownerClass = LocalDrawableSource.class;
	private static final String resourcePathPrefix;
	static {
		resourcePathPrefix = "/" + ownerClass.getPackage().getName().
			replaceAll("\\.", "/") + "/";
	}
	private static Hashtable<String, SoftReference<Drawable>> drawableCache 
		= new Hashtable<String, SoftReference<Drawable>>();
	private static Context appContext = null;
	
	/**
	 * Needs a prior getNinePathDrawable call, because the stored context starts out null.
	 */
	public static Drawable getDrawable(String resourceID)  {
	    return getNinePathDrawable(resourceID, appContext);
	  }
	
	public static Drawable getNinePathDrawable(String resourceID, Context context) {
		// Each call replaces the shared context, so later getDrawable calls use the latest one.
		appContext = context;
		  
	    int resId = appContext.getResources().getIdentifier(resourceID,
	        "drawable", appContext.getPackageName());
	  	 	
	    return appContext.getResources().getDrawable(resId);
	}
	
}
