/*
 * Adds to the zip writer the namespace and setters for the properties recorded in the document:
 * app version, author, title, dates, format name and version.
 */
package com.elnovex.util.eoxml;

import com.elnovex.util.zip.ZipWriter;

import java.util.Date;

/**
 * Writes an EOXML document; the document properties go to document.xml when it is closed.
 */
public interface EoxmlWriter extends ZipWriter {

	String getNameSpace();

	void setAppVersion(String appVersion);

	void setAuthor(String author);

	void setTitle(String title);

	void setDateCreated(Date date);

	void setDateModified(Date date);

	void setFormatName(String formatName);

	void setVersion(String version);
}
