/*
 * Holds a node's ordered children and carries out the structural edits on them: append, insert,
 * remove, in-place reset, moving nodes to the end, restoring saved positions, and a diff-based
 * replace built from append, reset and remove. Most edits run in the same order: fire a
 * BeforeChangedEventImpl, set parents and change the list, call the optional reset-dirty listener,
 * then fire a MutationEventImpl with the removed and added nodes. EditableImpl registers that
 * listener to drop its flattened cache. Recursive helpers push root and online state down the tree
 * and collect leaves or instances of a class.
 */
package com.elnovex.eink.data.impl;

import com.elnovex.eink.data.ChangeOnlineException;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.impl.event.AttributeEventImpl;
import com.elnovex.eink.data.impl.event.BeforeChangedEventImpl;
import com.elnovex.eink.data.impl.event.MutationEventImpl;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.eink.util.CopyOnWriteArrayList;
import com.elnovex.eink.util.GraphicNodeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

public class CompositeGraphicsNodeImpl extends GraphicsNodeImpl implements CompositeGraphicsNode {
    /**
     * Ordered child list; bringNodesForeground moves nodes to its end.
     */
    protected CopyOnWriteArrayList<GraphicsNode> children = new CopyOnWriteArrayList<GraphicsNode>();

    /**
     * Returns the live list, not a copy; EditableImpl.posAt reads positions from it.
     */
    List<GraphicsNode> getChildren() {
        return children;
    }

    //NodeOperation
    void appendNodes(NodeSequence nodes) {
        // A null sequence does nothing and fires no events.
        if (nodes == null)
            return;
        dispatchEvent(new BeforeChangedEventImpl(this, nodes));
        // Parents are set before the nodes join the list, so the mutation event reports nodes that
        // are already attached.
        for (int i = 0; i < nodes.length(); i++) {
            ((GraphicsNodeImpl) nodes.nodeAt(i)).setParent(this);
        }
        children.addAll(ArraysUtil.toList(nodes));
        // The dirty callback runs before the mutation event, so an EditableImpl queried from an
        // event handler rebuilds its flattened list instead of serving old leaves.
        if ( resetDirtyListener != null ) {
            resetDirtyListener.onResetDirty();
        }
        dispatchEvent(new MutationEventImpl((short) 1, null, nodes));
    }
    
    /**
     * Puts nodes back at saved child positions, where each key is a target index. The nodes are
     * first removed wherever they sit, then reinserted in ascending key order so that each add
     * lands at its final index. Removing B and D from [A, B, C, D] leaves [A, C]; add(1, B) gives
     * [A, B, C] and add(3, D) gives [A, B, C, D]. A type 3 removal event is fired, then a type 5
     * event that carries the map.
     */
    void restoreLocations(HashMap<Integer, GraphicsNode> nodes){
    	if(nodes == null)
    		return;
    	dispatchEvent( new BeforeChangedEventImpl(this, new ArrayNodeSequence(nodes.values() )));
    	children.removeAll(nodes.values());
    	if( resetDirtyListener != null )
    		resetDirtyListener.onResetDirty();
    	dispatchEvent( new MutationEventImpl((short) 3, new ArrayNodeSequence(nodes.values()) , null));
    	
    	Object[] indexs = nodes.keySet().toArray();
    	// Order matters: adding at index 3 before index 1 into [A, C] would be out of range.
    	Arrays.sort( indexs );
    	int index = 0;
    	int size = indexs.length;
    	for ( ; index < size; index++ ) {
    		children.add((Integer)indexs[index], nodes.get(indexs[index]));
    	}
    	if ( resetDirtyListener != null ) {
    		resetDirtyListener.onResetDirty();
    	}
    	dispatchEvent(new MutationEventImpl((short) 5, 
    			null, new ArrayNodeSequence(nodes.values()), null, nodes));
    }

    /**
     * Puts each given node into the slot where children.indexOf finds it, keeping that slot. The
     * event reports the previous occupants as removed and the given nodes as added, all in one
     * type 4 event. Nodes that are not found are skipped.
     */
    private void resetNodes( NodeSequence nodes ) {
        if ( nodes == null ) {
            return;
        }
        dispatchEvent( new BeforeChangedEventImpl( this, nodes ) );
        int index = -1;
        //将实际的要删除的node加入列表
        List<GraphicsNode> dels = new ArrayList<GraphicsNode>();
        //将实际的要加入的node集合添加到列表
        List<GraphicsNode> add = new ArrayList<GraphicsNode>();
        int length = nodes.length();
        for ( int i = 0; i < length; i++ ) {
            GraphicsNode node = nodes.nodeAt( i );
            index = children.indexOf( node );
            if ( index != -1 ) {
                // The removed side is taken from the list itself, not from the argument.
                dels.add( children.get( index ) );//将实际的要删除的node加入列表
                GraphicsNode addTemplate = node;
                ((GraphicsNodeImpl) addTemplate).setParent(this);
                add.add( addTemplate );
                children.set( index, addTemplate );
            }
        }
        if ( resetDirtyListener != null ) {
            resetDirtyListener.onResetDirty();
        }
        dispatchEvent( new MutationEventImpl(
                (short) 4,
                new ArrayNodeSequence( dels ),
                new ArrayNodeSequence( add ) ) );
    }
    
