/*
 * Sits at the top of a graphics node tree and stands in for it. Painting and bounds come from the
 * first child, cast to CanvasGraphicsNode. Invalidation requests end here and go to a handler
 * installed through setInvalidateHandler. It also holds a lazily created list of listeners
 * registered for the whole tree, and it reports itself as its own root.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeChangeListener;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeInvalidateHandler;

import java.util.ArrayList;
import java.util.List;

public class RootGraphicsNode extends CompositeGraphicsNode {
    public static final String TAG = "GraphicsNode";
    
    private GraphicsNodeInvalidateHandler invalidateHandler;
    private List<GraphicsNodeChangeListener> changeListeners = null;
    
    public CanvasGraphicsNode getSVGNode() {
        return (CanvasGraphicsNode) get(0);
    }
    
    @Override
    public void invalidate(RectF bounds) {
        if (invalidateHandler != null) {
        	invalidateHandler.invalidate(bounds);
        }
    }
    
    @Override
    public CompositeGraphicsNode invalidateChildInParent(RectF clipRgn) {
        // Returning null after forwarding the region leaves no parent above the root for the
        // invalidation to climb to.
        invalidate(clipRgn);
        return null;
    }
    
    @Override
    public void paint(Canvas g2d) {
        getSVGNode().paint(g2d);
    }
    
    @Override
    public Matrix getGlobalTransform(boolean isPaintGlobalTransform) {
        // Paint-time lookups get null, so no transform above this node is applied when painting;
        // other callers get the root's own mTransform.
        if (isPaintGlobalTransform) {
            return null;
        } else {
            return mTransform;
        }
    }
    
    @Override
    public RectF getBounds() {
        CanvasGraphicsNode svgNode = getSVGNode();
        if (svgNode == null) {
            return null;
        }
        
        // The tree's bounds are the canvas node's global bounds; null only when the first child
        // slot holds null.
        return svgNode.getGlobalBounds();
    }

    @Override
    public RectF getGlobalBounds() {
        return getBounds();
    }
    
    public List<GraphicsNodeChangeListener> getTreeGraphicsNodeChangeListeners() {
        // The list is created on first access, so add and remove also work on a tree that never
        // had listeners.
        if (changeListeners == null) {
            changeListeners = new ArrayList<GraphicsNodeChangeListener>();
        }
        return changeListeners;
    }
    
    public void addTreeGraphicsNodeChangeListener(GraphicsNodeChangeListener listener) {
        getTreeGraphicsNodeChangeListeners().add(listener);
    }
    
    public void removeTreeGraphicsNodeChangeListener(GraphicsNodeChangeListener listener) {
        getTreeGraphicsNodeChangeListeners().remove(listener);
    }
    
    /**
     * 设置无效处理器，当该节点或其后代节点发生变化时，此无效处理器将收到无效事件
     */
    public void setInvalidateHandler(GraphicsNodeInvalidateHandler handler) {
        invalidateHandler = handler;
    }
    
    @Override
    public RootGraphicsNode getRoot() {
        return this;
    }
}
