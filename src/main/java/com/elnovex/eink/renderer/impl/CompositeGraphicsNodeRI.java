/*
 * Keeps a list of child renderers in step with a composite node's children and draws them in list
 * order. clearPaintDirty builds that list from the data and descends into nested composites; the
 * add, insert, remove and replace methods edit it afterwards. One HashMap from node to renderer is
 * handed down to every nested composite through setHashMap, so lookups by node reach any depth.
 * Each structural change calls markLayoutDirty, which also clears prepared, so the next
 * prepareDraw pushes the paint down again.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.renderer.CompositeGraphicsNodeRenderer;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.util.CopyOnWriteArrayList;
import com.elnovex.eink.util.GraphicNodeUtil;
import com.elnovex.util.NotImplementedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class CompositeGraphicsNodeRI extends GraphicsNodeRI implements
        CompositeGraphicsNodeRenderer {
    /**
     * Children are kept in draw order, so later entries paint over earlier ones.
     */
    private CopyOnWriteArrayList<GraphicsNodeRenderer> children = new CopyOnWriteArrayList<GraphicsNodeRenderer>();

    /**
     * Stays false until prepareDraw has pushed the current paint to every child. It is reset by
     * markLayoutDirty and by a changed paint.
     */
    protected boolean prepared;
    
    private RectF bounds;
    private Path outline;
    /**
     * This map is shared with the whole subtree. It must be set through setHashMap before any
     * children are created, because every creation path writes to it.
     */
    private HashMap<GraphicsNode, GraphicsNodeRenderer> rendererMap;

    private Integer value;

    CompositeGraphicsNodeRI() { // default constructor.
    }

    CompositeGraphicsNodeRI(GraphicsNode data) {
        super(data);
    }

    private List<GraphicsNodeRenderer> findRenderers(NodeSequence nodes) {
        // Each node is searched from the start of the list with a fresh iterator. Nodes without a
        // renderer are skipped, so the result can be shorter than nodes.
        List<GraphicsNodeRenderer> result = new ArrayList<GraphicsNodeRenderer>(nodes.length());
        for (int i = 0; i < nodes.length(); i++) {
            ListIterator<GraphicsNodeRenderer> iter = listIterator();
            GraphicsNodeRI renderer = findRenderer(nodes.nodeAt(i), iter);
            if (renderer != null) {
                result.add(renderer);
            }
        }
        return result;
    }

    private List<GraphicsNodeRenderer> createRenderers(NodeSequence nodes) {
        List<GraphicsNodeRenderer> renderers = new ArrayList<GraphicsNodeRenderer>(nodes.length());
        for (int i = 0; i < nodes.length(); i++) {
            // Renderers made here are registered in the shared map and given this renderer as
            // parent. Nested composites receive the same map and build their own children at once.
            GraphicsNodeRenderer renderer = RendererFactory.newNodeRenderer(nodes.nodeAt(i));
            renderers.add(renderer);
            rendererMap.put(nodes.nodeAt(i), renderer);
            ((GraphicsNodeRI) renderer).parent = this;            
            if (renderer instanceof CompositeGraphicsNodeRI) {
                CompositeGraphicsNodeRI composite = (CompositeGraphicsNodeRI) renderer;
                composite.setHashMap(rendererMap);
                composite.clearPaintDirty();
            }
            
        }
        return renderers;
    }

    protected void addRenderers(Collection<? extends GraphicsNodeRenderer> renderers) {
        for (GraphicsNodeRenderer renderer : renderers) {
            ((GraphicsNodeRI) renderer).parent = this;
        }
        children.addAll(renderers);
    }

    protected void addNodes(NodeSequence nodes) {
        List<GraphicsNodeRenderer> renderers = createRenderers(nodes);
        children.addAll(renderers);
        markLayoutDirty();
    }

    protected void addNodesAt(NodeSequence positions,HashMap<Integer,GraphicsNode> position2node){
    	List<GraphicsNodeRenderer> renderers = createRenderers(positions);	    	
    	
    	// Keys are indexes into children, sorted ascending so that each insert accounts for the
    	// earlier ones. With children A, B and a map of 0 to X and 2 to Y, X goes in first to give
    	// X, A, B, then Y goes in at 2 to give X, A, Y, B.
    	Object[] keys = position2node.keySet().toArray();
    	java.util.Arrays.sort(keys);
    	for(Object key:keys){
    	
    		for(int i = 0;i < positions.length();i++){
    			GraphicsNode node = positions.nodeAt(i);
    			// The node in positions that equals this key's node decides which created renderer
    			// goes at that index.
    			if(node.equals(position2node.get(key))){
    				children.add((Integer)key,renderers.get(i));
    			}
    		}
    	}
    	
    	markLayoutDirty();
    }
    protected void insertNodes(GraphicsNode afterNode, NodeSequence nodesToAdd) {
        ListIterator<GraphicsNodeRenderer> iter = listIterator();
        GraphicsNodeRenderer after = findRenderer(afterNode, iter);
        int index = getChildren().indexOf(after);
        List<GraphicsNodeRenderer> renderers = createRenderers(nodesToAdd);

        // New renderers go right after the found renderer and keep the order of nodesToAdd.
        children.addAll(index + 1, renderers);
        markLayoutDirty();
    }

    protected void removeNodes(NodeSequence nodes) {
        List<GraphicsNodeRenderer> renderers = findRenderers(nodes);
        // Map entries are removed by node, so they go even for nodes that had no child renderer.
        for(int i = 0;i < nodes.length();i++){
        	rendererMap.remove(nodes.nodeAt(i));
        }
        children.removeAll(renderers);
        // Recycle renderers
        for (GraphicsNodeRenderer r : renderers) {
            r.dispose();
        }
        markLayoutDirty();
    }

    protected void replaceNodes(NodeSequence oldNodes, NodeSequence newNodes) {
        // Old and new nodes pair by index, so newNodes needs an entry for each index of oldNodes.
        // Each child is swapped in place at its own index, and only the first matching old node is
        // used.
        int nodesIndex = oldNodes.length();
        int childSize = children.size();
        for (int i = 0; i < childSize; i++) {
            GraphicsNodeRI child = (GraphicsNodeRI) children
                    .get(i);
            GraphicsNode node = child.getData();
            for (int j = 0; j < nodesIndex; j++) {
                if (node.equals(oldNodes.nodeAt(j))) {
                	GraphicsNodeRenderer renderer = RendererFactory.newNodeRenderer(newNodes.nodeAt(j));
                    ((GraphicsNodeRI)renderer).parent = this;
                    if (renderer instanceof CompositeGraphicsNodeRI) {
                        CompositeGraphicsNodeRI composite = (CompositeGraphicsNodeRI) renderer;
                        composite.setHashMap(rendererMap);
                        composite.clearPaintDirty();
                    }
                	rendererMap.put(newNodes.nodeAt(j),renderer);
                	rendererMap.remove(oldNodes.nodeAt(j));
                    // Removing and then adding at i keeps the child count unchanged, so the loop
                    // bound childSize stays correct.
                    children.remove(i);
                    children.add(i, renderer);
                    child.dispose();
                    break;
                }
            }
        }
        markLayoutDirty();
    }

    @Override
    protected void markLayoutDirty() {
        super.markLayoutDirty();

        // Clearing prepared makes the next prepareDraw walk all children again.
        prepared = false;
    }

    @Override
    protected boolean setPaint(InkPaint paint) {
        // Children are prepared again only when the base class reports that the paint changed.
        if (super.setPaint(paint)) {
            prepared = false;
            return true;
        }
        return false;
    }

    @Override
    public RectF getBounds() {
        if ((flags & FLAG_BOUNDS_DIRTY) != 0) {
            if (bounds == null) {
                bounds = new RectF();
            } else {
                bounds.setEmpty();
            }
            // Bounds are the union of each child's measured rect. They start empty, so the first
            // non-null rect is taken as is, and having no children leaves 0, 0, 0, 0.
            for (ListIterator<GraphicsNodeRenderer> iter = children.listIterator(); iter.hasNext();) {
                GraphicsNodeRI child = (GraphicsNodeRI) iter.next();

                RectF measured = child.measure(true, false);
                if (measured != null) {
                    bounds.union(measured);
                }
            }
            flags &= ~FLAG_BOUNDS_DIRTY;
        }
        return bounds;
    }

    @Override
    public void getChildPosition(GraphicsNode child, Matrix org) {
        throw new NotImplementedException();
    }

    public Path getOutline() {
        if ((flags & FLAG_OUTLINE_DIRTY) != 0) {
            if (outline == null) {
                outline = new Path();
            } else {
                outline.reset();
            }

            // The outline joins every child's outline into one path and skips children that have
            // none.
            for (ListIterator<GraphicsNodeRenderer> iter = children.listIterator(); iter.hasNext();) {
                GraphicsNodeRI child = (GraphicsNodeRI) iter.next();
                Path childOutline = child.getOutline();
                if (childOutline != null) {
                    outline.addPath(childOutline);
                }
            }
            flags &= ~FLAG_OUTLINE_DIRTY;
        }
        return outline;
    }
    
     /**
      * Rebuilds the children from scratch from the node's own child list. When the node has
      * children, setHashMap must already have been called. The factory must return a
      * CompositeGraphicsNodeRI for any recursive node.
      */
     void clearPaintDirty() {
    	 children.clear();
        markLayoutDirty();
      
        if (getData() == null) {
            return;
        }
      List<GraphicsNodeRenderer> renderers = new ArrayList<GraphicsNodeRenderer>();
        Iterator<GraphicsNode> iter = getData().listIterator();

        while (iter.hasNext()) {
            GraphicsNode child = iter.next();
            GraphicsNodeRenderer renderer = RendererFactory.newNodeRenderer(child);
            // Nodes the factory gives no renderer for are left out of both the list and the map.
            if (renderer != null) {
                renderers.add(renderer);              
                rendererMap.put(child, renderer);               
                if (GraphicNodeUtil.isRecursiveNode(child)) {
                    CompositeGraphicsNodeRI composite = (CompositeGraphicsNodeRI) renderer;
                    composite.setHashMap(rendererMap);                
                    composite.clearPaintDirty();
                }
                
            }
        }
        if (renderers.size() > 0) {
            addRenderers(renderers);
        }
    }

    @Override
    public void invalidateChild(GraphicsNodeRenderer child, RectF dirty) {
        // A child's dirty rect is passed upward through this renderer's own invalidate.
        invalidate(dirty);
    }

    List<GraphicsNodeRenderer> getChildren() {
        return children;
    }

    public ListIterator<GraphicsNodeRenderer> listIterator() {
        return children.listIterator();
    }

    public void prepareDraw() {
        // Every child gets this renderer's paint before its own prepareDraw runs, so nested
        // composites pass the paint further down.
        if (!prepared) {
            InkPaint paint = getPaint();
            for (GraphicsNodeRenderer renderer : children) {
                GraphicsNodeRI child = (GraphicsNodeRI) renderer;
                child.setPaint(paint);
                child.prepareDraw();
            }
            prepared = true;
        }
    }

    protected GraphicsNodeRenderer findRendererRecursive(GraphicsNode target,
            CompositeGraphicsNodeRenderer current) {
        // Depth-first search that also matches current itself. current must be a
        // CompositeGraphicsNodeRI.
        if (target == null){
            return null;
        }
        if(target.equals(((CompositeGraphicsNodeRI)current).getData())){
        	return current;
        }
        for (ListIterator<GraphicsNodeRenderer> iter = current.listIterator(); iter.hasNext();) {
            GraphicsNodeRenderer child = iter.next();
            if (child == null)
                continue;

            GraphicsNode node = ((GraphicsNodeRI) child).getData();
            if (target.equals(node)) {
                return child;
            }

            // The search descends only into recursive nodes, and a match found there ends it.
            if (GraphicNodeUtil.isRecursiveNode(node)) {
                child = findRendererRecursive(target, (CompositeGraphicsNodeRenderer) child);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    protected GraphicsNodeRI findRenderer(GraphicsNode target,
            ListIterator<GraphicsNodeRenderer> iter) {
        // Advances the caller's iterator and stops on the first match, so a caller can resume from
        // that point.
        while (iter.hasNext()) {
            GraphicsNodeRI child = (GraphicsNodeRI) iter.next();
            if (child.getData().equals(target)) {
                return child;
            }
        }
        return null;
    }

	public void setHashMap(HashMap<GraphicsNode, GraphicsNodeRenderer> rendererMap) {
		this.rendererMap = rendererMap;
		
	}

	@Override
	public void setValue(Integer value) {
		this.value = value;
	}

	@Override
	protected void drawContent(Canvas canvas, InkPaint paint) {
		if(children.size() == 0){
			return;
		}
		for (ListIterator<GraphicsNodeRenderer> iter = children.listIterator(); iter.hasNext();) {
			GraphicsNodeRenderer child = iter.next();
			child.draw(canvas);
		}
	}

	@Override
	public CompositeGraphicsNode getData(){
	   return (CompositeGraphicsNode)super.getData();
	}

    protected void setChildValues(GraphicsNode graphicsNode, NodeSequence nodePath, Integer value) {
    	// The node is located anywhere below this renderer. A char renderer takes no values here,
    	// and any other renderer found must be composite for the path search to work.
    	GraphicsNodeRenderer renderer = findRendererRecursive(graphicsNode, this);
        if (renderer == null) {
            return;
        }
        if(renderer instanceof CharNodeRI){
        	return;
        }
    	for (int i = 0; i < nodePath.length(); i++) {
    		GraphicsNodeRenderer childRenderer = findRendererRecursive(nodePath
                    .nodeAt(i), (CompositeGraphicsNodeRenderer) renderer);

            if (childRenderer != null) {
            	// Each path node found under that renderer gets the value and is redrawn. Path
            	// nodes that are not found are skipped.
            	childRenderer.setValue(value);
            	childRenderer.invalidate();
            }
        }
    }
    
    protected void setChildrenVisible(NodeSequence nodes,
			Integer visible) {
        if (nodes == null || nodes.length() == 0) 
        	return;
        for (int i = 0; i < nodes.length(); i++) {
        	// Each node is looked up in the shared map rather than by walking the tree, so a node
        	// at any depth is found in one step.
        	GraphicsNodeRenderer renderer = rendererMap.get(nodes.nodeAt(i));
            
            if (renderer != null) {                    	
            		if(renderer != null){
	            		renderer.setVisibleNotByAttribute(visible);            		
	                	renderer.invalidate();
            		}
            }

        }
		
	}

}
