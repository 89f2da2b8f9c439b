package com.elnovex.widget.inkBrowser.gvt.enote;

import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.MetricAffectingSpan;
import android.text.style.UpdateLayout;

import com.elnovex.pennable.content.ink.InkFactory;
import com.elnovex.pennable.enote.content.Word;
import com.elnovex.util.ArrayUtils;
import com.elnovex.util.EditableImpl;
import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Editable paragraph text whose spans carry ink words and their stroke attributes.
 */
public class ParagraphEditable extends EditableImpl implements Peditable {
	/**
	 * Shared marker passed to sendSpanRemoved so that listeners re-run layout after bulk span
	 * removal; it is never attached to the text itself.
	 */
	public static final Object UPDATE_SPAN = new UpdateLayout() {};
	/**
	 * Mode of the paragraph; when it is 1, line and stroke parameters are
	 * applied to each word span that is set.
	 */
	private int mode = 0;

	private float lineSpacing = 0;
	private float lineIndent = 0;
	private float lineExtra = 0;
	private float strokeWidth = 3;
	private float linebaseShift = 0;
	private ContentListener contentListener = null;
	
	/**
	 * Set this span to design linebase of each line same with editable node.
	 */
	private final Object linebaseShiftSpan = new LinebaseShiftSpan();
	
	public ParagraphEditable(CharSequence source, int start, int end) {
		super();
	
		int len = end - start;
		int curCap = ArrayUtils.idealCharArraySize(len + 1);
		mText = new char[curCap];
		// Gap-buffer layout: the copied chars occupy the front and the gap fills the rest. For
		// example, len 5 in a capacity of 12 gives gapStart 5 and gapLength 7.
		mGapStart = len;
		mGapLength = curCap - len;

		TextUtils.getChars(source, start, end, mText, 0);

		mSpanCount = 0;
		int initialSize = ArrayUtils.idealIntArraySize(0);
		mSpans = new Object[initialSize];
		mSpanStarts = new int[initialSize];
		mSpanEnds = new int[initialSize];
		mSpanFlags = new int[initialSize];

		if (source instanceof Spanned) {
			Spanned sp = (Spanned) source;
			Object[] spans = sp.getSpans(start, end, Object.class);

			if (source instanceof ParagraphEditable) {
				ParagraphEditable ed = (ParagraphEditable) source;
				
				mode = ed.mode;
				linebaseShift = ed.linebaseShift;
				lineSpacing = ed.lineSpacing;
				lineIndent = ed.lineIndent;
				lineExtra = ed.lineExtra;
				strokeWidth = ed.strokeWidth;
			}

			for (int i = 0; i < spans.length; i++) {
				// NoCopySpan instances, including linebaseShiftSpan, are not carried over; the
				// shift span is rebuilt below by updateLinebaseShiftSpan.
				if (spans[i] instanceof NoCopySpan) {
					continue;
				}

				int st = sp.getSpanStart(spans[i]) - start;
				int en = sp.getSpanEnd(spans[i]) - start;
				int fl = sp.getSpanFlags(spans[i]);

				// Clamp span bounds into [0, end - start]. For example, copying 3..8 with a span
				// at 1..5 yields 0..2.
				if (st < 0)
					st = 0;
				if (st > end - start)
					st = end - start;
				if (en < 0)
					en = 0;
				if (en > end - start)
					en = end - start;
				
				// Word spans get a fresh copy so the two texts never share one mutable WordSpan,
				// and a word clipped down to an empty range is dropped. Other spans are reattached
				// as the same object.
				if (spans[i] instanceof WordSpan) {
					if (st < en) {
						setSpan(false, new WordSpan((WordSpan) spans[i]), st, en, fl);
					}
				} else {
					setSpan(false, spans[i], st, en, fl);
				}
			}
			
			updateLinebaseShiftSpan();
		}
	}

	public ParagraphEditable() {
		this("");
	}

	public ParagraphEditable(CharSequence source) {
		this(source == null ? "" : source, 0, source == null ? 0 : source.length());
	}

