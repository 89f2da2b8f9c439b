/*
 * getBestCandidate gives one string; the other calls give arrays, one entry per candidate or per
 * character.
 */
package com.elnovex.recognizer.latest;

/**
 * A recognition result: sentence candidates, per-character candidates and the strokes each
 * character was made of.
 */
public interface Result {
	String getBestCandidate();

	String[] getSentenceCandidates();

	String[][] getCharCandidates();

	InputRange[] splitStrokesByCharacters();
}
