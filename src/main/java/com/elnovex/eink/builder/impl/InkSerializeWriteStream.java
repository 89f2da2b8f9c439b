/*
 * Stores an item only when its stream is closed, and toByteArray packs whatever has been stored at
 * the moment it is called.
 */
package com.elnovex.eink.builder.impl;

import com.elnovex.eink.builder.InkOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the items of an ink document in memory and gives them as one byte array
 * ({@link #toByteArray()}), which {@link InkSerializeReadStream} reads back: the item count, then
 * for each item its name, length and bytes.
 */
public class InkSerializeWriteStream implements InkOutputStream {
    private final Map<String, byte[]> items = new LinkedHashMap<String, byte[]>();

    @Override
    public OutputStream getOutputStream(final String name) {
        return new ByteArrayOutputStream() {
            @Override
            public void close() throws IOException {
                super.close();
                // A stream left open never becomes an item, and if two streams under the same name
                // are closed, the later close's bytes win.
                items.put(name, toByteArray());
            }
        };
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(items.size());
        for (Map.Entry<String, byte[]> item : items.entrySet()) {
            // writeUTF limits a name to 65535 encoded bytes and throws UTFDataFormatException
            // beyond that. The length int lets the reader size each array before readFully.
            out.writeUTF(item.getKey());
            out.writeInt(item.getValue().length);
            out.write(item.getValue());
        }
        out.flush();
        return bytes.toByteArray();
    }

    @Override
    public void close() throws IOException {
    }
}
