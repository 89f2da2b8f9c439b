package com.elnovex.eink.renderer.impl;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.util.GraphicNodeUtil;
import com.elnovex.eink.util.Helper;
import com.elnovex.utils.latest.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

public class DLSelectionImpl implements Selection{
	
	private DLInkRenderImpl mInkRenderer;
	private final static float MIN_VALUE = 2.0f;
	// Cache of computed regions per graphics node
	private HashMap<GraphicsNode, Region> mGNToRegionMap = new HashMap<GraphicsNode, Region>();

	public DLSelectionImpl(DLInkRenderImpl inkRenderer){
		mInkRenderer = inkRenderer;
	}
	
	/**
	 * Free allocated resources.
	 * After calling this method, the selection may not be used.
	 */
    @Override
    public void dispose(){
    	mInkRenderer = null;
    }
    
    /**
     * Get the top-most graphics node that matches the specified point.
     * @param p The specified point.
     * @param filter Filter used to filter out the graphics nodes
     * are not in select state.
     * @return A graphics node if found a proper graphics node otherwise null.
     */
    @Override
    public GraphicsNode getNode(PointF p, Filter filter) {
    	PointF docPoint = getDocPointF(p);
    	return this.search(mInkRenderer.getRendererTree(), docPoint, filter);
    }

    /**
     * Get the top-most graphics node that matches the specified point under the parent node.
     * @param parent The parent node.
     * @param p The specified point.
     * @param filter Filter used to filter out the graphics nodes
     * are not in select state.
     * @return A graphics node if found a proper graphics node otherwise null.
     */
    @Override
    public GraphicsNode getNode(GraphicsNode parent, PointF p, Filter filter) {
    	PointF docPoint = getDocPointF(p);
        GraphicsNodeRenderer parentr = mInkRenderer.getGraphicsNodeRenderer(parent);
        if (parentr !=null && parentr instanceof CompositeGraphicsNodeRI)
        	return this.search((CompositeGraphicsNodeRI) parentr, docPoint, filter);
        
        return null;
    }
    
    /**
	 * Maps a point into document coordinates.
	 */
	private PointF getDocPointF(PointF p){
    	Matrix matrix = new Matrix();
    	mInkRenderer.getDocTransform(matrix);
    	PointF docPoint = new PointF();
    	Helper.mapPoint(p.x, p.y, matrix, docPoint);
    	return docPoint;
    }
    
    /**
     * Hit test on one composite, walking its children from last to first so the top-most drawn
     * child wins. A child the filter accepts is returned at once; a recursive child is searched
     * deeper, and the first non-null result ends the walk. Null child renderers are skipped.
     */
    private GraphicsNode search(CompositeGraphicsNodeRI cgnr, PointF p, Filter filter){
    	ListIterator<GraphicsNodeRenderer> iterator = cgnr.listIterator();
    	GraphicsNode node = null;


        // Move to the end so the children are visited top-most first
        while (iterator.hasNext()) {
            iterator.next();
        }

        while (iterator.hasPrevious()) {
            GraphicsNodeRI r = (GraphicsNodeRI) iterator.previous();
            if (r == null) {
                continue;
            }
            GraphicsNode data = r.getData();
            // If the point is in this element
            if (this.contain(r, p)) {
                // If there is no filter, or the filter accepts this element
                if (filter == null || filter.onSelect(data)) {
                    return data;
                }
                // A node that fails the filter but is recursive is still descended into, so a
                // matching descendant can be found under it.
                if (GraphicNodeUtil.isRecursiveNode(data)) {
                    node = this.search((CompositeGraphicsNodeRI) r, p, filter);
                }
                if (node != null) {
                    break;
                }
            }
        }
        return node;
    }

    
    /**
     * The point is mapped back into the renderer's local space with the inverse of its global
     * transform, then tested against its untransformed bounds. A renderer with no bounds never
     * contains the point.
     */
    private boolean contain(GraphicsNodeRenderer r, PointF p){
        RectF bounds = r.measure(true, true);
        Matrix matrix = this.getNodeGlobalTransform(r, false);
        
        Matrix invMatrix = new Matrix();
        matrix.invert(invMatrix);
        
        PointF tempp = new PointF();
        Helper.mapPoint(p.x, p.y, invMatrix, tempp);
        if(bounds == null)
            return false;
        
        return bounds.contains(tempp.x, tempp.y);
    }
    
