/*
 * Mutable pair of a Paragraph and an integer offset into it. Both fields can be replaced after
 * construction, and the offset is stored as given without being checked against the paragraph.
 */
package com.elnovex.pennable.enote.content;

public class ParagraphPosition {
	private Paragraph paragraph;
	private int offset;
	
	public ParagraphPosition(Paragraph para, int offset) {
		this.paragraph = para;
		this.offset = offset;
	}

	public Paragraph getParagraph() {
		return paragraph;
	}
	public void setParagraph(Paragraph paragraph) {
		this.paragraph = paragraph;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
}
