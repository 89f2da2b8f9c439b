/*
 * Keeps a list of tree-change listeners with no duplicates and broadcasts change callbacks to
 * them. Node implementations in this package call the package-private fire methods. Each fire
 * method iterates over a snapshot copy of the list, so a listener may add or remove listeners
 * during dispatch without disturbing the loop. Callbacks run synchronously on the caller's thread,
 * in registration order.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.GraphicsNodeChangeListener;
import com.elnovex.eink.data.GraphicsNodeChangeSource;
import com.elnovex.eink.data.NodeSequence;

import java.util.ArrayList;

class GraphicsNodeChangeSourceImpl implements GraphicsNodeChangeSource {
	/**
	 * Registration order is kept, and every fire method calls listeners in that order.
	 */
	private final ArrayList<GraphicsNodeChangeListener> listeners = new ArrayList<GraphicsNodeChangeListener>();
	
	/** {@inheritDoc} */
	@Override
	public void addGraphicsNodeChangeListener(GraphicsNodeChangeListener listener) {
		// The equals-based check makes adding the same listener again a no-op, so each listener is
		// notified only once per event.
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
	}
	
	void fireAfterChanged(NodeSequence oldNodes) {
		if (listeners != null) {
			// Listeners are called on the caller's thread; one that adds or removes a listener
			// during dispatch changes the list, not the copy being iterated.
			for (GraphicsNodeChangeListener listener : new ArrayList<GraphicsNodeChangeListener>(listeners)) {
				listener.afterGraphicsNodeChanged(oldNodes);
			}
		}
	}

	/**
	 * Uses the onGraphicsNodeChanged overload that takes a node sequence and an attribute array;
	 * the argument types choose it over the two-sequence form.
	 */
	void fireAttributesChanged(NodeSequence newNodes, Object[] oldAttributes) {
		if (listeners != null) {
			for (GraphicsNodeChangeListener listener : new ArrayList<GraphicsNodeChangeListener>(listeners)) {
				listener.onGraphicsNodeChanged(newNodes, oldAttributes);
			}
		}
	}
	
	void fireBeforeAttributesChanged(NodeSequence currNodes, Object[] attributes) {
		if (listeners != null) {
			for (GraphicsNodeChangeListener listener : new ArrayList<GraphicsNodeChangeListener>(listeners)) {
				listener.beforeGraphicsNodeChanged(currNodes, attributes);
			}
		}
	}
	
	void fireBeforeChanged(NodeSequence currNodes, NodeSequence newNodes) {
		if (listeners != null) {
			for (GraphicsNodeChangeListener listener : new ArrayList<GraphicsNodeChangeListener>(listeners)) {
				listener.beforeGraphicsNodeChanged(currNodes, newNodes);
			}
		}
	}
	
	void fireChanged(NodeSequence currNodes, NodeSequence newNodes) {
		if (listeners != null) {
			for (GraphicsNodeChangeListener listener : new ArrayList<GraphicsNodeChangeListener>(listeners)) {
				listener.onGraphicsNodeChanged(currNodes, newNodes);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void removeGraphicsNodeChangeListener(GraphicsNodeChangeListener listener) {
		// Removes the first equal entry, and because add rejects duplicates there is at most one.
		// Removing a listener that was never added does nothing.
		listeners.remove(listener);
	}
	
	
}