	/** 
	 * Make each line baselineShift same with that in node.
	 */
	public void setLinebaseShift(float linebaseShift) {
		if(this.linebaseShift != linebaseShift) {
			this.linebaseShift = linebaseShift;
			updateLinebaseShiftSpan();
		}
	}

	public void setInputAttribute(float lineSpacing, float lineIndent, float lineExtra, float strokeWidth) {
		// Changes below 0.1 in every value are treated as no change, so word spans are left
		// untouched.
		if(Helper.equals(this.lineSpacing, lineSpacing, 0.1f)
				&& Helper.equals(this.lineIndent, lineIndent, 0.1f)
				&& Helper.equals(this.lineExtra, lineExtra, 0.1f)
				&& Helper.equals(this.strokeWidth, strokeWidth, 0.1f)) {
			return;
		}

		this.lineSpacing = lineSpacing;
		this.lineIndent = lineIndent;
		this.lineExtra = lineExtra;
		this.strokeWidth = strokeWidth;

		int len = length();
		WordSpan wrds[] = getSpans(0, len, WordSpan.class);
		if (wrds == null)  {
			return;
		}
		
		for (int i = 0; i < wrds.length; i++) {
			applyWordParams(wrds[i]);
		}
	}

	private void applyWordParams(WordSpan wrd) {
		wrd.setLineParam(lineSpacing, lineIndent);
		wrd.setStrokeWidth(strokeWidth);
	}
	
	/* (non-Javadoc)
	 * @see com.elnovex.util.EditableImpl#subSequence(int, int)
	 */
	@Override
	public CharSequence subSequence(int start, int end) {
		return new ParagraphEditable(this, start, end);
	}

	/* (non-Javadoc)
	 * @see com.elnovex.util.EditableImpl#replace(int, int, java.lang.CharSequence, int, int)
	 */
	@Override
	public ParagraphEditable replace(int start, int end, CharSequence tb,
			int tbstart, int tbend) {
		final int len = length();

		if (tb instanceof ParagraphEditable) {
			// Si on copie depuis un paragraphe editable, on doit supprimer le baselineShift
			// car il a été ajouter par updateLinebaseShiftSpan.
			ParagraphEditable source = (ParagraphEditable) tb;
			// This mutates the source text: its shift span is removed so it cannot be carried into
			// this paragraph, where updateLinebaseShiftSpan manages its own.
			source.removeSpan(source.linebaseShiftSpan);
		}
			
		// Si on insère ou remplace du texte dans un paragraphe Editable, on doit détacher
		// et réattacher tous les spans de ce texte.
		if (tb instanceof ParagraphEditable) {
			// Get result span from copied Editable
			ParagraphEditable tmp = (ParagraphEditable) tb;
			// After this, tmp holds fresh clones of its non-word ISpans, so super.replace copies
			// clones rather than the span objects that tmp held before. Image clones are rebound
			// to this paragraph.
			for (ISpan span : tmp.detachISpans()) {
				if (span instanceof SpanCollection.AbsImageSpan) {
					((SpanCollection.AbsImageSpan) span).setEditable(this);
				}
			}
			
			// Si on ajoute du texte au début du paragraphe, la première balise ParaAlignSpan
			// est conservée en début de texte. Mais comme on ajoute du texte au début, cette
			// balise ParaAlignSpan n'est plus au niveau de la première ligne. Il faut donc la
			// supprimer.
			if (length() > 0) {
				// getSpans(0, 0) returns the align spans touching offset 0 of the inserted text.
				SpanCollection.AbsParaAlignSpan spans[] = tmp.getSpans(0, 0, SpanCollection.AbsParaAlignSpan.class);
				for (SpanCollection.AbsParaAlignSpan span : spans) {
					tmp.removeSpan(span);
				}
			}
		} else if (tb instanceof Spannable) {
			// Si on veut insérer du texte normal (pas un ParagraphEditable), on supprime
			// de ce paragraphe les spans du texte inséré qui ne sont pas des WordSpan.
			Spannable sp = (Spannable)tb;
			Object spans[] = sp.getSpans(0, end, Object.class);
			for (Object span : spans) {
				if (!(span instanceof WordSpan)) {
					removeSpan(span);
				}
			}
		}
		
		super.replace(start, end, tb, tbstart, tbend);
		
		// On update linebaseShiftSpan si on remplace tout le texte.
		// Quand on insère du texte dans un paragraphe vide l'espace interligne
		// n'est pas correct donc on met aussi à jour le baselineShift ici.
		if (start == 0 || len == 0) {
			updateLinebaseShiftSpan();
		}
		
		return this;
	}

