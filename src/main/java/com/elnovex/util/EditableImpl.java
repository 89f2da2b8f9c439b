/*
 * Holds editable text and its markup spans in one gap buffer. Every edit goes through replace,
 * which runs the input filters and then change. change slides the gap to the edited range, grows
 * the array when needed, copies in the new chars and moves span bounds by their MARK, POINT or
 * PARAGRAPH flags, calling TextWatcher spans before, during and after. Bounds are stored as array
 * indexes, so readers subtract mGapLength from a bound past mGapStart, and every gap move or
 * resize rewrites the bounds.
 */
package com.elnovex.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.lang.reflect.Array;

/**
 * Editable text with markup, kept in a gap buffer: the characters are in mText with a gap of
 * mGapLength free chars at mGapStart; span bounds past the gap include the gap length. Subclasses
 * read and change the buffer and the span arrays directly.
 */
public class EditableImpl implements CharSequence, Editable, Appendable {

	/**
	 * Bound kinds kept in each half of a span's flags: at an insertion point a MARK bound stays
	 * before the new text, a POINT bound goes after it, and PARAGRAPH goes after it only at the
	 * end of the text.
	 */
	private static final int MARK = 1;
	private static final int POINT = 2;
	private static final int PARAGRAPH = 3;

	/**
	 * The start kind is in bits 4-7 and the end kind in bits 0-3, so flags 0x21 read as start
	 * POINT (0x20 >> 4 = 2) and end MARK (1).
	 */
	private static final int START_MASK = 0xF0;
	private static final int END_MASK = 0x0F;
	private static final int START_SHIFT = 4;

	private static final InputFilter[] NO_FILTERS = new InputFilter[0];

	/**
	 * Offset i is at mText[i] when i < mGapStart and at mText[i + mGapLength] otherwise; the gap
	 * holds no text, and length() is mText.length - mGapLength.
	 */
	protected char[] mText;
	protected int mGapStart;
	protected int mGapLength;

	/**
	 * Parallel arrays of which only the first mSpanCount slots are live: one entry per span
	 * object, matched by identity, with bounds stored as array indexes.
	 */
	protected Object[] mSpans;
	protected int[] mSpanStarts;
	protected int[] mSpanEnds;
	protected int[] mSpanFlags;
	protected int mSpanCount;

	private InputFilter[] mFilters = NO_FILTERS;

	/**
	 * Create a new EditableImpl with empty contents
	 */
	public EditableImpl() {
		this("");
	}

	/**
	 * Create a new EditableImpl containing a copy of the specified text, including its spans
	 * if any.
	 */
	public EditableImpl(CharSequence text) {
		this(text, 0, text.length());
	}

	/**
	 * Create a new EditableImpl containing a copy of the specified slice of the specified
	 * text, including its spans if any.
	 */
	public EditableImpl(CharSequence text, int start, int end) {
		// One extra char keeps the gap non-empty; for 5 chars idealCharArraySize(6) =
		// idealByteArraySize(12) / 2 = 20 / 2 = 10, so a 5-char gap follows the text.
		int srclen = end - start;

		int len = ArrayUtils.idealCharArraySize(srclen + 1);
		mText = new char[len];
		mGapStart = srclen;
		mGapLength = len - srclen;

		TextUtils.getChars(text, start, end, mText, 0);

		mSpanCount = 0;
		int alloc = ArrayUtils.idealIntArraySize(0);
		mSpans = new Object[alloc];
		mSpanStarts = new int[alloc];
		mSpanEnds = new int[alloc];
		mSpanFlags = new int[alloc];

		if (text instanceof Spanned) {
			Spanned sp = (Spanned) text;
			Object[] spans = sp.getSpans(start, end, Object.class);

			for (int i = 0; i < spans.length; i++) {
				if (spans[i] instanceof NoCopySpan) {
					continue;
				}

				int st = sp.getSpanStart(spans[i]) - start;
				int en = sp.getSpanEnd(spans[i]) - start;
				int fl = sp.getSpanFlags(spans[i]);

				// Offsets are now relative to start; a span reaching outside the slice is clamped,
				// so a span over 2..9 copied from slice 4..7 becomes 0..3.
				if (st < 0)
					st = 0;
				if (st > end - start)
					st = end - start;

				if (en < 0)
					en = 0;
				if (en > end - start)
					en = end - start;

				setSpan(false, spans[i], st, en, fl);
			}
		}
	}

