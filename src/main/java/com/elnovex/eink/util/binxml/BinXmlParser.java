/*
 * A pull-style reader. setInput gives it the bytes and next advances and returns an int event.
 * getEventType returns the current event again, while getName and getValue read the current tag or
 * attribute.
 */
package com.elnovex.eink.util.binxml;

import com.elnovex.dom.Value;

/**
 * Pull parser over the binary XML form of an ink document. Tag and attribute names are ints.
 * Event types as the document builder reads them: 2 end of document, 3 start tag, 4 end tag,
 * 5 attribute, 6 end of data, 9 unsupported data version.
 */
public interface BinXmlParser {

    void setInput(byte[] buffer);

    int getEventType();

    int next();

    /**
     * Name of the current tag or attribute.
     */
    int getName();

    /**
     * Value of the current attribute.
     */
    Value getValue();

    void reset();
}
