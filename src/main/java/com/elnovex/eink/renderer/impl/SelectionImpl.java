/*
 * Finds the nodes of the ink render tree that lie under a view point, inside a view rectangle, or
 * between two points, for selection. Incoming points and rectangles are first mapped by the
 * renderer's document transform. Point lookups then map the point back into each child renderer's
 * local space through the inverse of its accumulated transform, and scan children from last to
 * first so the topmost one wins. Rectangle queries compare each renderer's bounds, mapped through
 * its transform chain plus the view transform, and scan children in order. Region tests in
 * isNodeIntersecting are cached per node until clear(), and every query reads the renderer that
 * dispose() drops.
 */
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

/**
 * 该类提供数字墨云选取的相关功能。
 * <p>包括选取某区域段落、字符、其他图形的功能
 */
public class SelectionImpl implements Selection{

    /**
     * Regions built by buildRegion, keyed by data node; an entry is reused on later calls even if
     * they pass a different matrix, until clear() empties the map.
     */
    private HashMap<GraphicsNode, Region> regionCache = new HashMap<GraphicsNode, Region>();
    private InkRenderImpl renderer;
    
    /**
     * Used by getSelectedSequence to pick the character, paragraph and text block under a point;
     * each filter accepts exactly one node type.
     */
    private Filter charFilter = new Filter() {
		public boolean onSelect(GraphicsNode node) {
			return node instanceof CharNode;
		}};
    private Filter paragraphFilter = new Filter() {
    	public boolean onSelect(GraphicsNode node) {
    		return node instanceof ParagraphNode;
    	}};
    private Filter textBlockFilter = new Filter() {
		public boolean onSelect(GraphicsNode node) {
			return node instanceof TextBlockNode;
		}};
    
    /**
     * 注册墨云渲染器。
     * 
     * @param renderer 墨云渲染器
     */
    public SelectionImpl(InkRenderImpl renderer) {
        this.renderer = renderer;
    }

    /**
     * Maps a view-space point through the document transform into a new PointF; src is left
     * unchanged.
     */
    private PointF toDocPoint(PointF src) {
        Matrix mat = new Matrix();
        renderer.getDocTransform(mat);

        PointF ptF = new PointF();
        Helper.mapPoint(src.x, src.y, mat, ptF);
        return ptF;
    }
    
    /**
     * 清空缓存
     * 
     * @see Selection
     */
    public void clear(){
        regionCache.clear();
    }
    
    /**
     * 销毁
     * 
     * @see Selection
     */
    public void dispose(){
        renderer = null;
    }
    
    /**
     * 根据给定的区域(view坐标)，返回所有与该区域空间相交的节点。
     * 
     * @param rect 区域
     * @param filter 过滤器，控制是否返回查询到的节点
     * @return 所有符合条件的节点
     * @see Selection
     */
    public NodeSequence getIntersectingNodes(RectF rect, Filter filter) {
        // mostlyIn=false: any overlap between a leaf's mapped bounds and the rectangle is enough
        // to collect it.
        RectF ptF = toDocRect(new RectF(rect));
        
        ArrayList<GraphicsNode> list = new ArrayList<GraphicsNode>();
    	collectNodes(renderer.getRootRenderer(), ptF, list, filter, false);
    	
        return new ArrayNodeSequence(list);
    }
    
    /**
     * 与getIntersectNodes()的参数相同,但该方法返回所有空间大部分处于给定区域中的节点列表. 
     * 
     * @param rect 区域
     * @param filter 过滤器
     * @return 所有符合条件的节点
     * @see Selection
     */
    public NodeSequence getMostlyInAreaNodes(RectF rect, Filter filter){
    	RectF ptF = toDocRect(new RectF(rect));
        
        ArrayList<GraphicsNode> list = new ArrayList<GraphicsNode>();
    	// mostlyIn=true: a leaf is kept only when more than half of its bounding area lies inside
    	// the rectangle.
    	collectNodes(renderer.getRootRenderer(), ptF, list, filter, true);
    	
        return new ArrayNodeSequence(list);
    }

