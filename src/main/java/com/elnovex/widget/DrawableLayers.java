/*
 * Adds drawables to numbered layers of a view and removes them, from one layer or from any layer.
 */
package com.elnovex.widget;

import android.graphics.drawable.Drawable;

/**
 * The drawable layers of an ink view ({@link InkCanvas}, {@link DLInkCanvas}) that carets and
 * selection handles are put on.
 */
public interface DrawableLayers {
	void addDrawable(int layer, Drawable drawable);

	void removeDrawable(Drawable drawable);

	void removeDrawable(int layer, Drawable drawable);
}
