package com.elnovex.widget.inkBrowser.gvt;

/**
 * Told of the attribute changes of a node (its bridge writes them back to the element).
 */
public interface MutationEventListener {
	/**
	 * @return true when the change was handled
	 */
	boolean onMutation(MutationEvent event);
}
