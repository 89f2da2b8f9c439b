/*
 * Draws one straight segment from four coordinates, x0 y0 x1 y1. It skips any other point count
 * and a stroke width of zero.
 */
package com.elnovex.enote.template.layout.node.shape;

import android.graphics.Canvas;

import com.elnovex.enote.template.PageAttributes;

public class Line extends ShapeNode {
	
	@Override
	public void draw(Canvas c, PageAttributes pageAttributes) {
		if (points.length != 4) {
			return;
		}
		
		if (strokeWidth == 0) {
			return;
		}
		
		paintSetup(pageAttributes);
		c.drawLines(points, paint);		
	}
}
