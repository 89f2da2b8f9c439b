/*
 * Gives read access to a stored document by item name, plus the list of names that can be asked
 * for.
 */
package com.elnovex.eink.builder;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

/**
 * A stored ink document read by named items.
 */
public interface InkInputStream extends Closeable {

    InputStream getInputStream(String name) throws IOException;

    Collection<String> getItemList();
}
