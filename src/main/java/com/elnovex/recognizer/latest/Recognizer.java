/*
 * Adds submit and the two candidate list sizes, sentence and character, to the strokes and
 * settings a context collects.
 */
package com.elnovex.recognizer.latest;

/**
 * A handwriting context that recognizes its strokes on submit.
 */
public interface Recognizer extends HandwritingContext {
	/**
	 * Submits the strokes added so far; returns the session id, or -1 with no strokes.
	 */
	int submit();

	void setSentenceCandidateSize(int size);

	void setCharacterCandidateSize(int size);
}