	@Override
	public char charAt(int where) {
		int len = length();
		if (where < 0) {
			throw new IndexOutOfBoundsException("charAt: " + where + " < 0");
		} else if (where >= len) {
			throw new IndexOutOfBoundsException("charAt: " + where + " >= length " + len);
		}

		if (where >= mGapStart)
			return mText[where + mGapLength];
		else
			return mText[where];
	}

	@Override
	public int length() {
		return mText.length - mGapLength;
	}

	/**
	 * Grows mText to fit size chars plus one free char: text before the gap goes to the front,
	 * text after it goes to the end of the new array, and the gap widens by the growth.
	 */
	private void resizeFor(int size) {
		int newlen = ArrayUtils.idealCharArraySize(size + 1);
		char[] newtext = new char[newlen];

		int after = mText.length - (mGapStart + mGapLength);

		System.arraycopy(mText, 0, newtext, 0, mGapStart);
		System.arraycopy(mText, mText.length - after, newtext, newlen - after, after);

		for (int i = 0; i < mSpanCount; i++) {
			if (mSpanStarts[i] > mGapStart)
				mSpanStarts[i] += newlen - mText.length;
			if (mSpanEnds[i] > mGapStart)
				mSpanEnds[i] += newlen - mText.length;
		}

		int oldlen = mText.length;
		mText = newtext;
		mGapLength += mText.length - oldlen;
	}

	/**
	 * Moves the gap to offset where without changing the text: the chars between the old and new
	 * gap start cross to the other side, and each span bound is turned back into an offset and
	 * stored again against the new gap.
	 */
	private void moveGapTo(int where) {
		if (where == mGapStart)
			return;

		boolean atend = (where == length());

		if (where < mGapStart) {
			// Moving left, e.g. a gap at 10 of length 5 moved to where 4: chars 4..9 are copied to
			// 9..14, leaving the gap at 4..8.
			int overlap = mGapStart - where;
			System.arraycopy(mText, where, mText, mGapStart + mGapLength - overlap, overlap);
		} else {
			int overlap = where - mGapStart;
			System.arraycopy(mText, where + mGapLength - overlap, mText, mGapStart, overlap);
		}

		for (int i = 0; i < mSpanCount; i++) {
			int start = mSpanStarts[i];
			int end = mSpanEnds[i];

			if (start > mGapStart)
				start -= mGapLength;
			if (start > where)
				start += mGapLength;
			else if (start == where) {
				// A bound exactly at the new gap goes after it for POINT, or for PARAGRAPH at the
				// text end, so text later put in the gap lands before it; a MARK bound stays
				// before.
				int flag = (mSpanFlags[i] & START_MASK) >> START_SHIFT;

				if (flag == POINT || (atend && flag == PARAGRAPH))
					start += mGapLength;
			}

			if (end > mGapStart)
				end -= mGapLength;
			if (end > where)
				end += mGapLength;
			else if (end == where) {
				int flag = (mSpanFlags[i] & END_MASK);

				if (flag == POINT || (atend && flag == PARAGRAPH))
					end += mGapLength;
			}

			mSpanStarts[i] = start;
			mSpanEnds[i] = end;
		}

		mGapStart = where;
	}

	@Override
	public EditableImpl insert(int where, CharSequence tb, int start, int end) {
		return replace(where, where, tb, start, end);
	}

	@Override
	public EditableImpl insert(int where, CharSequence tb) {
		return replace(where, where, tb, 0, tb.length());
	}

	@Override
	public EditableImpl delete(int start, int end) {
		return replace(start, end, "", 0, 0);
	}

