/*
 * A value holder for a run of typed text and its bounds. getLength is end minus start, so start 4
 * and end 9 give 5; nothing checks that end is at least start.
 */
package com.elnovex.enote.draft.function.export;

/**
 * Typed text of a paragraph lying between handwritten words, covering text range start to end.
 */
public class TextData extends WordData {

	CharSequence text;
	int start;
	int end;

	public TextData(CharSequence text, int start, int end) {
		this.text = text;
		this.start = start;
		this.end = end;
	}

	public CharSequence getText() {
		return text;
	}

	@Override
	public int getStart() {
		return start;
	}

	@Override
	public int getLength() {
		return end - start;
	}

	@Override
	public int getEnd() {
		return end;
	}
}
