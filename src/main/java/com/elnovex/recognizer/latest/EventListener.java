/*
 * Both callbacks carry the int session id; only onComplete carries a Result.
 */
package com.elnovex.recognizer.latest;

/**
 * Receives the outcome of a background recognition session.
 */
public interface EventListener {
	void onCancel(int id);

	void onComplete(int id, Result result);
}
