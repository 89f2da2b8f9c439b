/*
 * Composite node that offers its subtree either as a live EditableImpl or as a snapshot of its
 * leaves, chosen by the constructor flag, and that selects descendants by class. getNodeSequence
 * builds a new object on each call, and a snapshot does not follow later edits.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.util.EmptyArray;

import java.util.ArrayList;

public class FlattenableNode extends CompositeGraphicsNodeImpl implements Flattenable {
    private NodeSequence nodeSequence;
    private final boolean isEditable;

    public FlattenableNode() {
        this( false );
    }

    public FlattenableNode( boolean isEditable ) {
        this.isEditable = isEditable;
    }

    /**
     * 拿到该对象相对的node
     */
    @Override
    public NodeSequence getNodeSequence() {
        // Each call makes a new EditableImpl, which takes this node's dirty callback over from any
        // earlier one.
        if ( isEditable ) {
            nodeSequence = new EditableImpl( this );
        } else {
            ArrayList<GraphicsNode> list = new ArrayList<GraphicsNode>();
            collectNodes( list );
            nodeSequence = new ArrayNodeSequence( list.toArray( EmptyArray.GRAPHICS_NODES ) );
        }
        return nodeSequence;
    }

    /**
     * 拿到指定类型的node
     */
    @Override
    public NodeSequence select( Class<?> cls ) {
        // Results come in pre-order and include matching composite nodes, not only leaves.
        ArrayList<GraphicsNode> list = new ArrayList<GraphicsNode>();
        collectInstances( list, cls );
        return new ArrayNodeSequence( list );
    }
}
