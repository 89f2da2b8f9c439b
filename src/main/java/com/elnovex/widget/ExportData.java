/*
 * Read-only view of one exported ink object's color, width, data, renderer and pending transform.
 */
package com.elnovex.widget;

import android.graphics.Matrix;

/**
 * One exported ink object: its data (the strokes), the renderer built for it (the outline path),
 * the transform still to apply, and its color and width.
 */
public interface ExportData {
	int getColor();

	Object getData();

	Object getRenderer();

	Matrix getTransform();

	float getWidth();
}
