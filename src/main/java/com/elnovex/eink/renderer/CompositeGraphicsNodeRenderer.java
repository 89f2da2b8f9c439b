/*
 * A renderer with children. It reads a child's position through a Matrix passed in, takes dirty
 * RectF reports from child renderers, and walks its children with a ListIterator.
 */
package com.elnovex.eink.renderer;

import android.graphics.Matrix;

import com.elnovex.eink.data.GraphicsNode;

import java.util.ListIterator;

/**
 * Renderer of a node with children; holds the renderers of the children.
 */
public interface CompositeGraphicsNodeRenderer extends GraphicsNodeRenderer {

    void getChildPosition(GraphicsNode child, Matrix org);

    void invalidateChild(GraphicsNodeRenderer child, android.graphics.RectF dirty);

    ListIterator<GraphicsNodeRenderer> listIterator();
}
