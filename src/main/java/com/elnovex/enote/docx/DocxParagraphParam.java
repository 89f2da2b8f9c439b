/*
 * Derives a paragraph's docx layout from the spans at the start of its first Editable: whether the
 * first line is indented, and which alignment to use. Normal alignment is stored as null, so Docx
 * leaves w:jc alone. A null or empty paragraph yields no indent and no alignment.
 */
package com.elnovex.enote.docx;

import android.text.Editable;
import android.text.Layout.Alignment;

import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.AbsParaAlignSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.AbsParaIndentSpan;

public class DocxParagraphParam {
	private boolean mIsIndent;
	private Alignment mAlignment;

	public DocxParagraphParam(Paragraph para) {
		init(para);
	}
	
	public boolean isIndent() {
		return mIsIndent;
	}
	
	public Alignment getAlignment() {
		return mAlignment;
	}

	private void init(Paragraph para) {
		if (para == null) {
			return;
		}
		
		AbsParaIndentSpan[] indents = null;
		int len = 0;
		boolean indent = false;
		AbsParaAlignSpan[] aligns = null;
		Alignment align = null;
		Editable[] editables = para.getEditable();
		if (editables.length > 0) {
			// The span range covers only the first character, or is empty for empty text. When
			// several spans match, the last one returned wins.
			len = editables[0].length() > 0 ? 1 : 0;
			indents = editables[0].getSpans(0, len, AbsParaIndentSpan.class);
			aligns = editables[0].getSpans(0, len, AbsParaAlignSpan.class);

			if (indents.length > 0) {
				indent = indents[indents.length - 1].isIndentFirstLine();
			}
			
			if (aligns.length > 0) {
				align = aligns[aligns.length - 1].getAlignment();
			}
		}

		mIsIndent = indent;
		if (align == Alignment.ALIGN_NORMAL) {
			align = null;
		}
		mAlignment = align;
	}
	
}
