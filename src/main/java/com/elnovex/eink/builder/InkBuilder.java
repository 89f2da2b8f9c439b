/*
 * Declares how an ink node tree is loaded into a root or read as a fragment, and how it is written
 * back. Registered Bridges convert each node or attribute type to and from document elements.
 */
package com.elnovex.eink.builder;

import com.elnovex.eink.builder.bridge.Bridge;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;

import org.xml.sax.SAXException;

import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * Reads and writes ink documents: the node tree to and from a stored document.
 */
public interface InkBuilder {

    NodeSequence buildFragment(InkInputStream in) throws IOException, SAXException, DataFormatException;

    void buildInkData(InkInputStream in, RootGraphicsNode root) throws IOException, SAXException, DataFormatException;

    void serialize(RootGraphicsNode root, InkOutputStream out) throws IOException;

    void serialize(NodeSequence nodes, InkOutputStream out) throws IOException;

    <T> void registerBridge(Class<T> type, Bridge bridge);
}
