/*
 * Hands out the factory from RecognizerFactoryImpl.getInstance and keeps no reference of its own,
 * so each call asks getInstance again.
 */
package com.elnovex.recognizer.latest.helper;

import com.elnovex.recognizer.latest.RecognizerFactory;
import com.elnovex.recognizer.latest.impl.remote.RecognizerFactoryImpl;

/**
 * Where callers get the recognizer factory: the one bound to the recognition service.
 */
public final class RecognizerImplementations {
	private RecognizerImplementations() {
	}

	public static RecognizerFactory getRemoteImplementation() {
		return RecognizerFactoryImpl.getInstance();
	}
}
