/*
 * An editable spanned text that carries a start point, the left and top of its first character, as
 * a LeftTopSpan on index 0. It can also attach candidate characters to single positions. replace
 * and setStartLeftTop keep the start span on the first character. trim strips every character with
 * code 127 while keeping one start span. The span accessors read the inherited gap-buffer arrays
 * directly and convert stored positions into logical offsets.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.elnovex.util.EditableImpl;

public class SpannedTextImpl extends EditableImpl implements SpannedText {
    /**
     * One span object per instance; its fields are changed in place, and the span is reattached
     * rather than replaced.
     */
    private LeftTopSpan leftTopSpan = new LeftTopSpan(0,0);

    public SpannedTextImpl() {
        this("");
    }
    
    public SpannedTextImpl(CharSequence text) {
    	this(text,0,text.length());
    }
    
    public SpannedTextImpl(CharSequence text, int start, int end) {
    	super(text,start,end);
    	if (text instanceof SpannedText) {
    		// Support copy constructor
    		SpannedText otherSpannedText = (SpannedText) text;
    		// The source's start point values are copied into this instance's own span, so the
    		// copy has an equal start point.
    		setStartLeftTop(otherSpannedText.getStartLeft(), otherSpannedText.getStartTop());
    	}
    }

    @Override
    public EditableImpl replace(int start, int end,CharSequence tb, int tbstart, int tbend) {
    	final CharSequence copyTb;
    	if (tb instanceof SpannedTextImpl){
    		// Drop the inserted text's own start point span
    		SpannedTextImpl sti = new SpannedTextImpl(tb);
    		sti.removeSpan(sti.leftTopSpan);
    		copyTb = sti;
    	} else{
    	    copyTb = tb;
    	}
        EditableImpl ret = super.replace(start, end, copyTb, tbstart, tbend);
        // Replace starts from the beginning.
        if (start == 0) {
            if (length() > 0) {
                setSpan(leftTopSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
		return ret;
	}

    @Override
    public SpannedText trim() {
        int startThatShouldNotHere = -1;
        // Without a code 127 character the same object is returned, so callers can detect a trim
        // by comparing identity.
        if ((startThatShouldNotHere = lastIndexOf((char) 127)) > -1) {
            SpannedText noPointST = clone();
            // Deleting from the last occurrence backwards keeps the indexes of the characters not
            // yet visited valid.
            for (int i = startThatShouldNotHere; i >= 0; i--) {
                if (noPointST.charAt(i) == (char) 127) {
                    noPointST.delete(i, i + 1);
                }
            }
            if (noPointST.length() > 0) {
                // All start spans on the first character are removed, and the first one found is
                // set again on its own at [0, 1).
                LeftTopSpan[] leftTopSpans = noPointST.getSpans(0, 1, LeftTopSpan.class);
                LeftTopSpan leftTopSpan = leftTopSpans[0];
                for (LeftTopSpan ltSpan : leftTopSpans) {
                    noPointST.removeSpan(ltSpan);
                }
                noPointST.setSpan(leftTopSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return noPointST;
        }

        return this;
    }

    @Override
    public void setStartLeftTop(int left, int top) {
        this.leftTopSpan.left = left;
        this.leftTopSpan.top = top;
        // Empty text keeps the values but has no character to carry the span; a later replace at
        // index 0 attaches it.
        if (length() > 0) {
            setSpan(leftTopSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
    
    @Override
    public void setCandidates(int location,char[] characters) {
    	// Candidate spans overlapping the position are removed first, so the new set replaces
    	// earlier ones there.
    	Span.CandidateSpan[] b_spans = getSpans(location,location+1,Span.CandidateSpan.class);
        for (int i = 0; i < b_spans.length; i++) {
            removeSpan(b_spans[i]);
        }
        setSpan(new Span.CandidateSpan(characters),
                location,
                location+1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    
    @Override
    public char[] getCandidate(int location) {
    	int len = length();
        if (location<0 || location>=len) {
            return null;
        }
        int count = mSpanCount;
        Object[] spans = mSpans;
        int[] starts = mSpanStarts;
        int[] ends = mSpanEnds;
        int[] flags = mSpanFlags;
        int gapstart = mGapStart;
        int gaplen = mGapLength;

        for (int i = 0; i < count; i++) {
            int start = starts[i];
            int end = ends[i];

            // Stored positions past the gap start are shifted back by the gap length: with gap
            // start 5 and length 10, a stored start of 16 is offset 6.
            if (start > gapstart)
                start -= gaplen;
            if (end > gapstart)
                end -= gaplen;
            // Only spans covering exactly one character, from location to location plus one, are
            // considered.
            if (start !=location || ++start!=end) {
                continue;
            }
            if (Span.CandidateSpan.class . isInstance(spans[i])) {
            	Span.CandidateSpan cs = (Span.CandidateSpan) spans[i];
            	return cs.getCandidates();
            }
        }
        return null;
    }

    @Override
    public SpannedText clone() {
        return new SpannedTextImpl(this);
    }


    /** 查找最后一个指定分割符的位置。返回Start坐标，找不到时返回-1。 */
    public int lastIndexOf(char pattern) {
        int len = this.length();
        int ret = -1;

        // Scans from the end and returns the first match found, or -1 for empty text or no match.
        for (int i = len - 1; i >= 0; i--) {
            if (this.charAt(i) == pattern) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    @Override
    public Object[] getAllSpans() {
        Object[] spans = new Object[mSpanCount];
        System.arraycopy(mSpans, 0, spans, 0, mSpanCount);
        return spans;
    }

    @Override
    public int[] getAllSpansStarts() {
        int[] spanStarts = new int[mSpanCount];
        for (int i = 0; i < mSpanCount; i++) {
            spanStarts[i] = mSpanStarts[i];
            // Uses the same gap conversion as getCandidate, giving logical offsets aligned index
            // by index with getAllSpans.
            if (spanStarts[i] > mGapStart) {
                spanStarts[i] -= mGapLength;
            }
        }
        return spanStarts;
    }

    @Override
    public int[] getAllSpansEnds() {
        int[] spanEnds = new int[mSpanCount];
        for (int i = 0; i < mSpanCount; i++) {
            spanEnds[i] = mSpanEnds[i];
            if (spanEnds[i] > mGapStart) {
                spanEnds[i] -= mGapLength;
            }
        }
        return spanEnds;
    }

    @Override
    public int getStartLeft() {
        return leftTopSpan.left;
    }

    @Override
    public int getStartTop() {
        return leftTopSpan.top;
    }

    public static class LeftTopSpan implements NoCopySpan, LeadingMarginSpan, Span.Storable {

        private static final long serialVersionUID = 1L;
        private int left;
        private int top;

        public LeftTopSpan(int left, int top) {
            super();
            this.left = left;
            this.top = top;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }

        public LeftTopSpan(int left) {
            this(left, left);
        }

        public LeftTopSpan(Parcel src) {
            left = src.readInt();
            top = src.readInt();
        }

        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                CharSequence text, int start, int end, boolean first, Layout layout) {
        }

        @Override
        public int getLeadingMargin(boolean first) {
            // Only the first line is indented, by left pixels; later lines get no margin.
            int ret = 0;
            if (first) {
                ret = left;
            }
            return ret;
        }
    }
}
