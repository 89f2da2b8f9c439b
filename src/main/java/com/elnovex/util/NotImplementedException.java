/*
 * Unchecked, so callers need not declare it; it can be built with or without a message.
 */
package com.elnovex.util;

/**
 * Unchecked exception for an operation that is not implemented.
 */
public class NotImplementedException extends RuntimeException {

	public NotImplementedException() {
		super();
	}

	public NotImplementedException(String detailMessage) {
		super(detailMessage);
	}
}
