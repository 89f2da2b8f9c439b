/*
 * Abstract root of a node tree. Structural edits and change notifications sent to the root are
 * forwarded to its focus node, the first composite child, and do nothing when there is no such
 * child. The root also owns the id counter that GraphicsNodeImpl.assignId draws from. merge
 * rewrites the Transform of each top-level node of another model and appends those nodes through
 * its own focus node.
 */
package com.elnovex.eink.data.impl;

import android.graphics.Matrix;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.style.Transform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Root of a graphics node tree. Changes are delegated to its focus node,
 * and node ids are handed out from here.
 */
public abstract class RootGNI extends FlattenableNode implements RootGraphicsNode 
{
    /**
     * Starts at 0, and incrementAndGet hands out 1 first, so this counter never gives out 0. Being
     * atomic, it gives distinct ids to nodes that join at the same time.
     */
    private AtomicInteger idCounter = new AtomicInteger();

    public RootGNI() {
    }

    @Override
    void insertNodes(int position, NodeSequence nseq) {
        // Every forwarding override here has this shape: with no focus node, the call does
        // nothing.
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.insertNodes(position, nseq);
        }
    }

    @Override
    void appendNodes(NodeSequence nseq) {
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.appendNodes(nseq);
        }
    }

    @Override
    void removeNodes(NodeSequence nseq) {
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.removeNodes(nseq);
        }
    }

    @Override
    void notifyBeforeChanged(NodeSequence oldNodes, NodeSequence newNodes) {
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.notifyBeforeChanged(oldNodes, newNodes);
        }
    }

    @Override
    void notifyAfterChanged(NodeSequence oldNodes) {
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.notifyAfterChanged(oldNodes);
        }
    }

    @Override
    void notifyAdded(NodeSequence added) {
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.notifyAdded(added);
        }
    }

    @Override
    void notifyRemoved(NodeSequence removed) {
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.notifyRemoved(removed);
        }
    }

    @Override
    void setResetDirtyListener(CompositeGraphicsNodeImpl.OnResetDirtyListener l) {
        // Unlike the other overrides, this one also stores the listener on the root itself through
        // super before forwarding it.
        super.setResetDirtyListener(l);
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.setResetDirtyListener(l);
        }
    }

    /**
     * Returns the first composite child node, or <tt>null</tt> if there is none.
     */
    @Override
    public CompositeGraphicsNodeImpl getFocusNode() {
        // Children are checked in order, so a second composite child never receives forwarded
        // calls.
        Iterator<GraphicsNode> iterator = children.iterator();
        while (iterator.hasNext()) {
            GraphicsNode graphicsNode = iterator.next();
            if (graphicsNode instanceof CompositeGraphicsNodeImpl) {
                return (CompositeGraphicsNodeImpl) graphicsNode;
            }
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public RootGNI getRoot() {
        return this;
    }

    /**
     * Transforms the children of the focus node of <tt>model</tt> by
     * <tt>transform</tt> and passes them on to this model.
     */
    @Override
    public void merge(RootGraphicsNode model, Matrix transform) {
        // The model's focus node must be a CompositeGraphicsNodeImpl. If the model has none,
        // nothing is merged.
        CompositeGraphicsNodeImpl subtreeRoot = (CompositeGraphicsNodeImpl) model.getFocusNode();
        if (subtreeRoot == null) {
            return;
        }
        // The model's own node objects are changed in place, not copied. setAttribute throws
        // ChangeOnlineException if they are online.
        NodeSequence transformNodes = transformNodes(subtreeRoot, transform);
        // The transformed nodes are appended to this tree and then reported as changed.
        appendNodes(transformNodes);
        notifyAfterChanged(transformNodes);
    }
    
    private NodeSequence transformNodes(CompositeGraphicsNodeImpl subtreeRoot, Matrix transform) {
        Iterator<GraphicsNode> iter = subtreeRoot.children.iterator();
        List<GraphicsNode> result = new ArrayList<GraphicsNode>();
        while (iter.hasNext()) {
            GraphicsNode node = iter.next();
            Transform t = node.getAttribute(Transform.class);
            // A node without a Transform gets a copy of transform, so the caller's Matrix is never
            // changed here.
            Matrix matrix = new Matrix(transform);
            if (t != null) {
                // The node's existing matrix is applied first and transform second. For example, a
                // translation of 10 in x followed by a scale of 2 maps x = 1 to 11 and then to 22.
                matrix = t.getValue();
                matrix.postConcat(transform);
            }
            Transform newT = new Transform(matrix);
            node.setAttribute(newT);
            result.add(node);
        }
        return new ArrayNodeSequence(result);
    }

    /**
     * Sets the given attributes on the nodes of <tt>nodeSeq</tt> through
     * the focus node.
     *  
     * @param nodeSeq the list of changed nodes
     */
    @Override
    public void setAttributes(NodeSequence nodeSeq, Object[] attributes) {
        CompositeGraphicsNodeImpl focusNode = getFocusNode();
        if (focusNode != null) {
            focusNode.setAttributes(nodeSeq, attributes);
        }
    }

	/**
	 * Package-private; assignId calls it when a node joins this root.
	 */
	int nextId() {
		return idCounter.incrementAndGet();
	}

}