	@Override
	public void clear() {
		replace(0, length(), "", 0, 0);
	}

	/**
	 * Removes spans last to first; mSpanCount drops before each notice, so getSpans in
	 * sendSpanRemoved sees only the spans not yet removed.
	 */
	@Override
	public void clearSpans() {
		for (int i = mSpanCount - 1; i >= 0; i--) {
			Object what = mSpans[i];
			int ostart = mSpanStarts[i];
			int oend = mSpanEnds[i];

			if (ostart > mGapStart)
				ostart -= mGapLength;
			if (oend > mGapStart)
				oend -= mGapLength;

			mSpanCount = i;
			mSpans[i] = null;

			sendSpanRemoved(what, ostart, oend);
		}
	}

	@Override
	public EditableImpl append(CharSequence text) {
		int length = length();
		return replace(length, length, text, 0, text.length());
	}

	@Override
	public EditableImpl append(CharSequence text, int start, int end) {
		int length = length();
		return replace(length, length, text, start, end);
	}

	@Override
	public EditableImpl append(char text) {
		return append(String.valueOf(text));
	}

	private int change(int start, int end, CharSequence tb, int tbstart, int tbend) {
		return change(true, start, end, tb, tbstart, tbend);
	}

	/**
	 * Replaces [start, end) with tb[tbstart, tbend) and returns tbend - tbstart; notify false lets
	 * replace run several calls under one set of TextWatcher calls.
	 */
	private int change(boolean notify, int start, int end, CharSequence tb, int tbstart, int tbend) {
		checkRange("replace", start, end);
		int ret = tbend - tbstart;
		TextWatcher[] recipients = null;

		if (notify)
			recipients = sendTextWillChange(start, end - start, tbend - tbstart);

		// First, a PARAGRAPH bound inside (start, end] moves forward to just after the next
		// newline past end, or to the text end. For "ab\ncd\nef" with [1, 4) replaced and a start
		// at 3, the scan from 4 stops at 6.
		for (int i = mSpanCount - 1; i >= 0; i--) {
			if ((mSpanFlags[i] & Spanned.SPAN_PARAGRAPH) == Spanned.SPAN_PARAGRAPH) {
				int st = getSpanStart(mSpans[i]);
				int en = getSpanEnd(mSpans[i]);

				int ost = st;
				int oen = en;
				int clen = length();

				if (st > start && st <= end) {
					for (st = end; st < clen; st++)
						if (st > end && charAt(st - 1) == '\n')
							break;
				}

				if (en > start && en <= end) {
					for (en = end; en < clen; en++)
						if (en > end && charAt(en - 1) == '\n')
							break;
				}

				if (st != ost || en != oen)
					setSpan(mSpans[i], st, en, mSpanFlags[i]);
			}
		}

		// With the gap at end, the replaced chars lie right before it, so widening the gap
		// backward over them deletes them.
		moveGapTo(end);

		// Grows when the new text would leave no free char; the size asked for is the text length
		// after the edit.
		if (tbend - tbstart >= mGapLength + (end - start))
			resizeFor(mText.length - mGapLength + tbend - tbstart - (end - start));

		// Gap start moves to start plus the inserted length: replacing [2, 5) with 1 char moves it
		// from 5 to 3 and lengthens the gap by 2.
		mGapStart += tbend - tbstart - (end - start);
		mGapLength -= tbend - tbstart - (end - start);

		TextUtils.getChars(tb, tbstart, tbend, mText, start);

		// Spans of tb inside the copied slice come along, clamped to it and shifted by start -
		// tbstart; a span object already in this buffer (getSpanStart not -1) keeps its place.
		if (tb instanceof Spanned) {
			Spanned sp = (Spanned) tb;
			Object[] spans = sp.getSpans(tbstart, tbend, Object.class);

			for (int i = 0; i < spans.length; i++) {
				int st = sp.getSpanStart(spans[i]);
				int en = sp.getSpanEnd(spans[i]);

				if (st < tbstart)
					st = tbstart;
				if (en > tbend)
					en = tbend;

				if (getSpanStart(spans[i]) < 0) {
					setSpan(false, spans[i], st - tbstart + start, en - tbstart + start,
							sp.getSpanFlags(spans[i]));
				}
			}
		}

		// no need for span fixup on pure insertion
		if (tbend > tbstart && end - start == 0) {
			// moveGapTo(end) already put POINT bounds after the gap and MARK bounds before it, so
			// the new chars fall between them, and no bound was in removed text.
			if (notify) {
				sendTextChange(recipients, start, end - start, tbend - tbstart);
				sendTextHasChanged(recipients);
			}
			return ret;
		}

		boolean atend = (mGapStart + mGapLength == mText.length);

		// Only deletions reach this loop from replace. Bounds stored from start up to the gap end
		// were in the removed text; they collapse to start, after the gap for POINT (and for
		// PARAGRAPH at the text end), before it otherwise.
		for (int i = mSpanCount - 1; i >= 0; i--) {
			if (mSpanStarts[i] >= start && mSpanStarts[i] < mGapStart + mGapLength) {
				int flag = (mSpanFlags[i] & START_MASK) >> START_SHIFT;

				if (flag == POINT || (flag == PARAGRAPH && atend))
					mSpanStarts[i] = mGapStart + mGapLength;
				else
					mSpanStarts[i] = start;
			}

			if (mSpanEnds[i] >= start && mSpanEnds[i] < mGapStart + mGapLength) {
				int flag = (mSpanFlags[i] & END_MASK);

				if (flag == POINT || (flag == PARAGRAPH && atend))
					mSpanEnds[i] = mGapStart + mGapLength;
				else
					mSpanEnds[i] = start;
			}

			// remove 0-length SPAN_EXCLUSIVE_EXCLUSIVE
			if (mSpanEnds[i] < mSpanStarts[i]) {
				// This happens when a POINT start moves after the gap while a MARK end stays at
				// start; the entry is dropped without a SpanWatcher notice.
				System.arraycopy(mSpans, i + 1, mSpans, i, mSpanCount - (i + 1));
				System.arraycopy(mSpanStarts, i + 1, mSpanStarts, i, mSpanCount - (i + 1));
				System.arraycopy(mSpanEnds, i + 1, mSpanEnds, i, mSpanCount - (i + 1));
				System.arraycopy(mSpanFlags, i + 1, mSpanFlags, i, mSpanCount - (i + 1));

				mSpanCount--;
			}
		}

		if (notify) {
			sendTextChange(recipients, start, end - start, tbend - tbstart);
			sendTextHasChanged(recipients);
		}

		return ret;
	}

