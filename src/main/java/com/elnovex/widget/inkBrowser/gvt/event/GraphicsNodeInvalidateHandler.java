package com.elnovex.widget.inkBrowser.gvt.event;

import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

/**
 * Receives the repaint requests of a node tree from its root.
 */
public interface GraphicsNodeInvalidateHandler {
	/**
	 * The node has changed as a whole.
	 */
	void invalidate(GraphicsNode node);

	/**
	 * The area, in document coordinates, is to be redrawn; null means all of it.
	 */
	void invalidate(RectF dirtyArea);
}
