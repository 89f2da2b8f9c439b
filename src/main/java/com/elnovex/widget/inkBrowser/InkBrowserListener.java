/*
 * Callback from an InkBrowser for a modified or replaced renderer, replaced ink, and screen areas
 * that need redrawing.
 */
package com.elnovex.widget.inkBrowser;

import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;

/**
 * Told by an {@link InkBrowser} when its renderer or ink changes and when a screen area needs a
 * redraw.
 */
public interface InkBrowserListener {
	void onRendererModified(InkBrowser browser);

	void onRendererChange(InkBrowser browser, RendererImpl oldRenderer, RendererImpl renderer);

	void onInkChange(InkBrowser browser, InkObject oldOne, InkObject newOne);

	/**
	 * @param r the screen area, or null for the whole view
	 */
	void invalidate(RectF r);
}
