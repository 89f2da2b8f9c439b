/*
 * The writing counterpart of BinXmlParser, using the same int names and Value attributes.
 */
package com.elnovex.eink.util.binxml;

import com.elnovex.dom.Value;

/**
 * Writes the binary XML form of an ink document, one tag or attribute per call; the bytes are
 * taken with {@link #getBuffer()} after {@link #endDocument()}.
 */
public interface BinXmlSerializer {

    void startDocument();

    void endDocument();

    void startTag(int name);

    void endTag(int name);

    void attribute(int name, Value value);

    byte[] getBuffer();

    void reset();
}
