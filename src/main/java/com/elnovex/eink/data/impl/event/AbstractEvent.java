/*
 * Holds the state every event shares: a fixed type code set at construction, the target node, the
 * node being notified now, a stop-propagation flag and a batch-end flag. The dispatcher in this
 * package sets the targets and resets the flag through the package-private setters, while
 * listeners only read them or call stopPropagation.
 */
package com.elnovex.eink.data.impl.event;

import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventTarget;

/**
 * 事件基类
 */
public abstract class AbstractEvent implements Event {
	protected EventTarget currentTarget;
	protected EventTarget target;
	protected boolean propagationStopped = false;
	/**
	 * Starts true, so an event counts as the end of its batch unless setBatchEnd(false) is called.
	 */
	private boolean batchEnd = true;

	private final short eventType;

	public AbstractEvent(short eventType) {
		this.eventType = eventType;
	}

	boolean isPropagationStopped() {
		return this.propagationStopped;
	}

	void setTarget(EventTarget target) {
		this.target = target;
	}

	@Override
	public EventTarget getCurrentTarget() {
		return this.currentTarget;
	}

	@Override
	public short getEventType() {
		return this.eventType;
	}

	@Override
	public EventTarget getTarget() {
		return this.target;
	}

	@Override
	public boolean isBatchEnd() {
		return batchEnd;
	}

	public void setBatchEnd(boolean batchEnd) {
		this.batchEnd = batchEnd;
	}

	@Override
	public void stopPropagation() {
		this.propagationStopped = true;
	}

	void setPropagationStopped(boolean propagationStopped) {
		this.propagationStopped = propagationStopped;
	}

	void setCurrentTarget(EventTarget target) {
		this.currentTarget = target;
	}
}
