/*
 * Draws an oval inside the box given by four coordinates (left, top, right, bottom). It first
 * fills the oval with the fill colour when requested, then outlines it with the stroke settings
 * unless the stroke width is zero.
 */
package com.elnovex.enote.template.layout.node.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.elnovex.enote.template.PageAttributes;

public class Oval extends RefillableShape {
	

	public Oval(boolean fill) {
		super(fill);
	}

	@Override
	public void draw(Canvas c, PageAttributes pageAttributes) {
		if (points.length != 4) {
			return;
		}
		
		if (fill) {
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(fillColor);
			c.drawOval(new RectF(points[0], points[1], points[2], points[3]), paint);
		}
		
		if (strokeWidth == 0) {
			return;
		}
		
		paintSetup(pageAttributes);
		c.drawOval(new RectF(points[0], points[1], points[2], points[3]), paint);
	}
	
}
