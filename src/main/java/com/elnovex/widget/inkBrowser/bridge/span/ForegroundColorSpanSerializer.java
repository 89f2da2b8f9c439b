/*
 * Stores a text color span as one four-byte int holding its color, and builds a new span from that
 * int on reading.
 */
package com.elnovex.widget.inkBrowser.bridge.span;

import android.text.style.ForegroundColorSpan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A text color span, stored as its ARGB color; its name is that of the foreground color
 * attribute (256).
 */
public class ForegroundColorSpanSerializer implements SpanSerializer {

	public int getSpanName() {
		return 256;
	}

	public Class getSpanClass() {
		return ForegroundColorSpan.class;
	}

	public void writeObject(Object span, DataOutputStream out) throws IOException {
		// DataOutputStream writes the int big-endian, which is the order readInt reads it back in.
		out.writeInt(((ForegroundColorSpan) span).getForegroundColor());
	}

	public Object readObject(DataInputStream in) throws IOException {
		return new ForegroundColorSpan(in.readInt());
	}
}