    /**
     * Returns the renderer's bounds mapped through its global transform followed by the view
     * transform. Null bounds give an empty rectangle, never null.
     */
    private RectF measure(GraphicsNodeRenderer r){
    	RectF bounds = r.measure(true, true);
        Matrix matrix = this.getNodeGlobalTransform(r, false);
        
        Matrix viewTrans = new Matrix();
        mInkRenderer.getViewTransform(viewTrans);
        matrix.postConcat(viewTrans);
        
        RectF ret = new RectF();
        if (bounds!=null){
        	ret.set(bounds);
        }
        
        if (matrix!=null)
        	matrix.mapRect(ret);
        
    	return ret;
    }
    
    /**
     * Get all intersetion graphics nodes related to the specified area and subtree.
     * @param cgnr The subtree to search.
     */
    private void search(CompositeGraphicsNodeRI cgnr, RectF r, ArrayList<GraphicsNode> list, Filter filter, boolean mostlyIn){
    	// Collects matches in front-to-back child order. A leaf is added when satisfy() passes and
    	// the filter, if any, accepts it. A recursive node only needs to intersect the area: if
    	// the filter accepts it, it is added whole and its children are skipped, otherwise its
    	// children are searched.
    	ListIterator<GraphicsNodeRenderer> iterator = cgnr.listIterator();
        while (iterator.hasNext()) {
            GraphicsNodeRI gn = (GraphicsNodeRI) iterator.next();
            GraphicsNode node = gn.getData();
            RectF bounds = measure(gn);
            if (bounds != null) {
            	if (!GraphicNodeUtil.isRecursiveNode(node)) {
            		boolean satisfied = false;
            		satisfied = satisfy(bounds, r, mostlyIn);
                    if (satisfied) {
                        if(filter!=null){
                            if(filter.onSelect(node))
                                list.add(node);
                        }else{
                            list.add(node);
                        }
                    }
                } else {
                	if (RectF.intersects(bounds, r)) {
                		if(filter!=null){
                            if(filter.onSelect(node)){
                                list.add(node);
                                continue;
                            }
                    	}
                		this.search((CompositeGraphicsNodeRI) gn, r, list, filter, mostlyIn);
                	}
                }
            }
        }
        
    }
    
    /**
     * With mostlyIn, more than half of rect's area must lie inside r. For example, a 10x10 node
     * overlapping by 10x6 has 60*2 = 120 > 100 and passes, while 10x5 gives 100 and fails.
     */
    private boolean satisfy(RectF rect, RectF r, boolean mostlyIn){
    	boolean retval = RectF.intersects(rect, r);
        if(retval && mostlyIn){
            RectF intersectRect = new RectF();
            boolean intersected = intersectRect.setIntersect(rect, r);
            if(intersected){
                float intersectWidth = intersectRect.width();
                float intersectHeight = intersectRect.height();
                retval = intersectWidth * intersectHeight * 2 > rect.width() * rect.height();
            }
        }
        return retval;
    }
    
    private RectF getDocRectF(RectF r){
    	Matrix matrix = new Matrix();
    	mInkRenderer.getDocTransform(matrix);
    	RectF nr = new RectF();
    	Helper.mapRect(r, matrix, nr);
    	return nr;
    }
    

    /**
     * 如果节点超过一半的面积在区域里面就为true，否则为false
     */
    @Override
    public boolean isNodeMostlyInArea(GraphicsNode node, RectF r){
        // Same rule as satisfy(): the overlap must exceed half the node's area, strictly. The area
        // r is first mapped into document coordinates.
        if(node == null)
            return false;
        GraphicsNodeRenderer iRenderer=mInkRenderer.getGraphicsNodeRenderer(node);
    	RectF rect = measure(iRenderer);
    	if(rect == null || r == null){
    		return false;
    	}
        RectF intersectRect = new RectF();
        RectF nr = new RectF(r);
        boolean retval = intersectRect.setIntersect(getDocRectF(nr), rect);
        if(retval){
            float intersectWidth = intersectRect.width();
            float intersectHeight = intersectRect.height();
            //这里判定比例为1/2
            retval = intersectWidth * intersectHeight * 2 > rect.width() * rect.height();
        }
        return retval;
    }
    