	@Override
	public EditableImpl replace(int start, int end, CharSequence tb) {
		return replace(start, end, tb, 0, tb.length());
	}

	/**
	 * Filters may swap in their own text, and an edit left empty returns with no watcher call. A
	 * pure insertion or deletion goes straight to change; a replacement is done as
	 * insert-then-delete steps, so spans around the old text end up around the new.
	 */
	@Override
	public EditableImpl replace(final int start, final int end, CharSequence tb, int tbstart, int tbend) {
		int filtercount = mFilters.length;
		for (int i = 0; i < filtercount; i++) {
			CharSequence repl = mFilters[i].filter(tb, tbstart, tbend, this, start, end);

			if (repl != null) {
				tb = repl;
				tbstart = 0;
				tbend = repl.length();
			}
		}

		if (end == start && tbstart == tbend) {
			return this;
		}

		if (end == start || tbstart == tbend) {
			change(start, end, tb, tbstart, tbend);
		} else {
			int selstart = Selection.getSelectionStart(this);
			int selend = Selection.getSelectionEnd(this);

			// XXX just make the span fixups in change() do the right thing instead of this
			// madness!
			checkRange("replace", start, end);
			moveGapTo(end);
			TextWatcher[] recipients;

			int origlen = end - start;

			recipients = sendTextWillChange(start, origlen, tbend - tbstart);

			// The placeholder below takes one char; resizing when fewer than two are free keeps
			// the gap from emptying.
			if (mGapLength < 2)
				resizeFor(length() + 1);

			// A bound at mGapStart (offset end, kept before the gap) moves up one, so it stays
			// after the placeholder written there.
			for (int i = mSpanCount - 1; i >= 0; i--) {
				if (mSpanStarts[i] == mGapStart)
					mSpanStarts[i]++;

				if (mSpanEnds[i] == mGapStart)
					mSpanEnds[i]++;
			}

			mText[mGapStart] = ' ';
			mGapStart++;
			mGapLength--;

			int oldlen = (end + 1) - start;

			// For abc to XY at [0, 3): with the placeholder the text is "abc ", inserting at 1
			// gives "aXYbc ", deleting [0, 1) gives "XYbc ", and deleting [2, 5) (oldlen counts
			// the placeholder) leaves "XY"; a span over 0..3 ends up over 0..2.
			int inserted = change(false, start + 1, start + 1, tb, tbstart, tbend);
			change(false, start, start + 1, "", 0, 0);
			change(false, start + inserted, start + inserted + oldlen - 1, "", 0, 0);

			/*
			 * Special case to keep the cursor in the same position if it was somewhere in the
			 * middle of the replaced region. If it was at the start or the end or crossing the
			 * whole replacement, it should already be where it belongs.
			 */
			if (selstart > start && selstart < end) {
				// long keeps off * inserted from overflowing; selstart 3 in [1, 7) with 3 chars
				// inserted gives 1 + 2 * 3 / 6 = 2.
				long off = selstart - start;
				off = off * inserted / (end - start);
				selstart = (int) off + start;

				setSpan(false, Selection.SELECTION_START, selstart, selstart, Spanned.SPAN_POINT_POINT);
			}
			if (selend > start && selend < end) {
				long off = selend - start;
				off = off * inserted / (end - start);
				selend = (int) off + start;

				setSpan(false, Selection.SELECTION_END, selend, selend, Spanned.SPAN_POINT_POINT);
			}

			sendTextChange(recipients, start, origlen, inserted);
			sendTextHasChanged(recipients);
		}
		return this;
	}

