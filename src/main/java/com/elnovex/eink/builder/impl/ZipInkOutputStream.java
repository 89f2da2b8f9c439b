/*
 * Writes named entries into a container through an EoxmlWriter. getOutputStream hands out a small
 * OutputStream for each entry that forwards the whole array of each write call to writer.write
 * under the entry name; nothing is buffered, and closing that stream does nothing. isStreamOnner
 * records who owns the writer: writers this class creates from a file are closed by close, while a
 * writer passed in is left open for its owner to close.
 */
package com.elnovex.eink.builder.impl;

import com.elnovex.eink.builder.InkOutputStream;
import com.elnovex.util.eoxml.EoxmlFactory;
import com.elnovex.util.eoxml.EoxmlWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ZipInkOutputStream implements InkOutputStream {
    private final EoxmlWriter zos;
    private final boolean isStreamOnner;

    public ZipInkOutputStream(String filename, String mimeType) throws IOException {
        zos = EoxmlFactory.getWriter(filename, mimeType);
        isStreamOnner = false;
    }

    public ZipInkOutputStream(File file, String mimeType) throws IOException {
        zos = EoxmlFactory.getWriter(file, mimeType);
        isStreamOnner = false;
    }

    public ZipInkOutputStream(EoxmlWriter writer) {
        zos = writer;
        // The caller keeps ownership here, so close leaves this writer open.
        isStreamOnner = true;
    }

    @Override
    public void close() throws IOException {
        if (!isStreamOnner) {
            zos.close();
        }
    }

    @Override
    public OutputStream getOutputStream(String name) {
        // A new stream is made on every call, and nothing stops the same name from being requested
        // twice.
        return new ZipOutputStream(zos, name);
    }

    public EoxmlWriter getWriter() {
        return zos;
    }

    static class ZipOutputStream extends OutputStream {
        private final String entryName;
        private final EoxmlWriter writer;
        /**
         * Counts write calls, not bytes, because each call passes a whole buffer on to the writer.
         */
        private int writeCount = 0;

        public ZipOutputStream(EoxmlWriter out, String name) {
            entryName = name;
            writer = out;
        }

        private void checkNotWritten() throws IOException {
            if (writeCount > 1) {
                throw new IOException("only write once");
            }
        }

        /**
         * Left empty because the data already went to the writer in write, and the shared writer
         * must stay open for other entries.
         */
        @Override
        public void close() throws IOException {
        }

        @Override
        public void write(byte[] b) throws IOException {
            checkNotWritten();
            writeCount++;
            writer.write(entryName, b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            checkNotWritten();
            writeCount++;
            writer.write(entryName, b, off, len);
        }

        @Override
        public void write(int oneByte) throws IOException {
            // Single bytes are refused, so callers must write byte arrays; wrappers that emit one
            // byte at a time will fail here.
            throw new IOException("can't write one byte");
        }
    }
}
