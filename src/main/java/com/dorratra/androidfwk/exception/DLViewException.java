/*
 * Unchecked exception for failures in view injection and event binding.
 */
package com.dorratra.androidfwk.exception;

/**
 * View注入及事件绑定异常
 */
public class DLViewException extends DLException {

	private static final long serialVersionUID = 1L;

	public DLViewException(String message) {
		super(message);
	}
}
