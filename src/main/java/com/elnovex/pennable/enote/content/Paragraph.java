/*
 * Words are replaced whole by setWords, one at an index by updateWord, or deleted and added by
 * position with int results. The laid-out content is given as Layout and Editable arrays, plus
 * separate text and stroke editables.
 */
package com.elnovex.pennable.enote.content;

import android.text.Editable;
import android.text.Layout;

import java.util.List;

/**
 * One paragraph of an enote: its words, each typed or handwritten, laid out as text and as strokes.
 */
public interface Paragraph {
	float getHeight();

	void setWords(List<Word> words);

	void updateWord(Word word, int index);

	int length();

	int deleteWord(int end);

	int deleteWord(int end, int deleteCount);

	int addWords(List<Word> toAddWords, int pos);

	float getOffset();

	void setOffset(float offset);

	Layout[] getLayout();

	Editable[] getEditable();

	Editable getTextEditable();

	Editable getStrokeEditable();

	boolean isFocusStroke(float x, float y, float tolerance);

	void updateBound();
}
