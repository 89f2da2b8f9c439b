/*
 * Strokes are added one at a time; character set, input type and language are set as int codes.
 */
package com.elnovex.recognizer.latest;

/**
 * Collects strokes and the recognition settings that apply to them.
 */
public interface HandwritingContext {
	void addStroke(Stroke stroke);

	void clear();

	void dispose();

	void setCharacterSet(int characterSet);

	void setInputType(int type);

	void setLanguage(int language);
}
