/*
 * Single-method callback, loaded(), for observers of ILoadDataObersvable.
 */
package com.lornevan.enote.notepad.logic.model.browser;

public interface ILoadDataObersver {
	
	public void loaded();

}
