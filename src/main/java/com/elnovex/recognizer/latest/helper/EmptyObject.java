/*
 * Holds shared empty values that keep no state: zero-length arrays, which have no elements to
 * change, a listener that ignores both callbacks, a result with no candidates, and a search result
 * with score 0 and no occurrences. Callers can return these instead of null.
 */
package com.elnovex.recognizer.latest.helper;

import com.elnovex.recognizer.latest.EventListener;
import com.elnovex.recognizer.latest.InputRange;
import com.elnovex.recognizer.latest.Result;
import com.elnovex.recognizer.latest.search.SearchResult;

/**
 * Shared empty values, used where nothing has been recognized or found yet.
 */
public final class EmptyObject {
	private EmptyObject() {
	}

	public static final String EMPTY_STRING = "";
	public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
	public static final String[] EMPTY_STRING_ARRAY = new String[0];
	public static final float[][] EMPTY_FLOAT_ARRAY_ARRAY = new float[0][];
	public static final InputRange[] EMPTY_INPUT_RANGE_ARRAY = new InputRange[0];

	public static final EventListener EMPTY_EVENT_LISTENER = new EventListener() {
		@Override
		public void onCancel(int id) {
		}

		@Override
		public void onComplete(int id, Result result) {
		}
	};

	public static final Result EMPTY_RESULT = new Result() {
		@Override
		public String getBestCandidate() {
			return EMPTY_STRING;
		}

		@Override
		public String[] getSentenceCandidates() {
			return EMPTY_STRING_ARRAY;
		}

		@Override
		public String[][] getCharCandidates() {
			// Unlike the other empty values, this makes a new zero-length array on each call.
			return new String[0][];
		}

		@Override
		public InputRange[] splitStrokesByCharacters() {
			return EMPTY_INPUT_RANGE_ARRAY;
		}
	};

	public static final SearchResult EMPTY_SEARCH_RESULT = new SearchResult() {
		@Override
		public float getGlobalScore() {
			return 0f;
		}

		@Override
		public InputRange[] getOccurrences() {
			return EMPTY_INPUT_RANGE_ARRAY;
		}
	};
}
