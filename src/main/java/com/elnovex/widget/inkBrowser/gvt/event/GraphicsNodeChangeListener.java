/*
 * Two calls bracket each change: changeStarted before it and changeCompleted after.
 */
package com.elnovex.widget.inkBrowser.gvt.event;

/**
 * Listens to the changes of the nodes of a tree, registered on its root.
 */
public interface GraphicsNodeChangeListener {
	void changeStarted(GraphicsNodeChangeEvent event);

	void changeCompleted(GraphicsNodeChangeEvent event);
}
