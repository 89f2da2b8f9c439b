/*
 * Occurrences use the same InputRange type as recognition results.
 */
package com.elnovex.recognizer.latest.search;

import com.elnovex.recognizer.latest.InputRange;

/**
 * The score of a search and the input ranges where the query occurs.
 */
public interface SearchResult {
	float getGlobalScore();

	InputRange[] getOccurrences();
}