    /**
     * Removes each given node that is found among the direct children and ignores the rest. The
     * event lists only the nodes actually found, and it fires even when none were found.
     */
    void removeNodes(NodeSequence nodes) {
        if (nodes == null )
            return;
        dispatchEvent( new BeforeChangedEventImpl( this, nodes ) );

        int index = -1;
        List<GraphicsNode> removeList = new ArrayList<GraphicsNode>();
        int length = nodes.length();
        for ( int i = 0; i < length; i++ ) {
             GraphicsNode node = nodes.nodeAt(i);
             index = children.indexOf( node );
            if ( index != -1 ) {
                removeList.add( node );
                children.remove( index );
            }
        }
        if ( resetDirtyListener != null ) {
            resetDirtyListener.onResetDirty();
        }
        dispatchEvent( new MutationEventImpl(
                (short) 3,
                new ArrayNodeSequence( removeList ),
                null ) );
    }

    void bringNodesForeground(NodeSequence nodes) {
        if (nodes == null)
            return;
        dispatchEvent(new BeforeChangedEventImpl(this, nodes));
        int size = nodes.length();
        // Slots are indexed by current child position, so reading the non-null slots in order
        // gives the chosen nodes in their present order, whatever order the argument had. For
        // children [A, B, C, D] and nodes (D, B) this gives [B, D].
        GraphicsNode[] removed = new GraphicsNode[children.size()];

        int position = -1;
        //说明nodes设置了相对的位置，找到了需要的node,removed以数组的形式保留了原先的children的位置
        for (int i = 0; i < size; ++i) {
        	position = children.indexOf( nodes.nodeAt( i ) );
            if (position != -1) {
                removed[position] = children.get(position);
            }
        }

        List<GraphicsNode> removedNodes = new ArrayList<GraphicsNode>();
        for (int i = 0; i < removed.length; ++i) {
            if (removed[i] != null) {
                removedNodes.add(removed[i]);//将相对位置的node集合添加到列表
            }
        }
        children.removeAll(removedNodes);//1、先删除所有的需要的node
        if ( resetDirtyListener != null ) {
        	resetDirtyListener.onResetDirty();
        }
        dispatchEvent( new MutationEventImpl(
                (short) 3,
                new ArrayNodeSequence( removedNodes ),
                null ) );
        // Re-adding at the end turns the example into [A, C, B, D], with B still before D. A
        // removal event comes first, then an append event.
        children.addAll(removedNodes);//2、再添加到最后.保证这些node的z序相对的position升序排列
        
        if ( resetDirtyListener != null ) {
            resetDirtyListener.onResetDirty();
        }
        dispatchEvent( new MutationEventImpl(
                (short) 1,
                null,
                new ArrayNodeSequence( removedNodes ) ) );
    }

    /**
     * Attaches the nodes without events or the dirty callback. Each element must be a
     * GraphicsNodeImpl, or the loop throws ClassCastException.
     */
    public boolean addAll(Collection<? extends GraphicsNode> c) {
        for (GraphicsNodeImpl node : (Collection<GraphicsNodeImpl>)c) {
            node.setParent(this);
        }
        return children.addAll(c);
    }
    
    /**
     * Inserts the nodes into this composite node at the specified position.
     * Inserting at the end appends them; an out-of-range position is ignored.
     */
    void insertNodes(int startPos, NodeSequence nodes) {
        if (nodes == null)
            return;
        if ((startPos < 0) || (startPos > children.size()))
            return;
        // Inserting at the end is delegated, so it fires an append (type 1) event instead of type
        // 2.
        if(startPos == children.size()){
        	appendNodes(nodes);
        	return;
        }
        dispatchEvent(new BeforeChangedEventImpl(this, nodes));
        GraphicsNode removedGN = null;
        // The child just before the insertion point goes into the event; it stays null when
        // inserting at position 0.
        if( startPos > 0 && startPos < children.size() )
        	removedGN = children.get(startPos-1);
        for( int i = 0 ; i < nodes.length(); i ++){
        	((GraphicsNodeImpl)nodes.nodeAt(i)).setParent(this);
        }
        children.addAll(startPos,ArraysUtil.toList(nodes));
        if ( resetDirtyListener != null ) {
            resetDirtyListener.onResetDirty();
        }
        dispatchEvent(new MutationEventImpl((short) 2,
        		null, nodes, removedGN));
    }

