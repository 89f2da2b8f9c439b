/*
 * The base of all tree events: a short type code, the first and the current target, a batch-end
 * flag and a call that stops further propagation.
 */
package com.elnovex.eink.data.event;

/**
 * An event on the node tree. Event types: 1 attribute change of one node, 2 mutation of the
 * children, 3 (or the type given) before a change, 5 attribute change of several nodes.
 */
public interface Event {

    EventTarget getCurrentTarget();

    short getEventType();

    EventTarget getTarget();

    boolean isBatchEnd();

    void stopPropagation();
}