    @Override
    public boolean isNodeEntirelyInArea(GraphicsNode node, RectF r){
        if(node == null)
            return false;
        
        GraphicsNodeRenderer iRenderer=mInkRenderer.getGraphicsNodeRenderer(node);
        	
    	RectF rect = measure(iRenderer);
    	
    	if(rect == null || r == null){
    		return false;
    	}
    	
        // True only when the mapped area fully contains the node's view-space bounds; touching
        // edges count as contained under RectF.contains.
        return getDocRectF(new RectF(r)).contains(rect);
    }

	/**
	 * The region starts as the node's rounded bounds. When the transformed outline is at least
	 * MIN_VALUE in both width and height, the region is clipped to the outline. Thinner outlines
	 * keep the plain bounds, which stops a near-zero-area path from producing an empty region that
	 * could never be hit.
	 */
	private Region calGraphicsNodeRegion(GraphicsNode node, Rect bounds, Matrix matrix) {
		Region ret = new Region();
		ret.set(bounds);
		Path nodePath = mInkRenderer.getOutline(node);
		if (matrix != null) {
			// This transforms the Path returned by the renderer in place.
			nodePath.transform(matrix);
		}
		// Only clip to the outline when it is at least MIN_VALUE wide and high
		RectF rect = new RectF();
		nodePath.computeBounds(rect, true);
		if (rect.width() >= MIN_VALUE && rect.height() >= MIN_VALUE) {
			ret.setPath(nodePath, ret);
		}

		return ret;
	}
	
	/**
	 * Empties the region cache. Call this whenever nodes, outlines or the matrix passed to
	 * isNodeIntersecting change, because cached regions are never refreshed otherwise.
	 */
	public void clear(){
		mGNToRegionMap.clear();
	}

	@Override
	public boolean isNodeIntersecting(GraphicsNode node, Region r, Matrix matrix) {
		if (node == null) {
			return false;
		}

		RectF rect = mInkRenderer.measure(node, false);
		if (rect == null || r == null) {
			return false;
		}
		RectF nr = new RectF(rect);
		if (matrix != null) {
			Helper.mapRect(rect, matrix, nr);
		}
		Rect bounds = new Rect();
		nr.roundOut(bounds);
		Log.print("intersect", "Selection isNodeIntersecting() node's bound = " + bounds.toString());

		boolean retval = true;
		
		// Cheap bounds rejection comes first so that no region is built or cached for far-away
		// nodes.
		if (r.quickReject(bounds) == true) {
			return false;
		}
		Region nodeRegion = null;
		// The cache is keyed by node only. A region built under one matrix is reused for later
		// calls with a different matrix until clear() is called.
		if (!mGNToRegionMap.containsKey(node)) {
			nodeRegion = calGraphicsNodeRegion(node, bounds, matrix);
			mGNToRegionMap.put(node, nodeRegion);
		} else {
			nodeRegion = mGNToRegionMap.get(node);
		}
		Log.print("intersect", "Selection isNodeIntersecting() node's Region = " + nodeRegion.toString());

		Region intersectRegion = new Region();
		// Region.op returns true when the resulting intersection is non-empty.
		retval = intersectRegion.op(nodeRegion, r, Region.Op.INTERSECT);

		return retval;
	}
	
	/**
     * 获取当前区域选中的画布
     * UI 定义的区域应该与当前的不在同一个坐标系，这个坐标系的界面伸缩比例与当前画布的一致
     */
    @Override
    public NodeSequence getIntersectingNodes(RectF r, Filter filter) {
    	RectF nr = new RectF(r);
    	RectF docRect = getDocRectF(nr);
    	ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
    	this.search(mInkRenderer.getRendererTree(), docRect, nodes, filter, false);
    	return new ArrayNodeSequence(nodes);
    }

    @Override
    public NodeSequence getMostlyInAreaNodes(RectF r, Filter filter){
    	ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
        RectF nr = new RectF(r);
    	RectF docRect = getDocRectF(nr);
    	this.search(mInkRenderer.getRendererTree(), docRect, nodes, filter,true);
    	return new ArrayNodeSequence(nodes);    
    }

