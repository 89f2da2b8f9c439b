/*
 * Maps names to drawable and string sources, and the resource is built from its source on every
 * lookup. A shared default instance is the fallback for every other instance. Lookups check this
 * instance first and then the default. The setup methods fill the default instance through
 * Resource.registerSources.
 */
package com.elnovex.widget.ui.shape.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

public class ResourceManager {
	public static interface DrawableSource {

		public String getName();

		public Drawable getResouce();
	}

	public static interface StringSource {
		public String getName();

		public String getResouce();
	}

	private static ResourceManager defaultInstance = new ResourceManager();

	public static ResourceManager getDefault() {
		return defaultInstance;
	}

	private HashMap<String, StringSource> stringSources;

	private HashMap<String, DrawableSource> drawableSources;

	public ResourceManager() {
		stringSources = new HashMap<String, StringSource>();
		drawableSources = new HashMap<String, DrawableSource>();
	}

	public boolean containDrawable(String name) {
		return drawableSources.containsKey(name);
	}

	public boolean containString(String name) {
		return stringSources.containsKey(name);
	}

	/**
	 * Falls back when the name is unregistered or its source returns null. For example, a private
	 * manager without "eben_enter" asks the default, which builds it.
	 */
	public Drawable getDrawable(String name) {
		DrawableSource src = drawableSources.get(name);
		if (src != null) {
			Drawable drawable = src.getResouce();
			if (drawable != null) {
				return drawable;
			}
		}

		ResourceManager parentResMgr = defaultInstance;
		// The default instance stops here with null rather than asking itself again.
		if (this == parentResMgr) {
			return null;
		}

		return parentResMgr.getDrawable(name);
	}
	
	public float getLineSpace() {
		return Resource.getLineSpace();
	}
	
	public String getString(String name) {
		StringSource src = stringSources.get(name);
		if (src != null) {
			String s = src.getResouce();
			if (s != null) {
				return s;
			}
		}

		ResourceManager parentResMgr = defaultInstance;
		if (this == parentResMgr) {
			return null;
		}

		return parentResMgr.getString(name);
	}

	/**
	 * Counts only drawable sources, so string registrations do not affect the setup check.
	 */
	public boolean hasRegisterResource() {
		return drawableSources.size() > 0;
	}

	public void registerDrawableSource(DrawableSource ds) {
		drawableSources.put(ds.getName(), ds);
	}
	
	public void registerStringSource(StringSource ss) {
		stringSources.put(ss.getName(), ss);
	}

	/**
	 * Registers every time it is called, rebuilding all sources in the default instance.
	 */
	public void setupResource(Context context) {
		Resource.registerSources(context);
	}

	/**
	 * Registers only while this manager has no drawable sources, so repeated calls on the default
	 * instance keep the existing sources.
	 */
	public void setupResourceWithoutInkView(Context context) {
		if (!hasRegisterResource()) {
			Resource.registerSources(context);
		}
	}
}
