/*
 * Registers, removes and notifies ILoadDataObersver callbacks.
 */
package com.lornevan.enote.notepad.logic.model.browser;

public interface ILoadDataObersvable {
	
	public abstract void addObserver(ILoadDataObersver observer);
	
	public abstract void deleteObserver(ILoadDataObersver observer);
	
	public abstract void notifyObservers();

}
