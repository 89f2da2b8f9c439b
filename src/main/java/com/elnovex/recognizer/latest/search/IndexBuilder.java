/*
 * The index comes back as a byte array or is written to the named file.
 */
package com.elnovex.recognizer.latest.search;

import com.elnovex.recognizer.latest.HandwritingContext;

/**
 * Builds a search index of the strokes added.
 */
public interface IndexBuilder extends HandwritingContext {
	byte[] buildIndex();

	void buildIndex(String file);
}
