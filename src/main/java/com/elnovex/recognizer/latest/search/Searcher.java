/*
 * Set the query and an index, from a stream or a file, then call run directly or on a thread
 * before getResult.
 */
package com.elnovex.recognizer.latest.search;

import java.io.InputStream;

/**
 * Searches a strokes index for a text query; run does the search, getResult answers it.
 */
public interface Searcher extends Runnable {
	void dispose();

	void setQuery(String query);

	void setIndex(InputStream stream);

	void setIndex(String file);

	SearchResult getResult();
}
