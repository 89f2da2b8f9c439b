package com.elnovex.widget.inkEditor.selection;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.HashSet;

/**
 * Told when the set of selected nodes has changed.
 */
public interface SelectionChangedListener {
	void selectionChanged(HashSet<GraphicsNode> selectedElements);
}