	/**
	 * Mark the specified range of text with the specified object. The flags determine how the span
	 * will behave when text is inserted at the start or end of the span's range.
	 */
	@Override
	public void setSpan(Object what, int start, int end, int flags) {
		setSpan(true, what, start, end, flags);
	}

	/**
	 * @param send whether span watchers hear of the change.
	 */
	public void setSpan(boolean send, Object what, int start, int end, int flags) {
		int nstart = start;
		int nend = end;

		checkRange("setSpan", start, end);

		// A PARAGRAPH bound must be at 0, at the text end, or right after a newline; anywhere else
		// a RuntimeException is thrown.
		if ((flags & START_MASK) == (PARAGRAPH << START_SHIFT)) {
			if (start != 0 && start != length()) {
				char c = charAt(start - 1);

				if (c != '\n')
					throw new RuntimeException("PARAGRAPH span must start at paragraph boundary");
			}
		}

		if ((flags & END_MASK) == PARAGRAPH) {
			if (end != 0 && end != length()) {
				char c = charAt(end - 1);

				if (c != '\n')
					throw new RuntimeException("PARAGRAPH span must end at paragraph boundary");
			}
		}

		if (start > mGapStart)
			start += mGapLength;
		else if (start == mGapStart) {
			int flag = (flags & START_MASK) >> START_SHIFT;

			if (flag == POINT || (flag == PARAGRAPH && start == length()))
				start += mGapLength;
		}

		if (end > mGapStart)
			end += mGapLength;
		else if (end == mGapStart) {
			int flag = (flags & END_MASK);

			if (flag == POINT || (flag == PARAGRAPH && end == length()))
				end += mGapLength;
		}

		int count = mSpanCount;
		Object[] spans = mSpans;

		// A span already present is updated in place, so it keeps one entry however often it is
		// set; watchers get the old and new offsets.
		for (int i = 0; i < count; i++) {
			if (spans[i] == what) {
				int ostart = mSpanStarts[i];
				int oend = mSpanEnds[i];

				if (ostart > mGapStart)
					ostart -= mGapLength;
				if (oend > mGapStart)
					oend -= mGapLength;

				mSpanStarts[i] = start;
				mSpanEnds[i] = end;
				mSpanFlags[i] = flags;

				if (send)
					sendSpanChanged(what, ostart, oend, nstart, nend);

				return;
			}
		}

		// Grows before the arrays fill; with one slot and one span, idealIntArraySize(2) =
		// idealByteArraySize(8) / 4 = 20 / 4 = 5 slots.
		if (mSpanCount + 1 >= mSpans.length) {
			int newsize = ArrayUtils.idealIntArraySize(mSpanCount + 1);
			Object[] newspans = new Object[newsize];
			int[] newspanstarts = new int[newsize];
			int[] newspanends = new int[newsize];
			int[] newspanflags = new int[newsize];

			System.arraycopy(mSpans, 0, newspans, 0, mSpanCount);
			System.arraycopy(mSpanStarts, 0, newspanstarts, 0, mSpanCount);
			System.arraycopy(mSpanEnds, 0, newspanends, 0, mSpanCount);
			System.arraycopy(mSpanFlags, 0, newspanflags, 0, mSpanCount);

			mSpans = newspans;
			mSpanStarts = newspanstarts;
			mSpanEnds = newspanends;
			mSpanFlags = newspanflags;
		}

		mSpans[mSpanCount] = what;
		mSpanStarts[mSpanCount] = start;
		mSpanEnds[mSpanCount] = end;
		mSpanFlags[mSpanCount] = flags;
		mSpanCount++;

		if (send)
			sendSpanAdded(what, nstart, nend);
	}

