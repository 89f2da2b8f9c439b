/*
 * Draws a rectangle from four coordinates as either a filled shape or a stroked outline, never
 * both. Eight corner radii switch it to a rounded path.
 */
package com.elnovex.enote.template.layout.node.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.enote.template.PageAttributes;

public class Rectangle extends RefillableShape {

	public Rectangle(boolean fill) {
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
		} else {
			paintSetup(pageAttributes);
		}
		
		RectF rect = new RectF(points[0], points[1], points[2], points[3]);
		// The radii are x,y pairs for the four corners, as Path.addRoundRect takes them; any other
		// length gives square corners.
		if (radiusxy != null && radiusxy.length == 8) {
			Path pathRect = new Path();
			pathRect.addRoundRect(rect, radiusxy, Path.Direction.CW);
			c.drawPath(pathRect, paint);
		} else if (fill || strokeWidth != 0) {
			c.drawRect(rect, paint);
		}
	}
}
