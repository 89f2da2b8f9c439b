/*
 * Unchecked root of the package's exceptions, built from a message, a cause or both.
 */
package com.dorratra.androidfwk.exception;

/**
 * 框架异常基类（非受检）
 */
public class DLException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DLException(String message) {
		super(message);
	}

	public DLException(String message, Throwable cause) {
		super(message, cause);
	}

	public DLException(Throwable cause) {
		super(cause);
	}
}
