/*
 * Tracks whether a composite renderer must redo its layout, using a dirty flag that starts set.
 * Each change to the data or the child list sets the flag on this renderer and, through
 * invalidateLayout, on every ancestor of the same type, so enclosing layouts also rerun.
 * replaceData pushes the invalidation down to direct layout children instead. Subclasses check
 * isLayoutNeeded before laying out and call markLayoutDone afterwards.
 */
package com.elnovex.eink.renderer.impl;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;

public class LayoutGraphicNodeRenderer extends CompositeGraphicsNodeRI {
    /**
     * Starts true so a newly built renderer reports that it needs layout before anything has
     * cleared the flag.
     */
    private boolean needsLayout = true;

    protected LayoutGraphicNodeRenderer(GraphicsNode data) {
        super(data);
    }

    @Override
    protected void replaceData(GraphicsNode data) {
        super.replaceData(data);

        // re-layout
        invalidateChildren();
    }

    /**
     * Call this when datas change.
     */
    protected void invalidateChildren() {
        // Only direct children of the layout type are invalidated; other children are skipped.
        // Each invalidated child then walks up its own parent chain.
        for (GraphicsNodeRenderer o : getChildren()) {
            if (o instanceof LayoutGraphicNodeRenderer) {
                ((LayoutGraphicNodeRenderer)o).invalidateLayout();
            }
        }
    }

    protected boolean isLayoutNeeded() {
        return needsLayout;
    }

    /**
     * Call this when children change.
     */
    protected void invalidateLayout() {
        // notify parent
        if (parent instanceof LayoutGraphicNodeRenderer) {
            ((LayoutGraphicNodeRenderer)parent).invalidateLayout();
        }

        // The flag is set after the parent chain is notified, and a repeated call just sets it
        // again.
        needsLayout = true;
    }

    protected void markLayoutDone() {
        needsLayout = false;
    }

    @Override
    public void setData(GraphicsNode data) {
        super.setData(data);

        invalidateLayout();
    }

    @Override
    protected void addNodes(NodeSequence nodes) {
        super.addNodes(nodes);

        invalidateLayout();
    }

    @Override
    protected void removeNodes(NodeSequence nodes) {
        super.removeNodes(nodes);

        invalidateLayout();
    }

    @Override
    protected void insertNodes(GraphicsNode node, NodeSequence nodes) {
        super.insertNodes(node, nodes);

        invalidateLayout();
    }

    @Override
    protected void replaceNodes(NodeSequence oldNodes, NodeSequence newNodes) {
        super.replaceNodes(oldNodes, newNodes);

        invalidateLayout();
    }
}
