/*
 * Renders a text block with a transparent background and takes its bounds from the union of its
 * leaf descendants' measured bounds. The union is cached in one reused RectF and recomputed only
 * while FLAG_BOUNDS_DIRTY is set.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Color;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.util.GraphicNodeUtil;

import java.util.ListIterator;

public class SpanTextNodeRI extends TextBlockNodeRI {
    
    private RectF cachedBounds;
    
    SpanTextNodeRI(GraphicsNode data) {
        super(data);
    }
    
    @Override
    protected Integer getBackgroundColor() {
        return Color.TRANSPARENT;
    }
    
    /**
     * Container children are descended into; each leaf's measure(true, false) result is unioned
     * into the rect, and null measurements are skipped.
     */
    private void accumulateBounds(CompositeGraphicsNodeRI parent, RectF rect) {
        ListIterator<GraphicsNodeRenderer> iter = parent.listIterator();
        while (iter.hasNext()) {
            GraphicsNodeRI node = (GraphicsNodeRI)iter.next();
            if (GraphicNodeUtil.isRecursiveNode(node.getData())) {
                accumulateBounds((CompositeGraphicsNodeRI) node, cachedBounds);
            } else {
                RectF bounds = node.measure(true, false);
                if (bounds != null) {
                    rect.union(bounds);
                }
            }
        }
    }
    
    @Override
    public RectF getBounds() {
        // bounds need recomputing
        if ((flags & FLAG_BOUNDS_DIRTY) != 0) {
            // The rect is reused across recomputations; emptying it first matters because union on
            // an empty RectF takes the other rectangle as is rather than stretching to the origin.
            if(cachedBounds == null){
                cachedBounds = new RectF(); 
            } else {
                cachedBounds.setEmpty();
            }
            accumulateBounds(this, cachedBounds);
            flags &= ~FLAG_BOUNDS_DIRTY;
        }
        return cachedBounds;
    }
}
