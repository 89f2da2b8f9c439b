/*
 * A single-method callback that receives each Event dispatched to it.
 */
package com.elnovex.eink.data.event;

/**
 * Receives the events dispatched on a node.
 */
public interface EventListener {

    void handleEvent(Event event);
}
