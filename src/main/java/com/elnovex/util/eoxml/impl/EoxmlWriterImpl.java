/*
 * Writes an archive through FilterWriter onto a CrcFileOutputStream and, when closed, adds a
 * "document.xml" entry holding the collected properties as XML. The setters only fill the
 * properties map or the namespace fields, so they take effect only if called before close. Both
 * dates start as the construction time. setDateCreated moves DateModified forward so that it is
 * not left earlier than a later DateCreated.
 */
package com.elnovex.util.eoxml.impl;

import com.elnovex.util.eoxml.EoxmlUtils;
import com.elnovex.util.eoxml.EoxmlWriter;
import com.elnovex.util.zip.impl.CrcFileOutputStream;
import com.elnovex.util.zip.impl.FilterWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EoxmlWriterImpl extends FilterWriter implements EoxmlWriter {

	/**
	 * Keys and values serialized by EoxmlUtils.toXml at close; a later put with the same key
	 * replaces the earlier value.
	 */
	protected Map<String, String> properties = new HashMap<String, String>();
	private final String nameSpaceRoot;
	private String formatName = "Config";
	private String version = "1.0";

	/**
	 * @param file
	 *            path of the file to write
	 * 
	 * @throws FileNotFoundException
	 */
    public EoxmlWriterImpl(String file, String nameSpaceRoot) throws FileNotFoundException {
        this(new File(file), nameSpaceRoot);
    }

    public EoxmlWriterImpl(File file, String nameSpaceRoot) throws FileNotFoundException {

        super(new CrcFileOutputStream(file));

        this.nameSpaceRoot = nameSpaceRoot;

        Date date = new Date();

        putProperty("DateCreated", EoxmlUtils.toString(date));
        putProperty("DateModified", EoxmlUtils.toString(date));
    }

    /**
     * File entries are ignored entirely; nothing reaches the archive through this overload.
     */
    @Override
    public void write(String entryName, File file) {
        // no-op
    }

    private void putProperty(String name, String value) {
		properties.put(name, value);
	}

	@Override
    public void close() throws IOException {
        // write document.xml before close file
        properties.put("DocumentProperties", EoxmlUtils.getNameSpace(nameSpaceRoot, "DocumentInfo", version));

        // document.xml is written while the inherited writer is still open, and only then is it
        // closed.
        write("document.xml", EoxmlUtils.toXml("DocumentProperties", properties));
		super.close();
	}

	public String getNameSpace() {
		return EoxmlUtils.getNameSpace(nameSpaceRoot, formatName, version);
	}

	public void setAppVersion(String appVersion) {
		// A null version is ignored, unlike setAuthor and setTitle, which store null as given.
		if (appVersion != null) {
			properties.put("AppVersion", appVersion);
		}
	}

	public void setAuthor(String author) {
		putProperty("Author", author);
	}

	public void setDateCreated(Date date) {
		if (date == null)
			return;

		putProperty("DateCreated", EoxmlUtils.toString(date));

		Date datemod = null;
        String strDateMod = properties.get("DateModified");

        if (strDateMod != null) {
            datemod = EoxmlUtils.toDate(strDateMod);
        }

        // Example: if DateModified holds 10:00 and the new DateCreated is 11:00, DateModified
        // becomes 11:00; if it holds 12:00, it is kept. If toDate returns null for the stored
        // string, DateModified is left unchanged.
        if (strDateMod == null || (datemod != null && datemod.getTime() < date.getTime())) {
            putProperty("DateModified", EoxmlUtils.toString(date));
		}
	}

	public void setDateModified(Date date) {
		if (date == null)
			return;

		putProperty("DateModified", EoxmlUtils.toString(date));
	}

	public void setFormatName(String formatName) {
		// Read only by getNameSpace, not by the namespace that close writes into document.xml.
		this.formatName = formatName;
	}

	public void setTitle(String title) {
		putProperty("Title", title);
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
