/*
 * Declares a draft paragraph's style span, split into text-side and stroke-side kinds.
 * equals(ISpan) is an overload, so collections, which call equals(Object), never use it.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

/**
 * A style span of a draft paragraph. Its type id names the style; its data (strings) is what it is
 * saved as; a clone stands on its own over another range.
 */
public interface ISpan {
	int getTypeId();

	ISpan cloneSpan();

	String[] getData();

	/**
	 * Whether the other span gives the same style.
	 */
	boolean equals(ISpan other);

	/**
	 * A span of the text side of a paragraph.
	 */
	interface ITextSpan extends ISpan {
	}

	/**
	 * A span of the stroke (handwriting) side of a paragraph.
	 */
	interface IStrokeSpan extends ISpan {
	}
}
