/*
 * Unchecked exception with the four usual constructors, each forwarding its message and cause
 * unchanged to RuntimeException.
 */
package com.elnovex.util;

public class ReadOnlyException extends RuntimeException {
    public ReadOnlyException() {}
    public ReadOnlyException(String cause) {
        super(cause);
    }
    public ReadOnlyException(Throwable cause) { super(cause); }
    public ReadOnlyException(String cause, Throwable throwable) { super(cause, throwable); }
}
