/*
 * Geometry helpers that turn two drag points into an axis-aligned rectangle or square, returning a
 * new RectF on each call.
 */
package com.elnovex.widget.inkEditor;

import android.graphics.RectF;

public class EditorToolkit {
	public static RectF getComputedRectangle(float x1, float y1, float x2,
			float y2) {
		RectF rectF = null;
		rectF = new RectF(x1, y1, x2, y2);
		// Swaps coordinates so that left ≤ right and top ≤ bottom, whichever corner the drag
		// started from.
		rectF.sort();// correct coordinates
		return rectF;
	}

	public static RectF getComputedSquare(float startX, float startY,
			float endX, float endY) {
		RectF rectF = null;
		float x, y;
		float width, height;
		// 01
		if (startX > endX && startY > endY) {
			width = startX - endX;
			height = startY - endY;
			if (width < height) {
				x = endX;
				y = height - width + endY;
				height = width;
			} else {
				x = width - height + endX;
				y = endY;
				width = height;
			}
		}
		// 02
		else if (startX > endX && startY <= endY) {
			width = startX - endX;
			height = endY - startY;
			if (width < height) {
				x = endX;
				y = startY;
				height = width;
			} else {
				x = width - height + endX;
				y = startY;
				width = height;
			}
		}
		// 03
		else if (startX <= endX && startY > endY) {
			width = endX - startX;
			height = startY - endY;
			if (width < height) {
				x = startX;
				y = height - width + endY;
				height = width;
			} else {
				x = startX;
				y = endY;
				width = height;
			}
		}
		// 04
		else {
			width = endX - startX;
			height = endY - startY;
			if (width < height) {
				height = width;
			} else {
				width = height;
			}
			// A drag down-right, or one with equal coordinates, anchors the square's top-left
			// corner at the start point.
			x = startX;
			y = startY;
		}
		rectF = new RectF(x, y, x + width, y + height);
		return rectF;
	}
}
