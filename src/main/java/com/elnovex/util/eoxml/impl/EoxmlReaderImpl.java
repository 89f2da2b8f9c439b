/*
 * Reads document metadata from an archive opened through the inherited FilterReader. The
 * "document.xml" entry is read once, parsed by EoxmlUtils.fromXml into a string map and cached in
 * documentInfo, so the date accessors and getDoucmentValue all share one parse. If reading fails,
 * the map stays null, every accessor returns null, and the next call tries the read again.
 */
package com.elnovex.util.eoxml.impl;

import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.eoxml.EoxmlUtils;
import com.elnovex.util.zip.impl.FilterReader;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

public class EoxmlReaderImpl extends FilterReader implements EoxmlReader {
	private Map<String, String> documentInfo;

    public EoxmlReaderImpl(String file) throws IOException {
        super(file);
    }
    public EoxmlReaderImpl(File file) throws IOException {
        super(file);
    }

	public float getVersion() {
		return 1.0f;
	}

	public Date getDateCreated() {
		if (getDocumentInfo() != null) {
			String dateCreated = documentInfo.get("DateCreated");
			return EoxmlUtils.toDate(dateCreated);
		}

		return null;
	}

	public Date getDateModified() {
		if (getDocumentInfo() != null) {
			String dateCreated = documentInfo.get("DateModified");
			return EoxmlUtils.toDate(dateCreated);
		}
		return null;
	}

	public Map<String, String> getDocumentInfo() {
		if (documentInfo == null) {
			try {
				// documentInfo is still null at this point, so fromXml always receives null as its
				// second argument.
				documentInfo = EoxmlUtils.fromXml(read("document.xml"), documentInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return documentInfo;
	}

	/**
	 * Returns null both when the metadata could not be read and when the key is absent.
	 */
	public String getDoucmentValue(String key) {
		return getDocumentInfo() == null ? null : documentInfo.get(key);
	}
}
