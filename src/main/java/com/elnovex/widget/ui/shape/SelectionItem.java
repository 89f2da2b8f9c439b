/*
 * Base of a selection handle: a subclass supplies its drawable, stores and reports its point, and
 * tests touches against it. The position code fixed at construction decides both what dragging
 * does and, through isPersistent, whether the handle stays shown.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

/**
 * A handle of a selection, drawn by its drawable at a point. The position says what dragging it
 * does: 4 copy, 5 resize, 6 rotate, 7 delete, 9 the bound (moving the whole selection).
 */
public abstract class SelectionItem {
    /**
     * Set once in the constructor; isPersistent compares it with 9, the bound.
     */
    public final int mPosition;

    protected SelectionItem(int position) {
        this.mPosition = position;
    }

    public abstract Drawable getDrawable();

    /**
     * Places the handle at the point.
     */
    public abstract void setPoint(float x, float y);

    /**
     * Writes the point the handle is placed at.
     */
    public abstract void getPoint(Point outPoint);

    public abstract boolean intersectsItem(float x, float y);

    /**
     * Whether the handle stays shown while another handle is dragged: only the bound does.
     */
    public boolean isPersistent() {
        return mPosition == 9;
    }
}
