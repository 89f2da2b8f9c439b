/*
 * Unchecked, so callers need not declare it; the no-argument form uses a fixed message.
 */
package com.elnovex.eink.data;

/**
 * Thrown when a node of a tree that is online (being shown) is changed directly.
 */
public class ChangeOnlineException extends RuntimeException {

    public ChangeOnlineException() {
        super("node is online");
    }

    public ChangeOnlineException(String message) {
        super(message);
    }
}
