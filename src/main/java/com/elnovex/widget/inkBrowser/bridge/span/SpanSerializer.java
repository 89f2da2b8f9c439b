/*
 * Declares one codec per span kind, looked up either by the number it is stored under or by the
 * span's class.
 */
package com.elnovex.widget.inkBrowser.bridge.span;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes and reads the payload of one kind of span; {@link SpanParser} writes the name, start and
 * end before it.
 */
public interface SpanSerializer {
	/**
	 * The number the span kind is stored under.
	 */
	int getSpanName();

	/**
	 * The exact class of the spans this serializer writes.
	 */
	Class getSpanClass();

	/**
	 * Must write exactly what readObject reads back, in the same order.
	 */
	void writeObject(Object span, DataOutputStream out) throws IOException;

	Object readObject(DataInputStream in) throws IOException;
}
