package com.elnovex.util.eoxml;

import com.elnovex.util.eoxml.impl.EoxmlReaderImpl;
import com.elnovex.util.eoxml.impl.EoxmlWriterImpl;

import java.io.File;
import java.io.IOException;

/**
 * 
 * EOXML工厂类，用来生产EoxmlWriter和EoxmlReader。
 *
 */
public abstract class EoxmlFactory {
    
    /**
     * Create one new EoxmlReader according to the specific path.
     * @param name The path of EOXML.
     * @return The EoxmlReader created.
     * @throws IOException Input or output error.
     */
    public static EoxmlReader getReader(String name) throws IOException {
        // Each call builds a new reader; no instance is shared.
        return new EoxmlReaderImpl(name);
    }

    /**
     * Create one new EoxmlWriter according to the specific path.
     * @param name The path of EOXML file to write.
     * @param appName The application name
     * @return The EoxmlWriter created.
     * @throws IOException Input or output error.
     */
    public static EoxmlWriter getWriter(String name, String appName) throws IOException {
        // The application name is passed to the writer. Each call creates a separate writer for
        // the given path.
        return new EoxmlWriterImpl(name, appName);
    }

    /**
     * Create one new EoxmlReader according to the specific path.
     * @param file The path of EOXML.
     * @return The EoxmlReader created.
     * @throws IOException Input or output error.
     */
    public static EoxmlReader getReader(File file) throws IOException {
        return new EoxmlReaderImpl(file);
    }

    /**
     * Create one new EoxmlWriter according to the specific path.
     * @param file The path of EOXML file to write.
     * @param appName The application name
     * @return The EoxmlWriter created.
     * @throws IOException Input or output error.
     */
    public static EoxmlWriter getWriter(File file, String appName) throws IOException {
        return new EoxmlWriterImpl(file, appName);
    }
}
