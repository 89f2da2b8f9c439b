/*
 * Keeps listeners in a singly linked list and pushes each new one at the head, so
 * getEventListeners returns them newest first. The array it builds is cached and handed out again
 * until add or remove clears the cache, so callers share that array and must not change it.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.event.EventListener;

/**
 * 事件监听程序集合
 */
public class EventListenerList {
	protected Entry head = null;
	protected EventListener[] listenersArray = null;
	protected int size = 0;

	public EventListenerList() {
	}

	/**
	 * Does no duplicate check; EventSupport calls contains before adding.
	 */
	public void add(EventListener listener) {
		head = new Entry(listener, head);
		listenersArray = null;
		size++;
	}

	public boolean contains(EventListener listener) {
		Entry current = head;
		while (current != null) {
			if (listener == current.listener) {
				return true;
			}
			current = current.next;
		}
		return false;
	}

	public EventListener[] getEventListeners() {
		if (head == null) {
			// Returns null rather than an empty array when no listener is registered.
			return null;
		}
		if (listenersArray != null) {
			return listenersArray;
		}
		listenersArray = new EventListener[size];
		Entry current = head;
		for (int i = 0; i < size; i++) {
			listenersArray[i] = current.listener;
			current = current.next;
		}
		return listenersArray;
	}

	/**
	 * Compares by identity and removes at most one entry, the first match from the head. A
	 * listener that is not in the list leaves it unchanged.
	 */
	public void remove(EventListener listener) {
		Entry previous, current;
		current = head;
		if (current == null) {
			return;
		}
		if (current.listener == listener) {
			head = current.next;
			listenersArray = null;
			size--;
			return;
		}
		previous = current;
		current = current.next;
		while (current != null) {
			if (current.listener == listener) {
				previous.next = current.next;
				listenersArray = null;
				size--;
				return;
			}
			previous = current;
			current = current.next;
		}
	}

	public int size() {
		return this.size;
	}

	private static class Entry {
		EventListener listener; // Listener
		Entry next; // Next element in a chain.

		public Entry(EventListener l, Entry next) {
			this.listener = l;
			this.next = next;
		}
	}
}