    @Override
    public ListIterator<GraphicsNode> listIterator() {
        return children.listIterator();
    }

    /**
     * Applies args[i] to the i-th node, so args needs at least nodes.length() entries. Throws
     * while this node is online.
     */
    public void setAttributes(NodeSequence nodes,Object[] args) {
        if( nodes == null)
    		return;
        if (isOnline()) throw new ChangeOnlineException();
        dispatchEvent( new BeforeChangedEventImpl( this, nodes, (short) 4 ) );
        int length = nodes.length();
        GraphicsNode node ;
        for( int i = 0; i < length; i ++){
        	node = nodes.nodeAt(i);
			// A null args[i] leaves that node unchanged; a non-null one is passed to setAttr
			// wrapped in a one-element array. The event still carries the full args array.
			Object[] values = nonNullValues( new Object[]{args[i]} );
			if ( values != null && values.length > 0 ) {
			    node.setAttr(values);
			}
        }
        dispatchEvent( new AttributeEventImpl( (short) 1, nodes, args ) );
    }

    /**
     * Makes the children match targetNodes by comparing it with replaceNodes. With replace (A, B)
     * and targets (B, C), C is appended, B is reset in place and A is removed. A null sequence
     * counts as empty. The steps run as append, then reset, then remove, each firing its own
     * events, and membership is decided by each sequence's indexOf.
     */
    void replaceNodes( NodeSequence replaceNodes, NodeSequence targetNodes ) {
        List<GraphicsNode> addNodes = new ArrayList<GraphicsNode>();
        List<GraphicsNode> removeNodes = new ArrayList<GraphicsNode>();
        List<GraphicsNode> resetNodes = new ArrayList<GraphicsNode>();
        
        if ( replaceNodes == null ) {
        	replaceNodes = new ArrayNodeSequence( new GraphicsNode[]{} );
        }
        
        if ( targetNodes == null ) {
        	targetNodes = new ArrayNodeSequence( new GraphicsNode[]{} );
        }
        
        GraphicsNode node;
        //循环目标列表，看替换列表里面是否存在该对象，
        // 在替换列表里面不存在那么该数据应该加入到替换集合
        int length = targetNodes.length();
        for ( int i = 0; i < length; i++ ) {
        	node = targetNodes.nodeAt( i );
            if ( replaceNodes.indexOf( node ) == -1 ) {
            	addNodes.add( node );
            } else {
            	resetNodes.add( node );
            }
        }
        
        //循环替换列表，寻找出哪些并不在目标列表里面，如果并不存在
        //那么该数据应该清除
        length = replaceNodes.length();
        for ( int i = 0; i < length; i++ ) {
        	node = replaceNodes.nodeAt( i );
            if ( targetNodes.indexOf( node ) == -1 ) {
            	removeNodes.add( node );
            }
        }
        
        //添加替换的节点，因为可能是个新节点
        if ( addNodes.size() > 0 ) {
        	appendNodes( new ArrayNodeSequence( addNodes ) );
        }
        
        //重置
        if ( resetNodes.size() > 0 ) {
        	resetNodes(new ArrayNodeSequence(resetNodes));
        }
        
        //清除再替换列表里面不在目标列表里面的node
        if ( removeNodes.size() > 0 ) {
        	removeNodes( new ArrayNodeSequence( removeNodes ) );
        }
    }

    @Override
    public CompositeGraphicsNodeImpl clone() {
        // super.clone() leaves the copy pointing at this node's list, so the field is reassigned
        // from children.clone(); the children's parents are not changed.
        CompositeGraphicsNodeImpl clone = (CompositeGraphicsNodeImpl) super.clone();
        clone.children = this.children.clone();
        return clone;
    }

    @Override
    protected void setRoot(RootGraphicsNode root) {
        // Pushes the root down the whole subtree: each child's setRoot runs, and composite
        // children repeat this override.
        super.setRoot(root);
        ListIterator<GraphicsNode> iter = this.listIterator();
        while (iter.hasNext()) {
            GraphicsNodeImpl node = (GraphicsNodeImpl) iter.next();
            node.setRoot(root);
        }
    }

    @Override
    protected void setOnline(boolean online) {
        // Same recursive walk as setRoot, for the online flag that setAttributes checks.
        super.setOnline(online);
        ListIterator<GraphicsNode> iter = this.listIterator();
        while (iter.hasNext()) {
            GraphicsNodeImpl node = (GraphicsNodeImpl) iter.next();
            node.setOnline(online);
        }
    }

