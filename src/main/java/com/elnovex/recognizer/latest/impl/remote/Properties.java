/*
 * Stores five integer recognizer settings in a Bundle under fixed string keys, so the settings can
 * cross a Binder call. traverse hands each setting that is present to a callback, which lets a
 * receiver apply only the values the sender actually set.
 */
package com.elnovex.recognizer.latest.impl.remote;

import android.os.Bundle;

public class Properties {
	public interface TraverseCallback {
		void onInputType(int value);

		void onCharacterSet(int value);

		void onLanguage(int value);

		void onSentenceCandidateSize(int value);

		void onCharacterCandidateSize(int value);
	}

	public Bundle getBundle() {
		return bundle;
	}

	/**
	 * Stores the given bundle itself. From then on, every getter, setter and traverse call reads
	 * and writes that bundle.
	 */
	public void setBundle(Bundle value) {
		bundle = value;
	}

	public int getCharacterSet() {
		// Bundle.getInt returns 0 for a missing key, so a getter cannot tell "unset" from 0. That
		// is why traverse checks containsKey first.
		return bundle.getInt(CHARACTER_SET_KEY);
	}

	public void setCharacterSet(int value) {
		bundle.putInt(CHARACTER_SET_KEY, value);
	}

	public int getInputType() {
		return bundle.getInt(INPUT_TYPE_KEY);
	}

	public void setInputType(int value) {
		bundle.putInt(INPUT_TYPE_KEY, value);
	}

	public int getLanguage() {
		return bundle.getInt(LANGUAGE_KEY);
	}

	public void setLanguage(int value) {
		bundle.putInt(LANGUAGE_KEY, value);
	}

	public int getCharacterCandidateSize() {
		return bundle.getInt(CHARACTER_CANDIDATE_SIZE_KEY);
	}

	public void setCharacterCandidateSize(int value) {
		bundle.putInt(CHARACTER_CANDIDATE_SIZE_KEY, value);
	}

	public int getSentenceCandidateSize() {
		return bundle.getInt(SENTENCE_CANDIDATE_SIZE_KEY);
	}

	public void setSentenceCandidateSize(int value) {
		bundle.putInt(SENTENCE_CANDIDATE_SIZE_KEY, value);
	}

	/**
	 * Callbacks fire in a fixed order: input type, language, character set, character candidate
	 * size, then sentence candidate size. Any key missing from the bundle is skipped.
	 */
	public void traverse(TraverseCallback callback) {
		if (bundle.containsKey(INPUT_TYPE_KEY)) {
			callback.onInputType(getInputType());
		}
		if (bundle.containsKey(LANGUAGE_KEY)) {
			callback.onLanguage(getLanguage());
		}
		if (bundle.containsKey(CHARACTER_SET_KEY)) {
			callback.onCharacterSet(getCharacterSet());
		}
		if (bundle.containsKey(CHARACTER_CANDIDATE_SIZE_KEY)) {
			callback.onCharacterCandidateSize(getCharacterCandidateSize());
		}
		if (bundle.containsKey(SENTENCE_CANDIDATE_SIZE_KEY)) {
			callback.onSentenceCandidateSize(getSentenceCandidateSize());
		}
	}

	private static final String INPUT_TYPE_KEY = "inputType";
	private static final String LANGUAGE_KEY = "language";
	private static final String CHARACTER_SET_KEY = "characterSet";
	private static final String CHARACTER_CANDIDATE_SIZE_KEY = "characterCandidateSize";
	private static final String SENTENCE_CANDIDATE_SIZE_KEY = "sentenceCandidateSize";
	private Bundle bundle = new Bundle();
}
