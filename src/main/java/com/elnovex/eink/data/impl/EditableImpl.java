/*
 * Exposes a composite node's leaves as a flat NodeSequence and routes edits to that node. Leaves
 * are collected lazily into nodeList, and into nodeArray for array views. Mutators delegate to the
 * owner and then mark the cache dirty, and the owner's reset-dirty callback does the same for
 * edits made directly on the owner. Index-based reads use the flattened leaf order, while posAt
 * and insert use positions among the owner's direct children.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeChangeListener;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.util.EmptyArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is not thread safe
 */
public class EditableImpl implements Editable {
    protected CompositeGraphicsNodeImpl owner;
    /**
     * Flattened leaves of the owner; an empty list also means the cache is not yet built (see
     * syncNodes).
     */
    protected ArrayList<GraphicsNode> nodeList = new ArrayList<GraphicsNode>();
    /**
     * Array form of nodeList returned by toArray and subSequence; null until it is built and again
     * after markDirty.
     */
    protected GraphicsNode[] nodeArray;
    /**
     * The owner's direct child list, fetched once and then kept.
     */
    protected List<GraphicsNode> sourceList;

    private boolean dirty;

    public EditableImpl(CompositeGraphicsNodeImpl owner) {
        this.owner = owner;
        // Lets edits made on the owner itself, not through this object, also invalidate the cache.
        this.owner.setResetDirtyListener( new CompositeGraphicsNodeImpl.OnResetDirtyListener() {
            @Override
            public void onResetDirty() {
                markDirty();
            }
        });
    }

    /**
     * Rebuilds the array from a freshly synced list; an empty list gives back the shared
     * EmptyArray instance through ArrayList.toArray.
     */
    private void ensureArray() {
        if (nodeArray == null || dirty ) {
            syncNodes();
            nodeArray = nodeList.toArray(EmptyArray.GRAPHICS_NODES);
            dirty = false;
        }
    }

    private void syncNodes() {
        // An empty list is rebuilt on every call, so an owner without leaves is walked again each
        // time.
        if (nodeList.size() == 0
                || dirty) {
            owner.collectNodes(nodeList);
            dirty = false;
        }
    }

    private void ensureSourceList() {
        if (sourceList == null) {
            sourceList = owner.getChildren();
        }
    }

    protected void markDirty() {
        nodeList.clear();
        nodeArray = null;
        dirty = true;
    }

    @Override
    public void append(GraphicsNode node) {
        append(new ArrayNodeSequence(node));
    }

    @Override
    public void bringForeground(GraphicsNode node) {
        bringForeground(new ArrayNodeSequence(node));
    }

    /**
     * Passes every flattened leaf as the replace set with no targets, so replaceNodes sends them
     * all to removeNodes. There, only leaves that are direct children of the owner are found and
     * removed.
     */
    @Override
    public void clear() {
        replace(this, null);
    }

    @Override
    public boolean contains(GraphicsNode node) {
        syncNodes();
        return nodeList.contains(node);
    }

    @Override
    public void delete(GraphicsNode node) {
        delete(new ArrayNodeSequence(node));
    }

    /**
     * Indices follow the flattened leaf order; out-of-range indices fail inside nodeList.get.
     */
    @Override
    public void getNodes(int start, int end, GraphicsNode[] dest, int destListStart) {
        syncNodes();
        for ( int i = start; i < end; i++ ) {
            dest[i - start + destListStart] = nodeList.get(i);
        }
    }

    @Override
    public int indexOf(GraphicsNode node) {
        syncNodes();
        return nodeList.indexOf(node);
    }

    @Override
    public void insert(int start, GraphicsNode node) {
        insert( start, new ArrayNodeSequence( node) );
    }

    @Override
    public int length() {
        syncNodes();
        return nodeList.size();
    }

    @Override
    public GraphicsNode nodeAt(int index) {
        syncNodes();
        return nodeList.get(index);
    }

    /**
     * Position among the owner's direct children, not in the flattened order used by indexOf.
     */
    @Override
    public int posAt(GraphicsNode node) {
        ensureSourceList();
        return sourceList.indexOf(node);
    }

    /**
     * Removes the attribute from each node directly, without events.
     */
    @Override
    public void removeAttribute(NodeSequence nodes, Object index) {
        GraphicsNodeImpl node;
        int length = nodes.length();
        for (int i = 0; i < length; i++) {
             node = (GraphicsNodeImpl) nodes.nodeAt(i);
             node.removeAttribute(index);
        }
        markDirty();
    }

    @Override
    public void replace(GraphicsNode source, GraphicsNode target) {
        replace( new ArrayNodeSequence( source ), new ArrayNodeSequence( target ) );
    }

    @Override
    public void restoreOriginLocate(HashMap<Integer, GraphicsNode> locates) {
        owner.restoreLocations(locates);
        markDirty();
    }

    @Override
    public NodeSequence setAttribute(NodeSequence nodes, Object arg) {
        return setAttributes(nodes, new Object[]{arg});
    }

    /**
     * Calls each node's setAttributes with the whole args array and fires no events.
     * setBatchAttributes instead goes through the owner, which fires events and throws while the
     * owner is online.
     */
    @Override
    public NodeSequence setAttributes(NodeSequence nodes, Object[] args) {
        int length = nodes.length();
        GraphicsNodeImpl node;
        for (int i = 0; i < length; i++) {
            node = (GraphicsNodeImpl) nodes.nodeAt(i);
            node.setAttributes(args);
        }
        markDirty();
        return nodes;
    }

    @Override
    public NodeSequence setBatchAttributes(NodeSequence sourceNodes, Object[] args) {
        owner.setAttributes(sourceNodes, args);//批量添加属性
        markDirty();
        return sourceNodes;
    }

    /**
     * Window over the cached array; bounds outside it throw IllegalArgumentException from
     * ArrayNodeSequence.
     */
    @Override
    public NodeSequence subSequence(int start, int end) {
        ensureArray();
        return new ArrayNodeSequence(nodeArray, start, end);
    }

    /**
     * Returns the cached array itself.
     */
    @Override
    public GraphicsNode[] toArray() {
        ensureArray();
        return nodeArray;
    }

    @Override
    public void append(NodeSequence nodes) {
        owner.appendNodes(nodes);
        markDirty();
    }

    @Override
    public void bringForeground(NodeSequence nodes) {
        owner.bringNodesForeground(nodes);
        markDirty();
    }

    @Override
    public void delete(NodeSequence nodes) {
        // A null or empty sequence returns before the owner fires any event.
        if (nodes == null || nodes.length() == 0) {
            return;
        }
        owner.removeNodes(nodes);
        markDirty();
    }

    /**
     * startpos counts the owner's direct children; the owner ignores an out-of-range value, but
     * the cache is still marked dirty.
     */
    @Override
    public void insert(int startpos, NodeSequence insertNodes) {
        owner.insertNodes(startpos, insertNodes);
        markDirty();
    }

    @Override
    public void replace(NodeSequence replaceNodes, NodeSequence targetNodes) {
        owner.replaceNodes(replaceNodes, targetNodes);
        markDirty();
    }

    @Override
    public void addGraphicsNodeChangeListener(GraphicsNodeChangeListener listener) {

    }

    @Override
    public void removeGraphicsNodeChangeListener(GraphicsNodeChangeListener listener) {

    }
}
