/*
 * Unchecked exception thrown by the ORM classes, often carrying the SQLite or reflection exception
 * as its cause.
 */
package com.dorratra.androidfwk.exception;

/**
 * 数据库（ORM）操作异常
 */
public class DbException extends DLException {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
