/*
 * Holds child graphics nodes along with a canvas rectangle and a document rectangle, and paints
 * the children in up to three ordered passes. Setting the document rectangle also copies it into
 * the canvas rectangle and fires an attribute-change event. Setting the canvas rectangle replaces
 * the document rectangle only when that is null or under one unit wide or tall.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.elnovex.util.HaltingThread;

public class CanvasGraphicsNode extends CompositeGraphicsNode {
    
    private RectF canvasRect = new RectF();
    
    /**
     * May be null after setDocumentRect(null).
     */
    private RectF documentRect;
    
    public CanvasGraphicsNode(float width, float height) {
        this.documentRect = new RectF(0, 0, width, height);
        // The canvas gets its own copy of the values, so later set calls on one rectangle leave
        // the other unchanged.
        this.canvasRect.set(documentRect);
    }
    
    public CanvasGraphicsNode() {
        this(0, 0);
    }
    
    private boolean isForegroundNode(GraphicsNode child) {
        return child.getNodeType() == 6;
    }

    /**
     * Paints background children first, then the remaining children,
     * then foreground children on top.
     */
    @Override
    public void primitivePaint(Canvas g2d) {
        if (count == 0) {
            return;
        }
        
        for (int i = 0; i < count; ++i) {
            // The halt check runs before every child in each pass, so a halted paint can leave
            // later children and passes undrawn.
            if (HaltingThread.hasBeenHalted())
                return;
            GraphicsNode child = children[i];
            if (child != null && isBackgroundNode(child)) {
                child.paint(g2d);
            }
        }
        
        for (int i = 0; i < count; ++i) {
            if (HaltingThread.hasBeenHalted())
                return;
            GraphicsNode child = children[i];
            // Children that are neither type 6 nor background are drawn in this middle pass, in
            // array order.
            if (child != null && !isForegroundNode(child) && !isBackgroundNode(child)) {
                child.paint(g2d);
            }
        }
        
        for (int i = 0; i < count; ++i) {
            if (HaltingThread.hasBeenHalted())
                return;
            GraphicsNode child = children[i];
            if (child != null && isForegroundNode(child)) {
                child.paint(g2d);
            }
        }
    }
    
    /**
     * Returns the live instance, so edits to it change this node's canvas without firing an event.
     */
    public RectF getCanvasRect() {
        return canvasRect;
    }
    
    public void setCanvasRect(RectF r) {
        setCanvasRect(r.left, r.top, r.right, r.bottom);
    }
    
    public void setCanvasRect(float left, float top, float right, float bottom) {
        this.canvasRect.set(left, top, right, bottom);
        // If the document is 0.5 wide, setting the canvas to 0,0,100,50 also makes the document
        // 0,0,100,50 and fires the change event.
        if (documentRect == null || documentRect.width() < 1 || documentRect.height() < 1) {
            setDocumentRect(new RectF(left, top, right, bottom));
        }
    }
    
    public RectF getDocumentRect() {
        return documentRect;
    }
    
    public void setDocumentRect(RectF r) {
        if (r == null) {
            this.documentRect = null;
        } else {
            if (this.documentRect == null) {
                this.documentRect = new RectF(r);
            } else {
                this.documentRect.set(r);
            }
            // A null argument skips this step, leaving the canvas as it was.
            this.canvasRect.set(r);
        }

        fireAttrChangedEvent(112);
    }
    
    /**
     * Background detection is disabled; no child is treated as background.
     */
    private boolean isBackgroundNode(GraphicsNode child) {
        return false;
    }

    @Override
    public int getNodeType() {
        return 4;
    }
}
