/*
 * Static facade that forwards pen queries and updates, keyed by a component string, to the
 * PenManager singleton. requestPen also keeps the Context it was last given in the public static
 * mcontext field. The color and width getters dereference the pen returned by getCurrentPen
 * directly, so they rely on a pen existing for that component.
 */
package com.elnovex.util;

import android.content.Context;

import com.elnovex.penpanel.PenManager;
import com.elnovex.penpanel.PenPanel;

/**
 * Pen-related helpers delegating to {@link PenManager}.
 */
public final class PenUtils {
	/**
	 * Null until the first requestPen call; afterwards it holds the most recent Context passed in,
	 * for as long as the class stays loaded.
	 */
	public static Context mcontext; 
	private PenUtils() {
	}

	public static void requestPen(Context context,String component,boolean force) {
		// The Context is stored before delegating, so it is set even when the manager call throws.
		mcontext = context;
		PenManager.getInstance().requestPen(context, component, force);
	}

	public static PenPanel.Pen getCurrentPen(String component) {
		return PenManager.getInstance().getCurrentPen(component);
	}

	public static int getCurrentPenColor(String component) {
		return PenManager.getInstance().getCurrentPen(component).getPenColor();
	}

	public static float getCurrentPenWidth(String component) {
		return PenManager.getInstance().getCurrentPen(component).getPenWidth();
	}


	public static int getPenCount(String component) {
		return PenManager.getInstance().getPenCount(component);
	}

	public static PenPanel.Pen getPen(String component, int which) {
		return PenManager.getInstance().getPen(component, which);
	}

	public static int getCurrentPenIndex(String component) {
		return PenManager.getInstance().getCurrentPenIndex(component);
	}
	
	public static void setCurrentPen(String component, int index) {
		PenManager.getInstance().setCurrentPen(component, index);
	}
	
	public static void setPen(String component, int which, PenPanel.Pen pen) {
		PenManager.getInstance().setPen(component, which, pen);
	}
	
	public static void setDefault(String component, int count, PenPanel.Pen defaultPen) {
		PenManager.getInstance().setDefault(component, count, defaultPen);
	}
	
	public static PenPanel.Pen[] getAllPen(String component) {
		return PenManager.getInstance().getAllPen(component);
	}
}
