/*
 * Sizes, centers and draws a single character in a rectangle, filled or as an outline.
 */
package com.elnovex.enote.template.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one character centred in a cell, sized to the smaller side of the cell.
 */
public class TextDrawer {

	public static void drawChar(Canvas c, Paint paint, char theChar, Rect region) {
		paint.setStyle(Paint.Style.FILL);
		draw(c, paint, theChar, region);
	}

	/**
	 * Draws only the outline of the character.
	 */
	public static void drawHollowChar(Canvas c, Paint paint, char theChar, Rect region) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		draw(c, paint, theChar, region);
		// Only the style is restored; the caller's paint keeps the stroke width, text size and
		// alignment set here.
		paint.setStyle(Paint.Style.FILL);
	}

	private static void draw(Canvas c, Paint paint, char theChar, Rect region) {
		if (region == null || region.isEmpty()) {
			return;
		}
		// A 40 by 30 cell gives a text size of 30, so the glyph fits both sides.
		paint.setTextSize(Math.min(region.width(), region.height()));
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Baseline that puts the middle of ascent..descent on the cell's centre line.
		float baseline = region.exactCenterY() - (fm.ascent + fm.descent) / 2;
		c.drawText(String.valueOf(theChar), region.exactCenterX(), baseline, paint);
	}
}
