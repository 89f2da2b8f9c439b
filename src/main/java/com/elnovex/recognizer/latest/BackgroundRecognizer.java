/*
 * Adds only cancel and setEventListener to Recognizer; submit still returns the session id.
 */
package com.elnovex.recognizer.latest;

/**
 * Recognizes in the background; results arrive at the event listener by session id.
 */
public interface BackgroundRecognizer extends Recognizer {
	void cancel();

	void setEventListener(EventListener eventListener);
}
