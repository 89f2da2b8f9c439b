/*
 * Base for an output filter that encrypts one zip entry: the caller sets the password, calls init
 * with the entry, writes the header, passes the data through the stream, and finishes with
 * writeFooter.
 */
package com.elnovex.util.zip.impl;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encrypts the data of one zip entry on its way to the archive: {@link #init} prepares the keys
 * and marks the entry, then the header, the data and the footer are written in that order.
 */
public abstract class Encoding extends FilterOutputStream {

	public Encoding(OutputStream out) {
		super(out);
	}

	public abstract void setPassword(String password);

	public abstract void init(Object entry) throws IOException;

	public abstract void writeHeader() throws IOException;

	public abstract int writeFooter() throws IOException;

	abstract String getPassword();
}
