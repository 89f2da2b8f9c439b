/*
 * Text measurement and layout helpers built around one static Paint that uses the FZKT typeface.
 * getLineHeight turns a text size into a line height from font metrics, and getTextSize inverts
 * that by bisection. makeLayout builds layouts through the layout wrappers in this package. The
 * remaining methods read a layout to build outline paths, find where the text ends and map a point
 * to a character offset. The static paint and font metrics object are shared by every call and
 * rewritten by each one.
 */
package com.elnovex.util;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.Layout;
import android.text.TextPaint;

public class LayoutUtil {
	/**
	 * Line height is DEFAULT_SPACEING_ADD + (descent - ascent) * DEFAULT_SPACEING_MULT; these two
	 * constants are the added and multiplied parts.
	 */
	public static final float DEFAULT_SPACEING_ADD = 3;
	public static final float DEFAULT_SPACEING_MULT = 1.3f;

	/**
	 * Upper limit on the line height getTextSize accepts; its lower limit is the literal 4.
	 */
	private static final float MAX_LINE_HEIGHT = 1000;
	/**
	 * getTextSize stops once the computed line height is within this many units of the requested
	 * one.
	 */
	public static final float TOLERATE = 0.01f;

	public static final char DUMP_CHARACTER = 0x7F;
	private static final float INITIAL_LOWER_BOUND = 1;

	/**
	 * Reused buffer that getFontMetrics fills, so no object is allocated per call.
	 */
	private static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	private static final Paint paint = new Paint();
	static {
		paint.setTypeface(TypefaceUtils.getTypefaceFZKT());
	}

	public static float getLineHeight(float textSize) {
		paint.setTextSize(textSize);
		return getLineHeight(paint);
	}

	public static float getLineHeight(Paint paint) {
		paint.getFontMetrics(fontMetrics);
		// Example: ascent -20 and descent 5 give 3 + 25 * 1.3 = 35.5.
		return DEFAULT_SPACEING_ADD + (fontMetrics.descent - fontMetrics.ascent) * DEFAULT_SPACEING_MULT;
	}

	public static float getTextSize(float lineHeight) {
		if (lineHeight > MAX_LINE_HEIGHT) {
			throw new RuntimeException("to large LineHeight");
		} else if (lineHeight < 4) {
			throw new RuntimeException("to small LineHeight");
		}
		// Bisection starts with text size 30 between a lower bound of 1 and an upper bound equal
		// to the requested line height.
		float lowerBound = INITIAL_LOWER_BOUND;
		float upperBound = lineHeight;
		float textSize = 30;
		while (true) {
			paint.setTextSize(textSize);
			float d = lineHeight - getLineHeight(paint);
			if (d < -TOLERATE || d > TOLERATE) {
				// A positive gap means the current size gives too small a line, so the size
				// becomes the new lower bound and the next guess is halfway to the upper bound;
				// otherwise the size becomes the upper bound and the guess moves halfway down to
				// the lower bound.
				if (d > TOLERATE) {
					lowerBound = textSize;
					textSize = (textSize + upperBound) / 2;
				} else {
					upperBound = textSize;
					textSize = (textSize + lowerBound) / 2;
				}
			} else {
				return textSize;
			}
		}
	}

	public static Path getTextOutline(Layout layout, float offx, float offy) {
		// Integer.MAX_VALUE as maxBottom means no line is cut off.
		return getTextOutline(layout, offx, offy, Integer.MAX_VALUE);
	}

	/**
	 * Baselines grow down the layout, so the loop stops at the first line whose baseline lies
	 * below maxBottom. Each line's glyph outline is placed at its left edge and baseline shifted
	 * by offx and offy, then added to the result path.
	 */
	public static Path getTextOutline(Layout layout, float offx, float offy, int maxBottom) {
		int n = layout.getLineCount();
		Path ret = new Path();
		Path line = new Path();

		Paint paint = layout.getPaint();
		String text = layout.getText().toString();
		for (int i = 0; i < n; i++) {
			if (layout.getLineBaseline(i) > maxBottom)
				break;
			paint.getTextPath(text, layout.getLineStart(i), layout.getLineEnd(i), offx + layout.getLineLeft(i), offy + layout.getLineBaseline(i), line);
			ret.addPath(line);
		}
		return ret;
	}

	public static Layout makeLayout(CharSequence text, float textSize, int width, float mult, float additional,
			boolean ellipsized) {
		TextPaint fontPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		fontPaint.setTypeface(TypefaceUtils.getTypefaceFZKT());
		fontPaint.setTextSize(textSize);
		// ellipsized selects the DynamicLayout wrapper; otherwise the StaticLayout wrapper of this
		// package is used.
		if (ellipsized)
			return new DynamicLayout(text, fontPaint, width, Layout.Alignment.ALIGN_NORMAL, mult, additional, false)
					.getLayout();
		else
			return new StaticLayout(text, fontPaint, width, Layout.Alignment.ALIGN_NORMAL, mult, additional, false)
					.getLayout();
	}

	/**
	 * y is the bottom of the last line; x is the measured width of the text from the last line's
	 * start to the end of the whole text, which is where further text on that line would begin.
	 */
	public static PointF getTextEnd(Layout layout) {

		PointF textEnd = new PointF();
		int lastLineIndex = layout.getLineCount() - 1;
		textEnd.y = layout.getLineBottom(lastLineIndex);
		int lineStart = layout.getLineStart(lastLineIndex);
		CharSequence lastLineText = layout.getText();
		int lineEnd = lastLineText.length();
		textEnd.x = Layout.getDesiredWidth(lastLineText, lineStart, lineEnd, layout.getPaint());
		return textEnd;
	}

	/**
	 * @param layout
	 *            to get value from,cannot be null;
	 * @param x
	 * @param y
	 * @param edge
	 *            -forces offset to be in the text.
	 * @return the offset.
	 */
	public static int getOffset(Layout layout, float x, float y, boolean edge) {
		if (layout == null)
			return -1;
		// height is the bottom of the last line; unless edge is set, a point below it maps to -1.
		float height = layout.getLineBottom(layout.getLineCount() - 1);
		if (!edge && y > height)
			return -1;
		int lineNo = layout.getLineForVertical((int) y);
		// endOffset is the last character index on the line, one less than getLineEnd.
		int endOffset = layout.getLineEnd(lineNo) - 1;
		int beginOffset = layout.getLineStart(lineNo);

		float width = layout.getLineWidth(lineNo);
		float startx = layout.getPrimaryHorizontal(beginOffset);
		float endx = startx + width;
		// The line spans from the x of its first character to that x plus the line width; without
		// edge, points outside that span give -1.
		if (!edge && (endx < x || startx > x))
			return -1;// x out of bounce

		// With edge set, points past either end clamp to the line's last or first character.
		if (endx < x)
			return endOffset;
		if (startx > x)
			return beginOffset;

		int off;
		if (endOffset == beginOffset) {
			return beginOffset;
		} else {
			// Binary search for the first character whose right edge, the x of the next offset or
			// endx for the last character, reaches x. Example: offsets 10..13 at x 0, 10, 20, 30
			// with endx 40 and x = 25: off 11 has edge 20 < 25, so lo = 12; off 12 has edge 30, so
			// hi = 12; the result is 12, the character spanning 20 to 30.
			int lo = beginOffset, hi = endOffset;
			while (lo < hi && lo < endOffset) {
				off = (lo + hi) / 2;
				float n = off >= endOffset ? endx : layout.getPrimaryHorizontal(off + 1);
				if (n < x) {
					lo = off + 1;
				} else {
					hi = off;
				}
			}
			return lo;
		}

	}

}
