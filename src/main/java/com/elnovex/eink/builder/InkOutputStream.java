/*
 * Hands out one output stream per named item of a stored document being written.
 */
package com.elnovex.eink.builder;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A stored ink document written by named items.
 */
public interface InkOutputStream extends Closeable {

    OutputStream getOutputStream(String name) throws IOException;
}
