/*
 * Exposes the named entries of a zip-based container, opened through EoxmlFactory, as input
 * streams and a list of names. The reader is opened in the constructor and released only by close,
 * so callers must close it themselves, as ClipBoard does in its finally blocks.
 */
package com.elnovex.eink.builder.impl;

import com.elnovex.eink.builder.InkInputStream;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlReader;
import com.elnovex.util.zip.ZipEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

public class ZipInkInputStream implements InkInputStream {
    private final EoxmlReader reader;

    public ZipInkInputStream(String filename) throws IOException {
        reader = EoxmlFactory.getReader(filename);
    }

    public ZipInkInputStream(File file) throws IOException {
        reader = EoxmlFactory.getReader(file);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    @Override
    public InputStream getInputStream(String name) throws IOException {
        InputStream is = null;
        ZipEntry entry = reader.getEntry(name);
        if (entry != null) {
            is = reader.getInputStream(entry);
        }
        // Returns null for a missing entry instead of throwing, so callers must check the result.
        return is;
    }

    @Override
    public Collection<String> getItemList() {
        // Builds a new list on every call, holding the names in the reader's enumeration order.
        List<String> list = new ArrayList<String>();
        Enumeration<? extends ZipEntry> entries = reader.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            list.add(name);
        }
        return list;
    }

    /**
     * Shares the same reader that close releases, so it must not be used after close.
     */
    public EoxmlReader getReader() {
        return reader;
    }
}
