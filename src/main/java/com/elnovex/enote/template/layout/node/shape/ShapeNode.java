/*
 * Holds the state shared by drawn shapes: a flat coordinate array, stroke colour and width, corner
 * radii, a dash effect, and one anti-aliased paint reused by every draw of the node. Subclasses
 * check the point count, optionally fill, then call paintSetup to make the paint a stroke. Each
 * step sets style, width and colour afresh.
 */
package com.elnovex.enote.template.layout.node.shape;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.elnovex.enote.template.PageAttributes;
import com.elnovex.enote.template.layout.node.LayoutNode;

public abstract class ShapeNode extends LayoutNode {
	protected float[] points;
	// -1 marks a width that is not set; a colour is set once strokeColorSet, as -1 is opaque white
	protected int strokeColor = -1;
	protected boolean strokeColorSet;
	protected float strokeWidth = -1.0f;

	protected float[] radiusxy;
	protected DashPathEffect dashPathEffect;

	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	protected ShapeNode() {
	}

	public float[] getPoints() {
		return points;
	}

	public void setPoints(float[] points) {
		this.points = points;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		this.strokeColorSet = true;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public DashPathEffect getDashPathEffect() {
		return dashPathEffect;
	}

	public void setDashPathEffect(DashPathEffect dashPathEffect) {
		this.dashPathEffect = dashPathEffect;
	}

	public void setRadiusxy(float[] radiusxy) {
		this.radiusxy = radiusxy;
	}

	public float[] getRadiusxy() {
		return radiusxy;
	}

	/**
	 * The width falls back to the page default only when this node's width is -1, and stays as it
	 * was if the default is also -1. The colour uses the page default only when the page marks it
	 * as set. With null pageAttributes, unset values keep whatever the paint already holds, such
	 * as a fill colour.
	 */
	public void paintSetup(PageAttributes pageAttributes){
		paint.setStyle(Paint.Style.STROKE);

		// Set the stroke width
		if (strokeWidth != -1.0f) {
			paint.setStrokeWidth(strokeWidth);
		} else if (pageAttributes != null) { // For the defaults
			final float defaultStrokeWidth = pageAttributes
					.getDefaultStrokeWidth();
			if (defaultStrokeWidth != -1.0f) {
				paint.setStrokeWidth(defaultStrokeWidth);
			}
		}

		// Set the stroke color
		if (strokeColorSet) {
			paint.setColor(strokeColor);
		} else if (pageAttributes != null) { // For the defaults.
			final int defaultStrokeColor = pageAttributes
					.getDefaultStrokeColor();
			if (pageAttributes.isDefaultStrokeColorSet()) {
				paint.setColor(defaultStrokeColor);
			}
		}
		paint.setPathEffect(dashPathEffect);
	}
}
