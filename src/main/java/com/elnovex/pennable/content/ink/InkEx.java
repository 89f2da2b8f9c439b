/*
 * Adds to Ink the calls an editor makes on graphics nodes. updateShapeNode and updateShapeNodes
 * apply an int action to one node or to a collection, optionally with fireStrokesEvent. Another
 * InkEx's content is added either into a rectangle or shifted by dx, dy.
 */
package com.elnovex.pennable.content.ink;

import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.Collection;

/**
 * An ink whose strokes are nodes of a graphics tree, changed in place by an editor.
 */
public interface InkEx extends Ink {
	boolean isReady();

	void setStoreSupported(boolean supported);

	boolean exist(GraphicsNode node);

	void invalidate(RectF region);

	void updateShapeNode(GraphicsNode node, int action);

	void updateShapeNode(GraphicsNode node, int action, boolean fireStrokesEvent);

	void updateShapeNodes(Collection<GraphicsNode> nodes, int action);

	void updateShapeNodes(Collection<GraphicsNode> nodes, int action, boolean fireStrokesEvent);

	void addContentAtRect(InkEx content, RectF destRect);

	void addContentAt(InkEx content, RectF sourceRect, int dx, int dy);
}