	/**
     * Get The transform matrix (translate, rotate and scale) of a GraphicsNode relative to root.
     * @param node 
     * @param exSelf If true, the node's own transform is left out.
     * @return The combined transform; identity if there are no transformations.
     */
    @Override
    public Matrix getNodeGlobalTransform(GraphicsNode node, boolean exSelf){
    	// The node's transform is applied first, then each ancestor's, up to the root, so the
    	// result maps local coordinates to root coordinates.
    	Matrix transform = new Matrix();
    	if(exSelf)
    		node = node.getParent();
    	while(node != null){
    		GraphicsNodeRI gnri = (GraphicsNodeRI)mInkRenderer.getGraphicsNodeRenderer(node);
    		if(gnri != null){
    			Matrix dm = gnri.getTransform();
    			if(dm != null)
    				transform.postConcat(dm);
    		}
    		node = node.getParent();
    	}
    	return transform;
    }

	
	@Override
	public NodeSequence getSelectedSequence(PointF start, PointF end) {
		// The start point must hit a CharNode, a TextBlockNode and a ParagraphNode, and the end
		// point must lie in the same text block; otherwise the result is null. The end index
		// handed to subSequence comes from indexOf on the end node.
		GraphicsNode node = this.getNode(start, mCharNodeFilter);
		if(node == null)
			return null;
		
		GraphicsNode block = this.getNode(start, mTextBlockNodeFilter);
		if(block == null)
			return null;
		
		NodeSequence blockSequence = ((TextBlockNode)block).getNodeSequence();
		GraphicsNode paragraph = this.getNode(start, mParagraphNodeFilter);
		if(paragraph == null)
			return null;
		
		NodeSequence paragraphSequence = ((ParagraphNode)paragraph).getNodeSequence();
		
		int startParaIndex = paragraphSequence.indexOf(node);
		int startBlockIndex = blockSequence.indexOf(node);
		
		GraphicsNode endBlock = this.getNode(end, mTextBlockNodeFilter);
		if(endBlock == null || !block.equals(endBlock))
			return null;
		
		GraphicsNode endParagraph = this.getNode(end, mParagraphNodeFilter);
		// When the end point lies outside any paragraph, the selection runs from the start node to
		// the end of the block.
		if(endParagraph == null)
			return blockSequence.subSequence(startBlockIndex, blockSequence.length());
		
		NodeSequence endParagraphSequence = ((ParagraphNode)endParagraph).getNodeSequence();
		GraphicsNode endNode = this.getNode(end, mCharNodeFilter);
		if(paragraph.equals(endParagraph)){
			if(endNode == null){
				// Within a single paragraph, an end point that hits no character selects to the
				// end of the paragraph.
				return paragraphSequence.subSequence(startParaIndex, paragraphSequence.length());
			}
			int endParaIndex = paragraphSequence.indexOf(endNode);
			return paragraphSequence.subSequence(startParaIndex, endParaIndex);
		}
		if(endNode != null){
			return blockSequence.subSequence(startBlockIndex, blockSequence.indexOf(endNode));
		}
		// Select up to the last node of the end paragraph
		return blockSequence.subSequence(startBlockIndex, blockSequence.indexOf(endParagraphSequence.nodeAt(
				endParagraphSequence.length() - 1)) + 1);
	}
	
	
	
	private Filter mCharNodeFilter = new Filter(){

		@Override
		public boolean onSelect(GraphicsNode node) {
			if(node instanceof CharNode){
				return true;
			}
			return false;
		}
		
	};
	
	private Filter mParagraphNodeFilter = new Filter(){

		@Override
		public boolean onSelect(GraphicsNode node) {
			if(node instanceof ParagraphNode){
				return true;
			}
			return false;
		}
		
	};
	
	private Filter mTextBlockNodeFilter = new Filter(){

		@Override
		public boolean onSelect(GraphicsNode node) {
			if(node instanceof TextBlockNode){
				return true;
			}
			return false;
		}
		
	};

    /**
     * Get The transform matrix (translate, rotate and scale) of a renderer relative to root,
     * followed by the document transform.
     * @param node 
     * @param exSelf If true, the renderer's own transform is left out.
     * @return The combined transform.
     */
    @Override
    public Matrix getNodeGlobalTransform(GraphicsNodeRenderer node,
			boolean exSelf) {
		// Same ancestor walk as the node version, but the document transform is applied last, so
		// results are in document coordinates.
		Matrix transform = new Matrix();
		if (exSelf)
			node = node.getParent();
		while (node != null) {
			Matrix dm = ((GraphicsNodeRI) node).getTransform();
			if (dm != null)
				transform.postConcat(dm);

			node = node.getParent();
		}
		Matrix matrix = new Matrix();
		mInkRenderer.getDocTransform(matrix);
		transform.postConcat(matrix);
		return transform;
	}
}
