/*
 * Implements a selection handle drawn by a Drawable: its hit rectangle has the drawable's
 * intrinsic size and is placed so the given point is the handle's centre, or its top-left corner
 * for position 9.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableSelectionItem extends SelectionItem {
    private Drawable drawable = null;
    private Rect bounds = new Rect();
    private int offsetX = 0;
    private int offsetY = 0;

    public DrawableSelectionItem(int type, Drawable drawable) {
        super(type);
        this.drawable = drawable;
        // The drawable is dereferenced at once, so it must not be null; updateOffset runs after
        // bounds has its size because both offsets come from it.
        bounds.set(0, 0, this.drawable.getIntrinsicWidth(),
                this.drawable.getIntrinsicHeight());
        updateOffset();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void getPoint(Point point) {
        // Subtracting the offset undoes setPoint: a 40×40 handle set at (100, 100) has bounds at
        // (80, 80) and reports (100, 100).
        point.x = bounds.left - offsetX;
        point.y = bounds.top - offsetY;
    }

    @Override
    public boolean intersectsItem(float x, float y) {
        return bounds.contains((int)x, (int)y);
    }

    @Override
    public void setPoint(float x, float y) {
        // Coordinates are rounded here, while intersectsItem truncates the touch point.
        bounds.offsetTo(Math.round(x) + offsetX,  Math.round(y) + offsetY);
        Drawable drawable = getDrawable();
        drawable.invalidateSelf();
        drawable.setBounds(bounds);
        drawable.invalidateSelf();
    }
    
    // 位置 9 的代理以左上角对齐，其余代理以中心对齐。
    private void updateOffset() {
        if (mPosition == 9) {
            offsetX = 0;
            offsetY = 0;
        } else {
            // Integer halving drops the remainder, so a 41-pixel-wide drawable is offset by 20.
            offsetX = -(bounds.width() / 2);
            offsetY = -(bounds.height() / 2);
        }
    }
}
