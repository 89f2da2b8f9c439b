/*
 * Groups span types used on the tree's text. DumpSpan replaces a run of text with a dashed gray
 * line, one text size wide, drawn just above the baseline. CandidateSpan attaches an array of
 * candidate characters to a position without changing how it looks. Storable marks spans meant to
 * be serializable.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

import java.io.Serializable;

public class Span {
	
	public interface Storable extends Serializable {
		
	}
	
	/**
	 * A replacement span that draws a dashed line near the bottom of the text it replaces.
	 */
	public static class DumpSpan extends ReplacementSpan {
		
		static final float LINE_WIDTH = 2.0f;
		static Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		static {
			linePaint.setStrokeWidth(LINE_WIDTH);
			linePaint.setColor(Color.GRAY);
			linePaint.setStrokeJoin(Paint.Join.ROUND);
			linePaint.setStrokeCap(Paint.Cap.ROUND);
			// The dash intervals alternate on and off lengths (10 on, 5 off, 5 on, 5 off), with a
			// phase of 1.
			PathEffect ef = new DashPathEffect(new float[]{10.0f, 5.0f, 5.0f, 5.0f}, 1);
	    	linePaint.setPathEffect(ef);
		}

		private Paint.FontMetricsInt fontMetrics;
		private float measuredWidth;
		private float bottomMargin = 0;

		public DumpSpan(float bottomMargin){
			this.fontMetrics = new Paint.FontMetricsInt();
			this.measuredWidth = 0;
			this.bottomMargin = bottomMargin;
		}
		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end,
				Paint.FontMetricsInt fm) {
			// The paint's font metrics are copied into fm so the replaced run keeps the same line
			// height as the surrounding text.
			paint.getFontMetricsInt(this.fontMetrics);
			
            if (fm != null) {
                // Keep it the same as paint's FontMetricsInt.
            	fm.ascent = this.fontMetrics.ascent;
            	fm.descent = this.fontMetrics.descent;
            	fm.bottom = this.fontMetrics.bottom;
            	fm.top = this.fontMetrics.top;
            	
            }
            
            this.measuredWidth = paint.measureText(text, start, end);
            
            // The reported width is the text size, so the run takes one text-size square however
            // many characters it covers.
            return (int) paint.getTextSize();
		}
		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
				float x, int top, int y, int bottom, Paint paint) {
			synchronized (linePaint) {
				// The line sits above the baseline y by the margin plus its own width; with y 100
				// and margin 4 it is drawn at 94.
				float marginY = y-bottomMargin-LINE_WIDTH;
				canvas.drawLine(x, marginY, x+paint.getTextSize(), marginY, linePaint);
			}
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			
		}
	}
	
	/**
	 * A Span that stores the candidate characters of its position.
	 */
	public static class CandidateSpan extends CharacterStyle {

        private char[] candidates;
        public CandidateSpan(char[] candidates) {
			this.candidates = candidates;
		}
        
        public char[] getCandidates() {
			return candidates;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
		}

    }
}
