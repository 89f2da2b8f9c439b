/*
 * Declares the editable text of a spanned text node, with its start point, per-character
 * candidates and bulk span access, and makes instances through its factory.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

/**
 * The text of a spanned text node: editable text with its start point (left, top), a candidate
 * list per character, and all its spans at hand in storage order.
 */
public interface SpannedText extends Editable {
	/**
	 * This text without its placeholder characters (127), or this text itself when it has none.
	 */
	SpannedText trim();

	SpannedText clone();

	void setStartLeftTop(int left, int top);

	int getStartLeft();

	int getStartTop();

	void setCandidates(int location, char[] characters);

	char[] getCandidate(int location);

	Object[] getAllSpans();

	int[] getAllSpansStarts();

	int[] getAllSpansEnds();

	/**
	 * Makes texts.
	 */
	class Factory {
		private Factory() {
		}

		public static SpannedText newInstance(CharSequence text) {
			return new SpannedTextImpl(text);
		}

		/**
		 * A text whose characters all take the size (pixels), color and font family; a null
		 * family leaves the font as it is.
		 */
		public static SpannedText newInstance(CharSequence text, float fontSize, int fontColor, String fontFamily) {
			SpannedText spannedText = new SpannedTextImpl(text);
			int length = spannedText.length();
			// Empty text gets no spans at all.
			if (length > 0) {
				// INCLUSIVE_INCLUSIVE lets text inserted at either end take the same size, color
				// and font.
				int flags = Spanned.SPAN_INCLUSIVE_INCLUSIVE;
				// AbsoluteSizeSpan takes whole pixels, so the size is rounded: 12.4 becomes 12,
				// and 12.5 becomes 13.
				spannedText.setSpan(new AbsoluteSizeSpan(Math.round(fontSize)), 0, length, flags);
				spannedText.setSpan(new ForegroundColorSpan(fontColor), 0, length, flags);
				if (fontFamily != null) {
					spannedText.setSpan(new TypefaceSpan(fontFamily), 0, length, flags);
				}
			}
			return spannedText;
		}
	}
}
