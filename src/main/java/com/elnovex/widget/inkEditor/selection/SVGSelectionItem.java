package com.elnovex.widget.inkEditor.selection;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.canvas.ShapeCanvasPainter;

import java.util.HashSet;
import java.util.Map;

/**
 * A selection handle attached to one anchor point of a selection rectangle, chosen by mPosition.
 * The bounds field holds the handle drawable's rectangle, and offsets fixed at construction move
 * it to one side of the anchor. setBounds picks the anchor from a selection rectangle through
 * placeAtPosition and setPoint, and getPoint removes the offset again to return the anchor.
 * Position 9 instead uses one ShapeCanvasPainter, created on first use, that covers the whole
 * selection.
 */
public final class SVGSelectionItem extends SelectionItem {

    /**
     * A copy of the caller's set, cleared and refilled on each init.
     */
    private HashSet<GraphicsNode> graphicsNodes = new HashSet<GraphicsNode>();
    private Rect bounds = new Rect();
    /**
     * Move from the anchor point to the drawable's top-left corner.
     */
    private int offsetX;
    private int offsetY;
    private ShapeCanvasPainter shapePainter = null;
    private SelectionResource selectionResource;

    public SVGSelectionItem(InkCanvas canvas, int style, int position) {
        super(canvas, style, position);
        selectionResource = canvas.getSelection().getSelectionResource();
        Drawable drawable = getDrawable();
        // Must run before computeOffsets, which reads this width and height.
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        computeOffsets();
    }

    public void init(HashSet<GraphicsNode> graphicsNodes, float x, float y) {
        this.graphicsNodes.clear();
        this.graphicsNodes.addAll(graphicsNodes);
        setPoint(x, y);
    }

    /**
     * The parameter hides the bounds field: it is the selection rectangle, not the handle's. For
     * example, rectangle (10,20)-(110,80) at position 1 gives anchor (110,50). Positions 0 to 6
     * pick an edge midpoint or corner, and every other position takes the top-left corner.
     */
    private void placeAtPosition(Rect bounds) {
        int x, y;
        switch (mPosition) {
        case 0:
            x = (bounds.left + bounds.right) / 2;
            y = bounds.top;
            break;
        case 1:
            x = bounds.right;
            y = (bounds.bottom + bounds.top) / 2;
            break;
        case 2:
            x = (bounds.left + bounds.right) / 2;
            y = bounds.bottom;
            break;
        case 3:
            x = bounds.left;
            y = (bounds.bottom + bounds.top) / 2;
            break;
        case 4:
            x = bounds.right;
            y = bounds.top;
            break;
        case 5:
            x = bounds.right;
            y = bounds.bottom;
            break;
        case 6:
            x = bounds.left;
            y = bounds.bottom;
            break;
        default:
            x = bounds.left;
            y = bounds.top;
            break;
        }
        setPoint(x, y);
    }

    @Override
    public void setPoint(float x, float y) {
        // offsetTo moves the rectangle and keeps its size.
        bounds.offsetTo(Math.round(x) + offsetX, Math.round(y) + offsetY);
        Drawable d = getDrawable();
        d.invalidateSelf();
        d.setBounds(bounds);
        d.invalidateSelf();
    }
    
    /**
     * Set bounds
     * @param bounds
     */
    public void setBounds(RectF bounds) {
    	// The offsets here are negative, so inset grows the rectangle; offsets of -8 add 16 pixels
    	// on each side. The painter's shape rectangle grows by the same amounts.
    	if(mPosition == 9) {
    		bounds.roundOut(this.bounds);
    		this.bounds.inset(2 * offsetX, 2* offsetY);
    		// The cast relies on getDrawable returning the shape painter for position 9.
    		ShapeCanvasPainter painter = (ShapeCanvasPainter) getDrawable();
    		painter.setShapeBounds(bounds.left + 2*offsetX, bounds.top + 2*offsetY, 
    				bounds.right - 2*offsetX, bounds.bottom - 2*offsetY);
    	}
    	else {
            Rect boundsToInt = new Rect();
            // Unlike the position 9 branch, this rounds to the nearest value instead of rounding
            // outward.
            bounds.round(boundsToInt);
            placeAtPosition(boundsToInt);
    	}
    }

    @Override
    public void getPoint(Point point) {
        // Subtracts the offsets to turn the drawable's corner back into the anchor.
        point.x = bounds.left - offsetX;
        point.y = bounds.top - offsetY;
    }

    @Override
    public Drawable getDrawable() {
        Map<?, ?> drawables = selectionResource.getHandleDrawables(mCanvas.getContext());
        Object key = selectionResource.makeKey(mStyle, mPosition);
        Drawable d = (Drawable) drawables.get(key);
        // Position 9 ignores the map entry and reuses one painter, so later setBounds calls reach
        // the same object.
        if (mPosition == 9) {
            if (shapePainter == null) {
                shapePainter = new ShapeCanvasPainter();
                shapePainter.setShape(Selection.ZONE_GHOST_SHAPE, 0, 0, 10, 10);
                shapePainter.setIntrinsicWidth(16);
                shapePainter.setIntrinsicHeight(16);
            }
            d = shapePainter;
        }
        return d;
    }

    /**
     * Example: with a 20×10 drawable at position 0 the offsets are (-10,-10), so anchor (60,20)
     * gives bounds (50,10)-(70,20), centered above the anchor. Positions without a case, such as
     * 5, keep (0,0), so the drawable lies below and to the right of the anchor.
     */
    private void computeOffsets() {
        int w = bounds.width();
        int h = bounds.height();
        switch (mPosition) {
        case 0:
            offsetX = -w / 2;
            offsetY = -h;
            break;
        case 1:
            offsetX = 0;
            offsetY = -h / 2;
            break;
        case 2:
            offsetX = -w / 2;
            offsetY = 0;
            break;
        case 3:
            offsetX = -w;
            offsetY = -h / 2;
            break;
        case 4:
            offsetX = 0;
            offsetY = -h;
            break;
        case 6:
            offsetX = -w;
            offsetY = 0;
            break;
        case 7:
            offsetX = -w;
            offsetY = -h;
            break;
        case 9:
            offsetX = -w / 2;
            offsetY = -h / 2;
            break;
        default:
            offsetX = 0;
            offsetY = 0;
        }
    }

    @Override
    public boolean intersectsItem(float x, float y) {
        // No margin. The casts cut off fractions before the test.
        return bounds.contains((int) x, (int) y);
    }

}