    /**
     * 根据给定的点以及节点过滤器，返回该点在该过滤器范围中的节点
     * 
     * @param ptF 点
     * @param filter 过滤器
     * @return 符合条件的节点
     * @see Selection
     */
    public GraphicsNode getNode(PointF ptF, Filter filter) {
        ptF = toDocPoint(ptF);
        
        return findNodeAt(renderer.getRootRenderer(), ptF, filter);
    }
    
    /**
     * 获取从指定节点变化到世界视图坐标系统所需要通过的matrix。
     * 
     * @param node 节点
     * @param ignoreSelf 是否忽略自身变换
     * @return matrix
     * @see Selection
     */
    public Matrix getNodeGlobalTransform(GraphicsNode node, boolean ignoreSelf) {
        // Walks from the node (or its parent when ignoreSelf) up to the root, post-concatenating
        // each renderer's transform so the innermost applies first; nodes without a renderer or
        // transform are skipped, and no document transform is added. Example: child translate
        // (5,0) under parent scale 2 maps (1,0) to (6,0) and then to (12,0).
        Matrix matrix = new Matrix();
        
        if(ignoreSelf){
            node = node.getParent();
        }
        
        while(node != null){
            GraphicsNodeRI nodeView = (GraphicsNodeRI)renderer.getGraphicsNodeRenderer(node);
            if(nodeView != null){
                Matrix m = nodeView.getTransform();
                if(m != null) matrix.postConcat(m);
            }
            node = node.getParent();
        }
        return matrix;
    }
    
    /**
     * 根据给定的开始点和结束点返回等效的节点序列
     * 
     * @param startingPoint 开始点
     * @param endPoint      结束点
     * @return NodeSequence 将指定开始点到结束点子图构建成一个节点序列
     * @see Selection
     */
    public NodeSequence getSelectedSequence(PointF startingPoint, PointF endPoint) {
        // The start point must hit a character, a text block and a paragraph, or no sequence is
        // returned; its index is taken in both sequences because the result may be cut from either
        // one.
        CharNode startingChar = (CharNode)getNode(startingPoint, charFilter);
        if (startingChar == null) return null;
        TextBlockNode textBlock = (TextBlockNode)getNode(startingPoint, textBlockFilter);
        if (textBlock == null) return null;
        NodeSequence textBlockSequence = textBlock.getNodeSequence();
        ParagraphNode paragraph = (ParagraphNode)getNode(startingPoint, paragraphFilter);
        if (paragraph == null) return null;
        NodeSequence paragraphSequence = paragraph.getNodeSequence();
        int paragraphStartingIndex = paragraphSequence.indexOf(startingChar);
        int textBlockStartingIndex = textBlockSequence.indexOf(startingChar);

        // Both points must lie in the same text block.
        TextBlockNode endTextBlock = (TextBlockNode)getNode(endPoint, textBlockFilter);

        // If points are from different textBlock
        if (endTextBlock == null || !textBlock.equals(endTextBlock)) {
            return null;
        }
        
        ParagraphNode endParagraph = (ParagraphNode)getNode(endPoint, paragraphFilter);
        
        // If the end point has no paragraph, select to the end of the text block
        if (endParagraph == null) {
            return textBlockSequence.subSequence(textBlockStartingIndex, textBlockSequence.length());
        }
        
        NodeSequence endParagraphSequence = endParagraph.getNodeSequence();
        CharNode endChar = (CharNode)getNode(endPoint, charFilter);

        // If points are from same paragraph
        if (paragraph.equals(endParagraph)) {
            if (endChar == null) {
                // End point is in the start paragraph but not on a character: take the rest of the
                // paragraph.
                return paragraphSequence.subSequence(paragraphStartingIndex, paragraphSequence.length());
            } else {
                return paragraphSequence.subSequence(paragraphStartingIndex, paragraphSequence.indexOf(endChar));
            }
        }
        // Different paragraphs: the cut is taken from the text block sequence instead.
        if (endChar != null) {
            int textBlockEndIndex = textBlockSequence.indexOf(endChar);
            return textBlockSequence.subSequence(textBlockStartingIndex, textBlockEndIndex);
        } else {
            // It's at least two lines in this selection
            int textBlockEndIndex = textBlockSequence.indexOf(endParagraphSequence.nodeAt(endParagraphSequence.length() - 1)) + 1;
            return textBlockSequence.subSequence(textBlockStartingIndex, textBlockEndIndex);
        }
    }

