/*
 * Adds only getResult to Recognizer; no listener is involved.
 */
package com.elnovex.recognizer.latest;

/**
 * Recognizes synchronously: getResult answers for the strokes added so far.
 */
public interface SimpleRecognizer extends Recognizer {
	Result getResult();
}
