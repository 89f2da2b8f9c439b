/*
 * Draws a closed polygon from at least three x,y pairs packed into a flat array. It fills first
 * when requested, then strokes the outline unless the stroke width is zero.
 */
package com.elnovex.enote.template.layout.node.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.elnovex.enote.template.PageAttributes;

public class Polygonal extends RefillableShape {
	
	
	public Polygonal(boolean fill) {
		super(fill);
	}

	@Override
	public void draw(Canvas c, PageAttributes pageAttributes) {
		if (points.length < 6 || points.length % 2 != 0) {
			return;
		}

		Path path = createPolygonal();
		if (fill) {
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(fillColor);
			c.drawPath(path, paint);
		}
		
		if (strokeWidth == 0) {
			return;
		}
		
		paintSetup(pageAttributes);
		c.drawPath(path, paint);
	}

	private Path createPolygonal() {
		Path path = new Path();
		path.moveTo(points[0], points[1]);
		// Point i sits at indices 2i and 2i+1, so six values make a triangle that close() joins
		// back to the first point.
		for (int i = 1; i < points.length / 2; i++) {
			path.lineTo(points[2 * i], points[2 * i + 1]);
		}
		path.close();
		return path;
	}
}
