/*
 * A checked exception, so callers must catch or declare it; serialVersionUID is fixed because
 * Exception is Serializable.
 */
package com.elnovex.recognizer.latest.impl.remote;

/**
 * Thrown when a remote object is asked for before the recognition service is connected.
 */
public class ServiceNotReadyException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServiceNotReadyException() {
		super();
	}

	public ServiceNotReadyException(String message) {
		super(message);
	}
}
