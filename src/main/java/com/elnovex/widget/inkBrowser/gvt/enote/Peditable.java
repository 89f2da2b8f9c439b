/*
 * Declares a paragraph's editable content, in text or stroke mode, with bulk span access and a
 * listener for text changes. Its factory builds either a whole source or the range start to end of
 * it.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.text.Editable;

import com.elnovex.pennable.enote.content.Word;

import java.util.List;

/**
 * The editable content of a paragraph: text or handwritten words (word spans), in a mode (0 text,
 * 1 strokes), with all its spans at hand in storage order.
 */
public interface Peditable extends Editable {

	/**
	 * ParagraphElementBridge sets 0 on the text editable and 1 on the stroke one.
	 */
	void setMode(int mode);

	int getMode();

	/**
	 * Inserts the words' text at the index and, when applySpan is set, their strokes as word
	 * spans.
	 */
	int addWords(int index, List<Word> words, boolean applySpan);

	Object[] getAllSpans();

	int[] getAllSpansStarts();

	int[] getAllSpansEnds();

	void setContentListener(ContentListener listener);

	/**
	 * Told when the content's text has changed.
	 */
	interface ContentListener {
		void onTextModified();
	}

	/**
	 * Makes paragraph contents.
	 */
	class Factory {
		private Factory() {
		}

		public static Peditable newInstance(CharSequence source) {
			return new ParagraphEditable(source);
		}

		public static Peditable newInstance(CharSequence source, int start, int end) {
			return new ParagraphEditable(source, start, end);
		}
	}
}
