/*
 * Checked exception for enote content errors, built from any mix of a detail message and a cause
 * through the standard Exception constructors.
 */
package com.elnovex.pennable.enote.content;

public class EnoteException extends Exception {

	private static final long serialVersionUID = 6851180881421570517L;

	public EnoteException() {
		super();
	}

	public EnoteException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public EnoteException(String detailMessage) {
		super(detailMessage);
	}

	public EnoteException(Throwable throwable) {
		super(throwable);
	}

}