    /**
     * Appends leaves in depth-first order. Nodes that GraphicNodeUtil.isRecursiveNode accepts are
     * walked into but not added themselves, and they must be CompositeGraphicsNodeImpl for the
     * cast.
     */
    protected void collectNodes(List<GraphicsNode> nodes) {
        ListIterator<GraphicsNode> iter = this.children.listIterator();
        while (iter.hasNext()) {
            GraphicsNodeImpl node = (GraphicsNodeImpl) iter.next();

            if (GraphicNodeUtil.isRecursiveNode(node)) {
                //不是叶子
                ((CompositeGraphicsNodeImpl) node).collectNodes(nodes);
            } else {
                //是叶子
                nodes.add(node);
            }
        }
    }

    protected void collectInstances(List<GraphicsNode> nodes, Class<?> cls) {
        collectInstances(nodes, cls, Integer.MAX_VALUE);
    }

    /**
     * Pre-order search: a matching composite is added before its descendants, so select can return
     * containers as well as leaves. Scanning stops once the list holds more than max entries; the
     * two-argument overload passes Integer.MAX_VALUE.
     */
    protected void collectInstances(List<GraphicsNode> nodes, Class<?> cls, int max) {
        if (nodes.size() > max) {
            return;
        }
        ListIterator<GraphicsNode> iter = this.children.listIterator();
        while (iter.hasNext()) {
            GraphicsNodeImpl node = (GraphicsNodeImpl) iter.next();
            if (cls.isInstance(node)) {
                nodes.add(node);
            }

            if (nodes.size() > max) {
                break;
            }

            if (GraphicNodeUtil.isRecursiveNode(node)) {
                //不是叶子
                ((CompositeGraphicsNodeImpl) node).collectInstances(nodes, cls, max);
            }
        }
    }

    /**
     * Drops null entries and returns an empty array, not null, for a null or all-null input.
     */
    private Object[] nonNullValues( Object[] attrs ) {
        List<Object> values = new ArrayList<Object>();
        if ( attrs != null ) {
            for ( int i = 0; i < attrs.length; i++ ) {
                if ( attrs[i] != null ) {
                    values.add( attrs[i] );
                }
            }
        }
        return values.toArray( new Object[0] );
    }

	/**
	 * Linear search over [low, hi) using equals, with null matched by ==; returns -1 when nothing
	 * matches.
	 */
	static int indexOfValue(Object object, Object[] elementData, int low, int hi) {
		if (object == null) {
			for (int i = low; i < hi; i++)
				if (elementData[i] == null)
					return i;
		} else {
			for (int i = low; i < hi; i++)
				if (object.equals(elementData[i]))
					return i;
		}
		return -1;
	}

	/**
	 * Same search as indexOfValue, reading the elements through nodeAt.
	 */
	static int indexOfNode(Object object, NodeSequence nodes, int low, int hi) {
		if (object == null) {
			for (int i = low; i < hi; i++)
				if (nodes.nodeAt(i) == null)
					return i;
		} else {
			for (int i = low; i < hi; i++)
				if (object.equals(nodes.nodeAt(i)))
					return i;
		}
		return -1;
	}
	
	@Override
	public boolean isAtomicNode() {
		return false;
	}

    /**
     * Single slot: each setResetDirtyListener call replaces the previous listener, so only the
     * latest EditableImpl built on this node is told of edits.
     */
    private OnResetDirtyListener resetDirtyListener;

    void setResetDirtyListener( OnResetDirtyListener resetDirtyListener ) {
        this.resetDirtyListener = resetDirtyListener;
    }

    /**
     * Change listeners of this node; created on first use.
     */
    private GraphicsNodeChangeSourceImpl changeSource;

    /**
     * Created on first use, so a node without listeners never allocates one.
     */
    GraphicsNodeChangeSourceImpl getChangeSource() {
        if (changeSource == null) {
            changeSource = new GraphicsNodeChangeSourceImpl();
        }
        return changeSource;
    }

    void notifyBeforeChanged(NodeSequence oldNodes, NodeSequence newNodes) {
        getChangeSource().fireBeforeChanged(oldNodes, newNodes);
    }

    void notifyAfterChanged(NodeSequence oldNodes) {
        getChangeSource().fireAfterChanged(oldNodes);
    }

    /**
     * Additions and removals both go through fireChanged, with the unused side passed as null.
     */
    void notifyAdded(NodeSequence added) {
        getChangeSource().fireChanged(null, added);
    }

    void notifyRemoved(NodeSequence removed) {
        getChangeSource().fireChanged(removed, null);
    }

    /**
     * Called by the edit methods after they change children and before the mutation event.
     */
    static interface OnResetDirtyListener {
        void onResetDirty();
    }
}
