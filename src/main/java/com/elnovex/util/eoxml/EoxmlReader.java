/*
 * Adds to the zip reader the version, the creation and modification dates, and the key-value
 * properties read from the document.
 */
package com.elnovex.util.eoxml;

import com.elnovex.util.zip.ZipReader;

import java.util.Date;
import java.util.Map;

/**
 * Reads an EOXML document: a zip archive with a document.xml of document properties.
 */
public interface EoxmlReader extends ZipReader {

	float getVersion();

	Date getDateCreated();

	Date getDateModified();

	Map<String, String> getDocumentInfo();

	String getDoucmentValue(String key);
}
