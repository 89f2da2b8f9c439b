/*
 * Stores one node's listeners in separate capture and bubble lists and dispatches events along the
 * node's chain of ancestors. Dispatch first calls the capture listeners of each ancestor, from the
 * root down to the direct parent. It then calls only the start node's own bubble listeners. A
 * listener that calls stopPropagation ends the walk before the next node is notified.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventListener;
import com.elnovex.eink.data.impl.GraphicsNodeImpl;

/**
 * GraphicsNode 事件支持
 */
public class EventSupport {

	/*
	 * 获取所有祖先节点
	 */
	private static GraphicsNodeImpl[] getAncestors(GraphicsNodeImpl node) {

		/**
		 * 获得祖先节点
		 */
		GraphicsNodeImpl tempNode = node.getParent();
		// Counts the ancestors first so the array can be sized, then fills it from the end so that
		// index 0 is the root. For example, for the chain root, a, b with node b, the count is 2
		// and the result is [root, a].
		int ancestorCount = 0;
		GraphicsNodeImpl parent = tempNode;
		while (parent != null) {
			parent = parent.getParent();
			ancestorCount++;
		}

		GraphicsNodeImpl[] ancestors = new GraphicsNodeImpl[ancestorCount];
		for (int i = ancestorCount - 1; i >= 0; i--) {
			ancestors[i] = tempNode;
			tempNode = tempNode.getParent();
		}

		return ancestors;
	}

	private static void notifyListeners(GraphicsNodeImpl node, Event event, boolean useCapture) {
		EventSupport eventSupport = node.getEventSupport();
		if (eventSupport == null) {
			return;
		}
		EventListenerList listeners = eventSupport.getEventListeners(useCapture);
		if (listeners == null) {
			return;
		}
		EventListener[] runArray = listeners.getEventListeners();
		if (runArray == null) {
			return;
		}
		// An exception from a listener is printed and skipped so the later listeners still run.
		// ThreadDeath is rethrown so that stopping the thread still works.
		for (int i = 0; i < runArray.length; i++) {
			try {
				runArray[i].handleEvent(event);
			} catch (ThreadDeath tde) {
				throw tde;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * 事件的分发使用“捕获／冒泡”方式： <br>
	 * CAPTURING_PHASE 捕获阶段<br>
	 * BUBBLING_PHASE 冒泡阶段
	 */
	public static void dispatchEvent(GraphicsNodeImpl start, Event evt) {
		// Every dispatched event must extend AbstractEvent, or this cast throws
		// ClassCastException. A null event is ignored.
		AbstractEvent nevt = (AbstractEvent) evt;
		if (nevt == null) {
			return;
		}
		nevt.setTarget(start);
		// Clears any stop left over from an earlier dispatch, so a reused event is delivered
		// again.
		nevt.setPropagationStopped(false);
		GraphicsNodeImpl[] ancestors = getAncestors(start);

		/**
		 * 捕获阶段
		 */
		for (int i = 0; i < ancestors.length && !nevt.isPropagationStopped(); i++) {
			GraphicsNodeImpl n = ancestors[i];
			nevt.setCurrentTarget(n);
			notifyListeners(n, nevt, true);
		}

		/**
		 * 冒泡阶段
		 */
		if (nevt.isPropagationStopped()) {
			return;
		}
		nevt.setCurrentTarget(start);
		notifyListeners(start, nevt, false);
	}

	private EventListenerList capturingListeners = null;
	private EventListenerList bubblingListeners = null;

	public EventSupport() {
	}

	public void addEventListener(EventListener listener, boolean useCapture) {
		if (useCapture) {
			if (capturingListeners == null) {
				capturingListeners = new EventListenerList();
			}
		} else {
			if (bubblingListeners == null) {
				bubblingListeners = new EventListenerList();
			}
		}
		EventListenerList listeners = (useCapture) ? capturingListeners
				: bubblingListeners;
		// The same listener added twice to one phase is kept once, but it can still be registered
		// in both phases.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public EventListenerList getEventListeners(boolean useCapture) {
		return useCapture ? capturingListeners : bubblingListeners;
	}

	public boolean isEmptyEventListener() {
		// A phase that has never had a listener has no list, since each list is created only on
		// first add.
		return (capturingListeners == null || capturingListeners.size() == 0)
				&& (bubblingListeners == null || bubblingListeners.size() == 0);
	}

	public void removeEventListener(EventListener listener, boolean useCapture) {
		if (useCapture) {
			if (capturingListeners != null) {
				capturingListeners.remove(listener);
			}
		} else {
			if (bubblingListeners != null) {
				bubblingListeners.remove(listener);
			}
		}
	}
}