    /**
     *  判断图形节点是否完全位于区域中
     * @param node 节点
     * @param rect 区域(view坐标点)
     * @return true 如果指定节点完全落于给定的范围区域之中
     * @see Selection
     */
	public boolean isNodeEntirelyInArea(GraphicsNode node, RectF rect) {
	    // The node side is its measured bounds mapped through its transform chain and the view
	    // transform, while the query rectangle goes through the document transform.
	    if(node == null) return false;
	    GraphicsNodeRenderer nodeView = renderer.getGraphicsNodeRenderer(node);
        RectF nodeRect = nodeViewRect(nodeView);
        if(nodeRect == null || rect == null) return false;
        
        rect = toDocRect(new RectF(rect));
        
        return rect.contains(nodeRect);
	}
	
	/**
	 * Two-stage test: the node's mapped bounds, rounded outward to whole pixels so partly covered
	 * pixels count, are checked against the region first, and only then the node's exact outline
	 * region.
	 */
	public boolean isNodeIntersecting(GraphicsNode node,Region region, Matrix matrix){
		if(node == null) return false;
	    RectF nodeRect = renderer.measure(node, false);
        if(nodeRect == null || region == null) return false;

        RectF rectF = new RectF(nodeRect);
        if(matrix != null){
        	Helper.mapRect(nodeRect, matrix, rectF);
        }
        
        //first test node's bound for performance
        Rect r = new Rect();
        rectF.roundOut(r);

        Log.print("intersect", "Selection isNodeIntersecting() node's bound = " + r.toString());
        // quickReject returns true only when the rectangle surely misses the region, so a false
        // result means a possible hit.
        boolean rectInter = !region.quickReject(r);
        if(!rectInter){
        	return false;
        }

        //test node's Region
    	Region re = null;
        if (!regionCache.containsKey(node)) {
    		re = buildRegion(node, r, matrix);
    		regionCache.put(node, re);
    	} else {
    		re = regionCache.get(node);
    	}
        
        Log.print("intersect", "Selection isNodeIntersecting() node's Region = " + re.toString());
        Region tmpRegion = new Region();
        // Region.op returns true when the intersection is non-empty; tmpRegion only holds that
        // scratch result.
        boolean regionInter = tmpRegion.op(re, region, Region.Op.INTERSECT);

		return regionInter;
	}
	
	/**
	 * Used as the area factor (more than half the node's area) and, in buildRegion, as the minimum
	 * outline width and height.
	 */
	private static final float AREA_RATIO = 2.0f; 
	
	/**
     * 判断图形节点的范围在给定区域内部是否大于面积比，即节点大部分处于给定区域之中
     * 
     * @param node 节点
     * @param rect 区域(view坐标点)
     * @return true 如果指定节点落于给定的范围区域之中
     * @see Selection
     */
	public boolean isNodeMostlyInArea(GraphicsNode node, RectF rect) {
	    if(node == null) return false;
        GraphicsNodeRenderer nodeView = renderer.getGraphicsNodeRenderer(node);
	    RectF nodeRect = nodeViewRect(nodeView);
	    if(nodeRect == null || rect == null) return false;
	    
	    RectF intersect = new RectF();
	    if(!intersect.setIntersect(toDocRect(new RectF(rect)), nodeRect)) return false;
	    
	    // Example: a 10x10 node with a 6x10 overlap gives 60*2=120 > 100, true; a 5x10 overlap
	    // gives 100, not greater, so exactly half fails.
	    return (intersect.width() * intersect.height() * AREA_RATIO > nodeRect.width() * nodeRect.height());
	}
	
