/*
 * Unchecked exception with the four usual constructors, each passing its message and cause
 * straight to RuntimeException.
 */
package com.elnovex.util;

public class NotSupportException extends RuntimeException {

	public NotSupportException() {
		super();
	}

	public NotSupportException(String detailMessage) {
		super(detailMessage);
	}

	public NotSupportException(Throwable throwable) {
		super(throwable);
	}

	public NotSupportException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
