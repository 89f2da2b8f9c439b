/*
 * Paints the selection outline as a 2-pixel gray, round-jointed stroke through the four corners
 * that ActionPainter computes, and sets the hit region to the inside of that quadrilateral. It
 * also holds the graphics node that DynamicSVGSelectionItem reads directly.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

public class DefaultActionPainter extends ActionPainter {
	private int strokeColor = Color.GRAY;
	private float strokeWidth = 2;
	private Paint paint = null;

	private Path path = new Path();
	/**
	 * Package-private so selection items in this package can read it.
	 */
	GraphicsNode graphicsNode;

	public DefaultActionPainter(GraphicsNode graphicsNode) {
		super();
		this.graphicsNode = graphicsNode;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void updateDrawable(Matrix matrix) {
		// Rebuilt from scratch on each update, so no old segments remain.
		path.reset();
		
		path.moveTo(mLeftTop.x, mLeftTop.y);
		path.lineTo(mRightTop.x, mRightTop.y);
		path.lineTo(mRightBottom.x, mRightBottom.y);
		path.lineTo(mLeftBottom.x, mLeftBottom.y);
		path.lineTo(mLeftTop.x, mLeftTop.y);
		path.close();
	}

	@Override
	protected void updateRegion(Rect rect) {
		// The region becomes the filled interior of the path, clipped to the rounded box. This
		// makes contains hit only inside a rotated outline, not in the empty corners of its box.
		mRegion.setPath(path, new Region(rect));
	}

	@Override
	public void draw(Canvas canvas) {
		if (path != null) {
			canvas.drawPath(path, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}
}
