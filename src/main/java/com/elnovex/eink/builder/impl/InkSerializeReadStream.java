/*
 * Parses the whole serialized document up front into named byte arrays kept in stored order, then
 * serves each one as a fresh stream.
 */
package com.elnovex.eink.builder.impl;

import com.elnovex.eink.builder.InkInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the items of an ink document from the bytes {@link InkSerializeWriteStream} gave.
 */
public class InkSerializeReadStream implements InkInputStream {
    private final Map<String, byte[]> items = new LinkedHashMap<String, byte[]>();

    public InkSerializeReadStream(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        // Data that ends early makes the DataInputStream throw EOFException, so construction fails
        // instead of returning a partial set of items.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String name = in.readUTF();
            byte[] item = new byte[in.readInt()];
            in.readFully(item);
            // A repeated name keeps the later item's bytes.
            items.put(name, item);
        }
    }

    @Override
    public InputStream getInputStream(String name) {
        byte[] item = items.get(name);
        // An unknown name gives null rather than an exception; each call returns a new stream
        // starting at the item's first byte.
        return item == null ? null : new ByteArrayInputStream(item);
    }

    @Override
    public Collection<String> getItemList() {
        // Returns a copy, so callers can change the list without touching the stored items.
        return new ArrayList<String>(items.keySet());
    }

    @Override
    public void close() throws IOException {
    }
}
