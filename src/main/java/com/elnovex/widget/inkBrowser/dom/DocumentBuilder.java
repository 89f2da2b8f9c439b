/*
 * Declares how the DOM tree of an ink document is made empty, read and written, either as one byte
 * array or through a package reader and writer. Reading reports malformed XML, I/O and
 * compressed-data format errors through its exceptions.
 */
package com.elnovex.widget.inkBrowser.dom;

import com.elnovex.dom.Document;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.xml.sax.SAXException;

/**
 * Makes, reads and writes the DOM tree of an ink document, as bytes or as entries of a package.
 */
public interface DocumentBuilder {
	Document newDocument();

	Document parse(byte[] data) throws SAXException, IOException, DataFormatException;

	Document parse(EoxmlReader reader) throws SAXException, IOException, DataFormatException;

	byte[] write(Document document) throws IOException;

	void write(EoxmlWriter writer, Document document) throws IOException;
}
