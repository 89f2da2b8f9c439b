/*
 * The dispatch point for events; listeners register with a capture flag and can be removed again.
 */
package com.elnovex.eink.data.event;

/**
 * A node that events are dispatched on.
 */
public interface EventTarget {

    void addEventListener(EventListener listener, boolean useCapture);

    void dispatchEvent(Event event);

    void removeEventListener(EventListener listener);
}