	/**
     * 在给定节点的子节点中，返回该过滤器中给定点所代表的相应节点
     * 
     * @param node 节点
     * @param ptF 点
     * @param filter 过滤器
     * @return 符合条件的节点，没有则返回null
     * @see Selection
     */
	public GraphicsNode getNode(GraphicsNode node, PointF ptF, Filter filter) {
        ptF = toDocPoint(ptF);
        
        GraphicsNodeRenderer nodeView = renderer.getGraphicsNodeRenderer(node);
        // The search covers only the children of this node's renderer, so a leaf renderer yields
        // null.
        if(nodeView == null || !(nodeView instanceof CompositeGraphicsNodeRI)) return null;
        
        return findNodeAt((CompositeGraphicsNodeRI)nodeView, ptF, filter);
	}

	
	/**
	 * The iterator is first run to the end so children are visited last to first. A hit accepted
	 * by the filter (or any hit with a null filter) is returned at once; otherwise a container is
	 * searched recursively, and an empty result there lets earlier siblings be tried.
	 */
	private GraphicsNode findNodeAt(CompositeGraphicsNodeRI node, PointF p, Filter f) {
        ListIterator<GraphicsNodeRenderer> listIterator = node.listIterator();
        GraphicsNode retNode = null;

        while(listIterator.hasNext()){
            listIterator.next();
        }

        while(listIterator.hasPrevious()){
            GraphicsNodeRI previous = (GraphicsNodeRI)listIterator.previous();
            if (previous == null) {
                continue;
            }

            GraphicsNode previousData = previous.getData();
            if(!hitTestNode(previous,p)) {           //not hit
                continue;
            }

            if (f == null || f.onSelect(previousData)) {
                retNode = previousData;
                break;
            }

            if (GraphicNodeUtil.isRecursiveNode(previousData)) {
                retNode = findNodeAt((CompositeGraphicsNodeRI)previous, p, f);      //recursive
            }

            if (retNode != null) {
                break;
            }
        }
        
        return retNode;
    }
	
	/**
     * 获取从指定渲染器变化到世界视图坐标系统所需要通过的matrix，包含文档变换
     * 
     * @param node 渲染器
     * @param mapStart 是否忽略自身变换
     * @return matrix
     * @see Selection
     */
	public Matrix getNodeGlobalTransform(GraphicsNodeRenderer node, boolean mapStart) {
	    // Unlike the data-node overload, the document transform is appended last, after all
	    // renderer transforms.
	    Matrix matrix = new Matrix();
	    if(mapStart){
	        node = node.getParent();
	    }
	    while(node != null){
	        Matrix m = ((GraphicsNodeRI)node).getTransform();
	        if(m != null) matrix.postConcat(m);
	        node = node.getParent();
	    }
	    Matrix m = new Matrix();
	    renderer.getDocTransform(m);
	    matrix.postConcat(m);
	    return matrix;
	}
	

    /**
     * Maps the point into the renderer's local space with the inverse of its full transform and
     * tests it against the local bounds; null bounds mean no hit.
     */
    private boolean hitTestNode(GraphicsNodeRenderer node,PointF p){
        RectF bounds = node.measure(true, true);
        Matrix transform = getNodeGlobalTransform(node, false);

        Matrix inverse = new Matrix();

        transform.invert(inverse);

        PointF pt = new PointF();

        Helper.mapPoint(p.x, p.y, inverse, pt);

        if(bounds == null) return false;

        return bounds.contains(pt.x, pt.y);
    }
	
