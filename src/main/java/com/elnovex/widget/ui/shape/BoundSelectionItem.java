/*
 * Selection item for position 9, the whole bound: hit testing and drawing are delegated to the
 * painter itself. setPoint and getPoint do nothing, so handle-position updates during a drag leave
 * it unchanged.
 */
package com.elnovex.widget.ui.shape;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.ui.painter.DefaultActionPainter;

public final class BoundSelectionItem extends SelectionItem {
    private DefaultActionPainter painter;
    
    public BoundSelectionItem(DefaultActionPainter painter){
        super(9);
        this.painter = painter;
    }

    @Override
    public boolean intersectsItem(float x, float y) {
        return painter.contains((int)x, (int)y);
    }

    @Override
    public Drawable getDrawable() {
        return painter;
    }

    @Override
    public void setPoint(float x, float y) {        
    }

    @Override
    public void getPoint(Point outPoint) {
    }
}