	@Override
	public void setSpan(boolean sort, Object what, int start, int end, int flags) {
		// Side effects run before the span is stored, so word spans found in the range get the new
		// attribute and 'what' itself is not yet among the spans.
		applySpanSideEffects(what, start, end);

		super.setSpan(sort, what, start, end, flags);
		
		if (what instanceof ISpan) {
			// Merging runs after storing, since mergeOverlappingSpans returns early when the span
			// is not in mSpans.
			mergeOverlappingSpans((ISpan) what);	
		}
	}
	
	@Override
	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public int getMode() {
		return mode;
	}

	@Override
	public int addWords(int index, List<Word> words, boolean applySpan) {
		String text = null;
		if (words != null && words.size() > 0 && ((text = concatWordText(words)) != null)) {

			insert(index, text);
			if(applySpan) {
				for (Word word : words) {
					int wLen = word.penText.length();
					if(word.penContent != null) {
						StrokeNode sNode = (StrokeNode) InkFactory.mergerStorkes(word.penContent);
						WordSpan wrdSpan = new WordSpan(sNode);
	
						// locate this word
						if (length() >= index + 1) {
							int end = index + wLen;
							
							// apply stroke color
							SpanCollection.EStrokeColorSpan[] colorSpans = ParagraphEditable.this
									.getSpans(index, end, SpanCollection.EStrokeColorSpan.class);
							if (colorSpans != null && colorSpans.length > 0) {
								// When several spans overlap the word, the last one returned wins.
								// The same rule applies to size, bold, italic and underline below.
								wrdSpan.setStrokeColor(colorSpans[colorSpans.length - 1].getStrokeColor());
							}
	
							// apply stroke size
							wrdSpan.setStrokeWidth(strokeWidth);
	
							// apply stroke absolute size
							SpanCollection.EStrokeAbsoluteSizeSpan[] asSpans = ParagraphEditable.this
									.getSpans(index, end, SpanCollection.EStrokeAbsoluteSizeSpan.class);
							if (asSpans != null && asSpans.length > 0) {
								wrdSpan.setStrokeSize(asSpans[asSpans.length - 1].getSize());
							}
	
							// apply stroke bold
							SpanCollection.EStrokeBoldSpan[] boldSpans = ParagraphEditable.this
									.getSpans(index, end, SpanCollection.EStrokeBoldSpan.class);
							if (boldSpans != null && boldSpans.length > 0) {
								wrdSpan.setBold(boldSpans[boldSpans.length - 1].isBold());
							}
	
							// apply stroke italic
							SpanCollection.EStrokeItalicSpan[] isSpans = ParagraphEditable.this
									.getSpans(index, end, SpanCollection.EStrokeItalicSpan.class);
							if (isSpans != null && isSpans.length > 0) {
								wrdSpan.setItalic(isSpans[isSpans.length - 1].isItalic());
							}
	
							// apply stroke underline
							SpanCollection.EStrokeUnderlineSpan[] udSpans = ParagraphEditable.this
									.getSpans(index, end, SpanCollection.EStrokeUnderlineSpan.class);
							if (udSpans != null && udSpans.length > 0) {
								wrdSpan.setUnderline(udSpans[udSpans.length - 1].isUnderline());
							}
						}
	
						setSpan(false, wrdSpan, index, index + wLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					// Advance even for words without ink so that later spans stay aligned with the
					// inserted text.
					index += wLen;
				}
			}			
			// Returns the number of chars inserted, or 0 when nothing was inserted.
			return text.length();
		}
		return 0;
	}

	@Override
	protected void sendTextHasChanged(TextWatcher[] text) {
		super.sendTextHasChanged(text);

		if(contentListener != null) {
			contentListener.onTextModified();
		}
	}

	@Override
	public Object[] getAllSpans() {
		Object[] allSpans = new Object[mSpanCount];
		System.arraycopy(mSpans, 0, allSpans, 0, mSpanCount);
		return allSpans;
	}
	
	@Override
	public int[] getAllSpansStarts() {
		int[] allStarts = new int[mSpanCount];
		for (int i = 0; i < mSpanCount; ++i) {
			allStarts[i] = mSpanStarts[i];
			// Stored offsets past the gap include the gap length. With gapStart 5 and gapLength 7,
			// a stored 14 maps to 7.
			if (allStarts[i] > mGapStart)
				allStarts[i] -= mGapLength;
		}
		return allStarts;
	}
	
	@Override
	public int[] getAllSpansEnds() {
		int[] allEnds = new int[mSpanCount];
		for (int i = 0; i < mSpanCount; ++i) {
			allEnds[i] = mSpanEnds[i];
			if (allEnds[i] > mGapStart)
				allEnds[i] -= mGapLength;
		}
		return allEnds;
	}

	///////////////////////////////////////////////////////////
	//
	// Public methods
	//
	///////////////////////////////////////////////////////////

	public void setStrokeWidth(float width) {
		strokeWidth = width;
		WordSpan[] wrdSpans = getSpans(0, length(), WordSpan.class);
		for (WordSpan span : wrdSpans) {
			span.setStrokeWidth(strokeWidth);
		}
	}
	
	///////////////////////////////////////////////////////////
	//
	// Private methods
	//
	///////////////////////////////////////////////////////////

	private void updateLinebaseShiftSpan() {
		// Sans décalage la marque est retirée, sinon elle couvre tout le texte.
		if(linebaseShift == 0) {
			removeSpan(linebaseShiftSpan);
			return;
		}
		if(length() == 0) {
			return;
		}
		// SPAN_EXCLUSIVE_INCLUSIVE lets text appended at the end fall under the shift.
		setSpan(true, linebaseShiftSpan, 0, length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	}
	
	private void removeWordSpans() {
		removeSpansOfClass(WordSpan.class);
	}

	/**
	 * Nulls the first match, then compacts the remaining non-matching spans down over the removed
	 * ones, keeping their start, end and flags arrays in step, then trims mSpanCount.
	 */
	private void removeSpansOfClass(Class clazz) {
		int count = mSpanCount;
		int mark;
		for (mark=0;mark<count;mark++)
			if (clazz.isInstance(mSpans[mark])) {
				mSpans[mark] = null;
				break;
			}

		if (mark == count)
			return;

		/*
		 * Copy down the spans so that the ones we aren't removing are all at
		 * the bottom of the array.
		 */
		for (int i = mark + 1; i < count; i++) {
			if (!clazz.isInstance(mSpans[i])) {
				mSpans[mark] = mSpans[i];
				mSpanStarts[mark] = mSpanStarts[i];
				mSpanEnds[mark] = mSpanEnds[i];
				mSpanFlags[mark] = mSpanFlags[i];
				mark++;
			}
		}

		for (int i = mark; i < count; ++i) {
			mSpans[i] = null;
			mSpanCount--;
		}

		// Update du texte pour déclencher analyse text et affichage
		sendSpanRemoved(UPDATE_SPAN, 0, length());

	}

	private String concatWordText(List<Word> words) {
		StringBuffer wordText = new StringBuffer();
		if (words != null && words.size() > 0) {
			for (Word word : words) {
				if (word == null) {
					continue;
				}
				wordText.append(word.penText);
			}
			return wordText.toString();
		}
		return null;
	}

	@Override
	public void setContentListener(ContentListener listener) {
		contentListener = listener;
	}
	
	/**
	 * Determine if the specified object is a member of array.
	 * @param object Object has to make sure to be not null.
	 * @return True if the object is in array, otherwise false.
	 */
	private boolean containsSpan(Object object) {
		// Compares by identity and scans the whole array, including its null tail.
		for (Object span : mSpans) {
			if (span == object) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Replace each ISpan other than word spans by a clone over the same range
	 * and return the clones.
	 * @return The list of cloned ISpans.
	 */
	private List<ISpan> detachISpans() {
		List<ISpan> spans = new ArrayList<ISpan>(mSpans.length);
		for (Object os : getAllSpans()) {
			
			if (os instanceof WordSpan) {
				continue;
			}
			if (!(os instanceof ISpan)) {
				continue;
			}
			
			int swstart = getSpanStart(os);
			int swend = getSpanEnd(os);
			int swflags = getSpanFlags(os);

			// Les spans vides ne sont pas recopiés
			if (swstart != swend) {
				ISpan tmp = ((ISpan) os).cloneSpan();
				setSpan(tmp, swstart, swend, swflags);
				spans.add(tmp);
			}
			
			removeSpan(os);
		}
		
		return spans;
	}
	
	/**
	 * Merge the specified ISpan with each other span overlay each other.
	 */
	private void mergeOverlappingSpans(ISpan sp) {
		if (sp == null) {
			return;
		}
		
		// Is this span in the current array?
		if (!containsSpan(sp)) {
			return;
		}
		
		// Get range with another ISpans.
		int start = getSpanStart(sp);
		int end = getSpanEnd(sp);
		int flags = getSpanFlags(sp);
		for (ISpan lastInserted : (ISpan[]) getSpans(start, end, sp.getClass())) {
			int lastStart = getSpanStart(lastInserted);
			if (lastStart < 0)
				continue;

			int lastEnd = getSpanEnd(lastInserted);
			if (lastEnd < 0)
				continue;
			
			// Spans of equal value but different identity are merged into sp over the union of
			// both ranges.
			if (lastInserted.equals(sp)) {
				// Equal span: merge both into one covering the two ranges
				if (lastInserted != sp) {
					removeSpan(lastInserted);
					setSpan(sp, 
							Math.min(start, lastStart), 
							Math.max(end, lastEnd), 
							flags);
				}
				
				continue;
			}

			// With sp at 2..8: another span at 4..6 is removed; 0..5 is trimmed to 0..2; 4..10 is
			// trimmed to 8..10; 0..10 becomes 0..2 plus a clone at 8..10. Whenever the other span
			// starts at the same offset as sp, the part before sp is empty, so that part is
			// removed rather than trimmed.
			boolean startsAfter = (lastStart > start);
			boolean endsAfter = (lastEnd > end);
			if (startsAfter && !endsAfter) {
				removeSpan(lastInserted);
			} else if (!startsAfter && !endsAfter) {
				if (start == lastStart) {
					removeSpan(lastInserted);
				} else {
					setSpan(lastInserted, lastStart, start, getSpanFlags(lastInserted));
				}
			} else if (startsAfter && endsAfter) {
				setSpan(lastInserted, end, lastEnd, getSpanFlags(lastInserted));
			} else {
				if (lastStart != start) {
					setSpan(lastInserted, lastStart, start, getSpanFlags(lastInserted));
				} else {
					removeSpan(lastInserted);
				}
				
				ISpan sp1 = lastInserted.cloneSpan();
				setSpan(sp1, end, lastEnd, getSpanFlags(lastInserted));
			}
		}
	}
	
	/**
	 * Pushes stroke attributes down to the word spans inside the range being styled, and keeps
	 * paragraph indent and alignment consistent.
	 */
	private void applySpanSideEffects(Object what, int start, int end) {
		if (what instanceof WordSpan) {
			if (mode == 1) {
				applyWordParams((WordSpan) what);
			}
		} else if (what instanceof SpanCollection.EStrokeColorSpan) {
			int color = ((SpanCollection.EStrokeColorSpan) what).getStrokeColor();

			WordSpan[] wrdSpans = getSpans(start, end, WordSpan.class);
			if (wrdSpans != null) {
				for (WordSpan span : wrdSpans) {
					span.setStrokeColor(color);
				}
			}
		} else if (what instanceof SpanCollection.EStrokeBoldSpan) {
			boolean bold = ((SpanCollection.EStrokeBoldSpan) what).isBold();

			WordSpan[] wrdSpans = getSpans(start, end, WordSpan.class);
			if (wrdSpans != null) {
				for (WordSpan span : wrdSpans) {
					span.setBold(bold);
				}
			}
		} else if (what instanceof SpanCollection.EStrokeItalicSpan) {
			boolean italic = ((SpanCollection.EStrokeItalicSpan) what).isItalic();

			WordSpan[] wrdSpans = getSpans(start, end, WordSpan.class);
			if (wrdSpans != null) {
				for (WordSpan span : wrdSpans) {
					span.setItalic(italic);
				}
			}
		} else if (what instanceof SpanCollection.EStrokeUnderlineSpan) {
			boolean underline = ((SpanCollection.EStrokeUnderlineSpan) what).isUnderline();

			WordSpan[] wrdSpans = getSpans(start, end, WordSpan.class);
			if (wrdSpans != null) {
				for (WordSpan span : wrdSpans) {
					span.setUnderline(underline);
				}
			}
		} else if (what instanceof SpanCollection.EStrokeAbsoluteSizeSpan) {
			int size = ((SpanCollection.EStrokeAbsoluteSizeSpan) what).getSize();

			WordSpan[] wrdSpans = getSpans(start, end, WordSpan.class);
			if (wrdSpans != null) {
				for (WordSpan span : wrdSpans) {
					span.setStrokeSize(size);
				}
			}
		} else if (what instanceof SpanCollection.AbsImageSpan) {
			((SpanCollection.AbsImageSpan)what).setEditable(this);
		} else if (what instanceof SpanCollection.AbsParaAlignSpan) {
			// Indentation only applies under ALIGN_NORMAL, so setting an alignment enables or
			// disables every indent span in the paragraph.
			boolean enable = ((SpanCollection.AbsParaAlignSpan) what).getAlignment() == Layout.Alignment.ALIGN_NORMAL;

			SpanCollection.AbsParaIndentSpan[] indentSpans = getSpans(
					0, 
					length(), 
					SpanCollection.AbsParaIndentSpan.class);
			for (SpanCollection.AbsParaIndentSpan span : indentSpans) {
				span.setEnable(enable);
			}
		} else if (what instanceof SpanCollection.AbsParaIndentSpan) {
			SpanCollection.AbsParaIndentSpan sp = (SpanCollection.AbsParaIndentSpan) what;
			// Only first-line indents depend on alignment. The first align span found decides, and
			// with none present the indent is enabled.
			if (sp.isIndentFirstLine()) {
				SpanCollection.AbsParaAlignSpan[] alignSpans = getSpans(
						0, 
						length(), 
						SpanCollection.AbsParaAlignSpan.class);
				if (alignSpans.length > 0 && alignSpans[0] != null) {
					if (alignSpans[0].getAlignment() == Layout.Alignment.ALIGN_NORMAL) {
						sp.setEnable(true);
					} else {
						sp.setEnable(false);
					}
				} else {
					sp.setEnable(true);
				}
			}
		}
	}
	
	class LinebaseShiftSpan extends MetricAffectingSpan implements NoCopySpan {
		
		/* (non-Javadoc)
		 * @see android.text.style.CharacterStyle#updateMeasureState(android.text.TextPaint)
		 */
		@Override
		public void updateMeasureState(TextPaint tp) {
			// Adds to any shift applied by other spans instead of replacing it; measuring and
			// drawing must add the same amount so that layout matches rendering.
			tp.baselineShift += linebaseShift;
		}

		/* (non-Javadoc)
		 * @see android.text.style.CharacterStyle#updateDrawState(android.text.TextPaint)
		 */
		@Override
		public void updateDrawState(TextPaint tp) {
			tp.baselineShift += linebaseShift;
		}
	}
}