	/**
	 * Remove the specified markup object from the buffer.
	 */
	@Override
	public void removeSpan(Object what) {
		for (int i = mSpanCount - 1; i >= 0; i--) {
			if (mSpans[i] == what) {
				int ostart = mSpanStarts[i];
				int oend = mSpanEnds[i];

				if (ostart > mGapStart)
					ostart -= mGapLength;
				if (oend > mGapStart)
					oend -= mGapLength;

				int count = mSpanCount - (i + 1);

				System.arraycopy(mSpans, i + 1, mSpans, i, count);
				System.arraycopy(mSpanStarts, i + 1, mSpanStarts, i, count);
				System.arraycopy(mSpanEnds, i + 1, mSpanEnds, i, count);
				System.arraycopy(mSpanFlags, i + 1, mSpanFlags, i, count);

				mSpanCount--;
				mSpans[mSpanCount] = null;

				sendSpanRemoved(what, ostart, oend);
				return;
			}
		}
	}

	/**
	 * Matches by identity and turns the stored index back into an offset; it returns -1 for an
	 * absent span, which change uses to spot spans not yet in this buffer.
	 */
	@Override
	public int getSpanStart(Object what) {
		int count = mSpanCount;
		Object[] spans = mSpans;

		for (int i = count - 1; i >= 0; i--) {
			if (spans[i] == what) {
				int where = mSpanStarts[i];

				if (where > mGapStart)
					where -= mGapLength;

				return where;
			}
		}

		return -1;
	}

	@Override
	public int getSpanEnd(Object what) {
		int count = mSpanCount;
		Object[] spans = mSpans;

		for (int i = count - 1; i >= 0; i--) {
			if (spans[i] == what) {
				int where = mSpanEnds[i];

				if (where > mGapStart)
					where -= mGapLength;

				return where;
			}
		}

		return -1;
	}

	@Override
	public int getSpanFlags(Object what) {
		int count = mSpanCount;
		Object[] spans = mSpans;

		for (int i = count - 1; i >= 0; i--) {
			if (spans[i] == what) {
				return mSpanFlags[i];
			}
		}

		return 0;
	}

