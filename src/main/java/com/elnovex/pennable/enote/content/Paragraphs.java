/*
 * Keeps the paragraphs by index, with calls to add, insert, remove, split at a position and join
 * two paragraphs. replace, delete and insert edit from one paragraph and position to another and
 * return a ParagraphPosition; replace and insert also take Editable arrays of strokes. A modified
 * flag, a scroll offset and start and end view indexes sit alongside the content.
 */
package com.elnovex.pennable.enote.content;

import android.text.Editable;

import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphsAttributes;

/**
 * The paragraphs of an enote, in order, with the edits that span them and the range in view.
 */
public interface Paragraphs {
	int getMode();

	void setMode(int mode);

	float getLineHeight();

	float getHeight();

	int count();

	int size();

	void invalidate();

	Paragraph getParagraph(int location);

	int getParagraphIndex(Paragraph paragraph);

	void addParagraph(Paragraph paragraph);

	void insertParagraph(int location, Paragraph paragraph);

	void removeParagraph(int location);

	boolean divideParagraph(int location, int loc);

	boolean combineParagraph(Paragraph p1, Paragraph p2);

	Paragraph getFocusParagraph(float x, float y, float deltaY);

	ParagraphPosition replace(Paragraph p1, int pos1, Paragraph p2, int pos2, Editable[] strokeList);

	ParagraphPosition delete(Paragraph p1, int pos1, Paragraph p2, int pos2);

	ParagraphPosition insert(Paragraph paragraph, int pos, Editable[] strokeList);

	void setScrollOffset(float scrollOffset);

	boolean isModified();

	void setModified(boolean modified);

	void updateBound();

	void updateViewRange();

	int getViewStartIndex();

	int getViewEndIndex();

	void drawGridLineInTextMode(boolean drawGridLine);

	void setParagraphsAttributes(ParagraphsAttributes attributes);
}
