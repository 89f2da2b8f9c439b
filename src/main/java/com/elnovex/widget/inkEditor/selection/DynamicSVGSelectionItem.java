package com.elnovex.widget.inkEditor.selection;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

import java.util.Map;

/**
 * A selection handle placed by its center point. For position 9 the drawable is the action painter
 * itself, and hits are tested against the painter's outline region. Other positions use a shared
 * handle drawable from the selection resource, with bounds the size of its intrinsic width and
 * height, centered on the point. Hits there are tested against those bounds widened by 3 pixels.
 */
public class DynamicSVGSelectionItem extends SelectionItem {
    
    private int pointX;
    private int pointY;

    private GraphicsNode graphicsNode = null;

    private Rect bounds = new Rect();
    
    private DefaultActionPainter actionPainter = null;

    private SelectionResource selectionResource = null;

    /**
     * The bounds get the drawable's intrinsic size only when style is not 9; otherwise they stay
     * empty.
     */
    public DynamicSVGSelectionItem(InkCanvas canvas, int style, int position,
            DefaultActionPainter drawable) {
        super(canvas, style, position);
        selectionResource = canvas.getSelection().getSelectionResource();
        this.actionPainter = drawable;
        graphicsNode = drawable.graphicsNode;
        Drawable svgDrawable = getDrawable();
        if(style != 9) {
        	bounds.set(0, 0, svgDrawable.getIntrinsicWidth(),
        			svgDrawable.getIntrinsicHeight());
        }
    }

    public void init(PointF point) {
        setPoint(point.x, point.y);
    }

    /**
     * Coordinates are rounded to whole pixels.
     */
    @Override
    public void setPoint(float x, float y) {
        pointX = Math.round(x);
        pointY = Math.round(y);
        // For position 9 only the point is stored; the painter sets its own bounds in update.
        if (mPosition != 9) {
            int w = bounds.width();
            int h = bounds.height();
            // Centers the handle. For example, a 24×24 drawable at point (100,50) gets bounds
            // (88,38)-(112,62).
            bounds.offsetTo(pointX - w / 2, pointY - h / 2);
             Drawable d = getDrawable();
            d.invalidateSelf();
            d.setBounds(bounds);
            d.invalidateSelf();
        }
    }

    @Override
    public void getPoint(Point point) {
        point.x = pointX;
        point.y = pointY;
    }

    @Override
    public Drawable getDrawable() {
        // Looked up on every call, by a key made from style and position.
        Map<?, ?> drawables = selectionResource
                .getHandleDrawables(mCanvas.getContext());
        Object key = selectionResource.makeKey(mStyle, mPosition);
        Drawable d = (Drawable) drawables.get(key);
        // Falls back to the action painter only for position 9; other positions can return null
        // when the map has no entry.
        if (d == null) {
        	if(mPosition == 9) {
        		d = actionPainter;
        	}
        }
        return d;
    }

    @Override
    public boolean intersectsItem(float x, float y) {
    	if(mPosition != 9) {
        RectF boundF = new RectF(bounds);
        // A 3-pixel margin on each side, so a 24×24 handle accepts touches in a 30×30 area.
        boundF.inset(-3, -3);
        return boundF.contains((int) x, (int) y);
    	}
    	else {
    		return actionPainter.contains((int)x, (int)y);
    	}
    }

    @Override
    public GraphicsNode getGraphicsNode() {
        return graphicsNode;
    }

}