	/**
	 * Return an array of the spans of the specified type that overlap the specified range of the
	 * buffer. The kind may be Object.class to get a list of all the spans regardless of type.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T[] getSpans(int queryStart, int queryEnd, Class<T> kind) {
		if (kind == null) {
			kind = (Class<T>) Object.class;
		}
		int spanCount = mSpanCount;
		Object[] spans = mSpans;
		int[] starts = mSpanStarts;
		int[] ends = mSpanEnds;
		int[] flags = mSpanFlags;
		int gapstart = mGapStart;
		int gaplen = mGapLength;

		int count = 0;
		Object[] ret = null;
		Object ret1 = null;

		for (int i = 0; i < spanCount; i++) {
			int spanStart = starts[i];
			int spanEnd = ends[i];

			if (spanStart > gapstart) {
				spanStart -= gaplen;
			}
			if (spanEnd > gapstart) {
				spanEnd -= gaplen;
			}

			// A span touching the query only at an end is skipped unless the span or the query is
			// empty: span [2, 5) is left out for query [5, 8) but kept for [5, 5).
			if (spanStart > queryEnd) {
				continue;
			}
			if (spanEnd < queryStart) {
				continue;
			}

			if (spanStart != spanEnd && queryStart != queryEnd) {
				if (spanStart == queryEnd)
					continue;
				if (spanEnd == queryStart)
					continue;
			}

			if (!kind.isInstance(spans[i])) {
				continue;
			}

			// The first match waits in ret1; the array is made at the second match, sized
			// spanCount - i + 1 to fit it plus every span still to check.
			if (count == 0) {
				ret1 = spans[i];
				count++;
			} else {
				if (count == 1) {
					ret = (Object[]) Array.newInstance(kind, spanCount - i + 1);
					ret[0] = ret1;
				}

				// A span with priority bits goes before the first kept span of lower priority, so
				// higher priority comes first and equal ones keep their order.
				int prio = flags[i] & Spanned.SPAN_PRIORITY;
				if (prio != 0) {
					int j;

					for (j = 0; j < count; j++) {
						int p = getSpanFlags(ret[j]) & Spanned.SPAN_PRIORITY;

						if (prio > p) {
							break;
						}
					}

					System.arraycopy(ret, j, ret, j + 1, count - j);
					ret[j] = spans[i];
					count++;
				} else {
					ret[count++] = spans[i];
				}
			}
		}

		if (count == 0) {
			return (T[]) Array.newInstance(kind, 0);
		}
		if (count == 1) {
			ret = (Object[]) Array.newInstance(kind, 1);
			ret[0] = ret1;
			return (T[]) ret;
		}
		if (count == ret.length) {
			return (T[]) ret;
		}

		Object[] nret = (Object[]) Array.newInstance(kind, count);
		System.arraycopy(ret, 0, nret, 0, count);
		return (T[]) nret;
	}

	/**
	 * Return the next offset after <code>start</code> but less than or equal to
	 * <code>limit</code> where a span of the specified type begins or ends.
	 */
	@Override
	public int nextSpanTransition(int start, int limit, Class kind) {
		int count = mSpanCount;
		Object[] spans = mSpans;
		int[] starts = mSpanStarts;
		int[] ends = mSpanEnds;
		int gapstart = mGapStart;
		int gaplen = mGapLength;

		if (kind == null) {
			kind = Object.class;
		}

		// limit shrinks to the nearest bound of a matching span after start; start 0, limit 10 and
		// spans over 3..6 and 5..8 give 3, and when no bound is nearer, limit comes back
		// unchanged.
		for (int i = 0; i < count; i++) {
			int st = starts[i];
			int en = ends[i];

			if (st > gapstart)
				st -= gaplen;
			if (en > gapstart)
				en -= gaplen;

			if (st > start && st < limit && kind.isInstance(spans[i]))
				limit = st;
			if (en > start && en < limit && kind.isInstance(spans[i]))
				limit = en;
		}

		return limit;
	}