	/**
	 * Bounds mapped through the renderer's transform chain, the document transform and the view
	 * transform; a null measurement gives an empty rect.
	 */
	private RectF nodeViewRect(GraphicsNodeRenderer nodeView){
        RectF nodeRect = nodeView.measure(true, true);
        Matrix nodeMatrix = getNodeGlobalTransform(nodeView, false);
        
        Matrix m = new Matrix();
        renderer.getViewTransform(m);
        nodeMatrix.postConcat(m);
        
        RectF rect = new RectF();
        if(nodeRect != null)
            rect.set(nodeRect);

        if(nodeMatrix != null)
            nodeMatrix.mapRect(rect);
        
        return rect;
    }
	
	/**
	 * Containers whose bounds meet the rectangle are added whole when the filter accepts them,
	 * otherwise descended into; with a null filter a container is never added itself. Leaves are
	 * added in child order when they overlap and pass the filter.
	 */
	private void collectNodes(CompositeGraphicsNodeRI node, RectF rect, 
			ArrayList<GraphicsNode> list, Filter filter, boolean mostlyIn){
		 ListIterator<GraphicsNodeRenderer> iterator = node.listIterator();
	        
        while(iterator.hasNext()){
            GraphicsNodeRI nodeView = (GraphicsNodeRI)iterator.next();
            GraphicsNode graphicsNode = nodeView.getData(); 

            RectF nodeRect = nodeViewRect(nodeView);
            if(nodeRect == null) continue;
            //如果为容器,则搜索子节点
            if(GraphicNodeUtil.isRecursiveNode(graphicsNode)){
                if(RectF.intersects(nodeRect, rect)){
                    if(filter != null && filter.onSelect(graphicsNode))
                        list.add(graphicsNode);
                    else{
                        collectNodes((CompositeGraphicsNodeRI)nodeView, rect, list, filter, mostlyIn);
                    }
                }
            }
            else{
                
                if(isOverlapping(nodeRect, rect, mostlyIn) && (filter == null || filter.onSelect(graphicsNode))) {
                    list.add(graphicsNode);
                }
            }
        }
	}
	
	/**
	 * With mostlyIn false this is a plain bounding-box intersection; with it true, the AREA_RATIO
	 * test decides.
	 */
	private boolean isOverlapping(RectF nodeRect, RectF rect, boolean mostlyIn){
		boolean ret = RectF.intersects(nodeRect, rect);
		if(ret && mostlyIn){
			RectF intersect = new RectF();
			if(!intersect.setIntersect(nodeRect, rect))
				ret = false;
			else
				ret = (intersect.width() * intersect.height() * AREA_RATIO > nodeRect.width() * nodeRect.height());
        }
		return ret;
	}
	
	/**
	 * Maps a view rectangle through the document transform into a new RectF.
	 */
	private RectF toDocRect(RectF rect){
		Matrix transform = new Matrix();
        renderer.getDocTransform(transform);
        
        RectF rectF = new RectF();
        Helper.mapRect(rect, transform, rectF);
        return rectF;
	}
    
    /**
     * The region starts as the rounded node bounds, and the outline path is moved by the same
     * matrix that placed those bounds.
     */
    private Region buildRegion(GraphicsNode node, Rect bounds, Matrix nodeMatrix) {
    	Region region = new Region();
    	region.set(bounds);
    	Path outline = renderer.getOutline(node);
    	
        if(nodeMatrix != null)
        	outline.transform(nodeMatrix);
        
        //当对象过小时，直接以其形状的bounds作为其region
        RectF boundsF = new RectF();
        outline.computeBounds(boundsF, true);
        if(boundsF.width() >= AREA_RATIO  &&  boundsF.height() >= AREA_RATIO){
        	 // Passing the bounds region as the clip keeps the outline region inside the rounded
        	 // bounds.
        	 region.setPath(outline, region);
        }
        return region;
    }
	

}
