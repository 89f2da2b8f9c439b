/*
 * Wraps a Strokes object as export data with a color, a width and an optional transform. The color
 * defaults to opaque black and the width to 1. The renderer is built from the strokes' outline on
 * first request and then cached.
 */
package com.elnovex.widget;

import android.graphics.Matrix;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;

public final class ExportStrokes implements ExportData {
	private final Strokes strokes;
	private Matrix transform;
	private int color = 0xff000000;
	private float width = 1.0f;
	private Object renderer;

	public ExportStrokes(Strokes strokes) {
		this.strokes = strokes;
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public Object getData() {
		return strokes;
	}

	@Override
	public Object getRenderer() {
		// Sets this width on the shared factory before building the outline. The result is cached,
		// so a later setWidth has no effect until setRenderer(null) clears it.
		if (this.renderer == null) {
			StrokesFactory sf = StrokesFactory.getInstance();
			sf.setWidth(width);
			this.renderer = sf.getOutline(strokes);
		}
		return this.renderer;
	}

	@Override
	public Matrix getTransform() {
		// Null until setTransform is called.
		return transform;
	}

	@Override
	public float getWidth() {
		return width;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setRenderer(Object renderer) {
		this.renderer = renderer;
	}

	public void setTransform(Matrix transform) {
		this.transform = transform;
	}

	public void setWidth(float width) {
		this.width = width;
	}
}