	/**
	 * Return a new CharSequence containing a copy of the specified range of this buffer, including
	 * the overlapping spans.
	 */
	@Override
	public CharSequence subSequence(int start, int end) {
		return new EditableImpl(this, start, end);
	}

	/**
	 * Copy the specified range of chars from this buffer into the specified array, beginning at
	 * the specified offset.
	 */
	@Override
	public void getChars(int start, int end, char[] dest, int destoff) {
		checkRange("getChars", start, end);

		if (end <= mGapStart) {
			System.arraycopy(mText, start, dest, destoff, end - start);
		} else if (start >= mGapStart) {
			System.arraycopy(mText, start + mGapLength, dest, destoff, end - start);
		} else {
			System.arraycopy(mText, start, dest, destoff, mGapStart - start);
			System.arraycopy(mText, mGapStart + mGapLength, dest, destoff + (mGapStart - start),
					end - mGapStart);
		}
	}

	/**
	 * Return a String containing a copy of the chars in this buffer.
	 */
	@Override
	public String toString() {
		int len = length();
		char[] buf = new char[len];

		getChars(0, len, buf, 0);
		return new String(buf);
	}

	/**
	 * Calls beforeTextChanged on the TextWatcher spans over the replaced range; the same array
	 * goes to the later calls, so a watcher added during the edit is not called for it.
	 */
	private TextWatcher[] sendTextWillChange(int start, int before, int after) {
		TextWatcher[] recip = getSpans(start, start + before, TextWatcher.class);
		int n = recip.length;

		for (int i = 0; i < n; i++) {
			recip[i].beforeTextChanged(this, start, before, after);
		}

		return recip;
	}

	private void sendTextChange(TextWatcher[] recip, int start, int before, int after) {
		int n = recip.length;

		for (int i = 0; i < n; i++) {
			recip[i].onTextChanged(this, start, before, after);
		}
	}

	protected void sendTextHasChanged(TextWatcher[] recip) {
		int n = recip.length;

		for (int i = 0; i < n; i++) {
			recip[i].afterTextChanged(this);
		}
	}

	protected void sendSpanAdded(Object what, int start, int end) {
		SpanWatcher[] recip = getSpans(start, end, SpanWatcher.class);
		int n = recip.length;

		for (int i = 0; i < n; i++) {
			recip[i].onSpanAdded(this, what, start, end);
		}
	}

	protected void sendSpanRemoved(Object what, int start, int end) {
		SpanWatcher[] recip = getSpans(start, end, SpanWatcher.class);
		int n = recip.length;

		for (int i = 0; i < n; i++) {
			recip[i].onSpanRemoved(this, what, start, end);
		}
	}

	protected void sendSpanChanged(Object what, int s, int e, int st, int en) {
		SpanWatcher[] recip = getSpans(Math.min(s, st), Math.max(e, en), SpanWatcher.class);
		int n = recip.length;

		for (int i = 0; i < n; i++) {
			recip[i].onSpanChanged(this, what, s, e, st, en);
		}
	}

	private static String region(int start, int end) {
		return "(" + start + " ... " + end + ")";
	}

	/**
	 * Checks end before start first, then past the length, then below 0, so (5, 3) is reported as
	 * end before start even when 5 is past the end.
	 */
	private void checkRange(final String operation, int start, int end) {
		if (end < start) {
			throw new IndexOutOfBoundsException(operation + " " + region(start, end) + " has end before start");
		}

		int len = length();

		if (start > len || end > len) {
			throw new IndexOutOfBoundsException(operation + " " + region(start, end) + " ends beyond length " + len);
		}

		if (start < 0 || end < 0) {
			throw new IndexOutOfBoundsException(operation + " " + region(start, end) + " starts before 0");
		}
	}

	@Override
	public void setFilters(InputFilter[] filters) {
		if (filters == null) {
			throw new IllegalArgumentException();
		}

		mFilters = filters;
	}

	@Override
	public InputFilter[] getFilters() {
		return mFilters;
	}
}
