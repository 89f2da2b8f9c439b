/*
 * Hit testing over the rendered tree. It finds one node at a point, optionally under a given
 * parent, and finds sequences of nodes that intersect a rectangle or lie mostly inside it. Every
 * search is narrowed by a Filter whose onSelect accepts or rejects each node. It also gives a
 * node's global Matrix, looked up by node or by renderer, and the node sequence lying between two
 * points.
 */
package com.elnovex.eink.renderer;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.util.Disposable;

/**
 * Finds the nodes of the rendered document at a point or in an area.
 */
public interface Selection extends Disposable {

    void clear();

    GraphicsNode getNode(PointF p, Filter filter);

    GraphicsNode getNode(GraphicsNode parent, PointF p, Filter filter);

    NodeSequence getIntersectingNodes(RectF r, Filter filter);

    NodeSequence getMostlyInAreaNodes(RectF r, Filter filter);

    Matrix getNodeGlobalTransform(GraphicsNode node, boolean exSelf);

    Matrix getNodeGlobalTransform(GraphicsNodeRenderer node, boolean exSelf);

    NodeSequence getSelectedSequence(PointF start, PointF end);

    boolean isNodeEntirelyInArea(GraphicsNode node, RectF r);

    boolean isNodeIntersecting(GraphicsNode node, Region r, Matrix matrix);

    boolean isNodeMostlyInArea(GraphicsNode node, RectF r);

    /**
     * Chooses which nodes a search may return.
     */
    interface Filter {
        boolean onSelect(GraphicsNode node);
    }
}
