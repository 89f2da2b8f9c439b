package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.RectF;

/**
 * A composite node that also holds a page rectangle. Any change to that rectangle invalidates
 * geometry and reports an attribute change.
 */
public class PageNode extends CompositeGraphicsNode {

    private RectF pageRect = new RectF();
    
    public PageNode() {
        // No event leaves here, because the base class fires only once a root is set.
        setPageSize(0, 0);
    }
    
    public PageNode(float w, float h) {
        setPageSize(w, h);
    }

    /**
     * 设置页面大小，该函数调用后将调用invalidateGeometryCache
     * @param w
     * @param h
     */
    public void setPageSize(float w, float h) {
        setPageRect(0, 0, w, h);
    }
    
    /**
     * 设置页面范围，该函数调用后将调用invalidateGeometryCache
     * @param rect
     */
    public void setPageRect(RectF rect) {
        // The rectangle's values are copied, so the caller's object is not kept.
        setPageRect(rect.left, rect.top, rect.right, rect.bottom);
    }
    
    public void setPageRect(float left, float top, float right, float bottom) {
        pageRect.set(left, top, right, bottom);
        // This only works if the rectangle is changed through these setters.
        super.invalidateGeometryCache();
        // The event is delivered only when a listener and a root are present and notification is
        // enabled.
        fireAttrChangedEvent(112);

    }
    
    public RectF getPageRect() {
        // The live internal rectangle is returned. Editing it directly skips the invalidation and
        // the event.
        return pageRect;
    }
    
    public float getWidth() {
        return pageRect.width();
    }
    
    public float getHeight() {
        return pageRect.height();
    }
    
    @Override
    public int getNodeType() {
        return TYPE_PAGE;
    }

}
