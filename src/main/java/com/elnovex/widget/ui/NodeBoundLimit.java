/*
 * Clamps drag points for the nodes selected in a ShapeUI. fitScaleChange keeps a moving corner at
 * least minShowSize to the right of and below the left and top edges of text, image or audio
 * nodes. fitTranslateChange keeps a moved selection inside viewBounds minus fixed margins. Node
 * extents come from the InkRenderer of the ShapeUI's InkView; viewBounds starts as the view size
 * and can be remapped with update(Matrix). setElements must be called before the fit methods,
 * which return the input point unchanged when there are no elements.
 */
package com.elnovex.widget.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.ImageNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.util.Helper;
import com.elnovex.utils.latest.Log;

/**
 * 限制选中节点在缩放和平移时的范围，并支持设置最小显示尺寸。
 */
public class NodeBoundLimit{
	
	public static final float SHAPE_MIN_SIZE = 5.0f;
	private static final float EDGE_MARGIN = 30.0f;
	private static final float TOP_MARGIN = 56.0f;
	
	private ShapeUI shapeUI;
	private GraphicsNode[] elements;
	private RectF elementBounds;
	private Rect viewBounds;
	private float minShowSize = SHAPE_MIN_SIZE;
	
	public NodeBoundLimit(ShapeUI shapeUI){
		this.elementBounds = new RectF();
		this.viewBounds = new Rect();
		this.shapeUI = shapeUI;
		// Uses the view size at construction; update() refreshes it later.
		viewBounds.set(0, 0, shapeUI.getInkView().getWidth(), shapeUI.getInkView().getHeight());
	}

    /**
     * 修正缩放时的移动点：单个节点按其自身坐标限制，多个节点按合并范围限制。
     */
	public PointF fitScaleChange(PointF movePoint) {
		if(elements == null||elements.length == 0) {
			return movePoint;
		}
		
		// A single node is clamped in its own coordinates, so the limit follows that node's
		// transform.
		if(elements.length == 1){
			return clampToSingleNode(movePoint);
		}
		
		return clampToNodeBounds(movePoint);
	}

    /**
     * 含文本、图片或音频节点时，把点限制在所有节点合并范围的左上角加最小尺寸之外。
     */
	private PointF clampToNodeBounds(PointF movePoint) {
		// Works on a copy, so the caller's point is never modified.
		PointF size = new PointF(movePoint.x, movePoint.y);
		
		RectF bounds = new RectF();
		boolean hasMediaNode = false;
		for(int i=0; i<elements.length; i++){
			GraphicsNode element = elements[i];
			if (element instanceof TextBlockNode || element instanceof ImageNode || element instanceof AudioNode){
				hasMediaNode = true;
			}
			InkRenderer inkRenderer = shapeUI.getInkView().getInkEditor().getInkRenderer();
			bounds.union(inkRenderer.getGraphicsNodeRenderer(element).measure(true, false));
		}
		
		// A selection of strokes only is not limited at all.
		if(!hasMediaNode){
			return size;
		}
		
		// For example, with bounds.left 100 and minShowSize 5, a point with x 102 becomes 105.
		if(size.x < bounds.left+minShowSize){
			size.x = bounds.left+minShowSize;
		}
		
		if(size.y < bounds.top+minShowSize){
			size.y = bounds.top+minShowSize;
		}
		
		return size;
	}

    /**
     * 限制在单一节点内：在节点自身坐标系中限制后再映射回全局坐标。
     */
	private PointF clampToSingleNode(PointF movePoint) {
		PointF move = new PointF(movePoint.x, movePoint.y);
		PointF size = new PointF(movePoint.x, movePoint.y);
		
		RectF bounds = new RectF();
		GraphicsNode element = elements[0];
		// Other node types fall through and the unchanged copy is returned.
		if ((element instanceof TextBlockNode || element instanceof ImageNode || element instanceof AudioNode)){
			InkRenderer inkRenderer = shapeUI.getInkView().getInkEditor().getInkRenderer();
			bounds.set(inkRenderer.getGraphicsNodeRenderer(element).measure(true, true));
			
			Selection selection = inkRenderer.getSelection();
			Matrix mat = selection.getNodeGlobalTransform(element, true);
			
			Log.print("test", "bounds = "+bounds);
			
			Matrix inverse = new Matrix();
			mat.invert(inverse);
			// The point is mapped into the node's local space, clamped against the local bounds,
			// and then mapped back through mat on the last step.
			Helper.mapPoint(movePoint.x, movePoint.y, inverse, move);
			
			if(move.x < bounds.left+minShowSize){
				move.x = bounds.left+minShowSize;
			}
			
			if(move.y < bounds.top+minShowSize){
				move.y = bounds.top+minShowSize;
			}
			
			Helper.mapPoint(move.x, move.y, mat, size);
 		}		
		
		return size;
	}

    /**
     * 修正平移时的移动点，使节点范围保持在视图边距之内。
     * resize为true时沿用上次计算的多节点合并范围。
     */
	public PointF fitTranslateChange(PointF bounds, PointF move, boolean resize) {
		if(elements == null || elements.length ==0) {
            return move;
        }
		
		// bounds is a reference point, and bounds.x - nodeBounds.left is its distance to the left
		// edge, so charSize.x minus that distance is where the left edge would land. For example,
		// with bounds.x 200 and left 150 the distance is 50, and a move to x 60 would put the edge
		// at 10, below the 30 margin, so x becomes 80.
		final PointF charSize = new PointF(move.x,move.y);
		final RectF nodeBounds = new RectF();

		InkRenderer inkRenderer = shapeUI.getInkView().getInkEditor().getInkRenderer();
        // When the application package equals this fixed name, the top margin becomes 56+90+5 =
        // 151 instead of 56+30 = 86, and the bottom margin becomes 90 instead of 30.
        final boolean edotorFlag = "com.elnovex.enote.notepad".equals(shapeUI.getInkView().getContext().getApplicationContext().getPackageName());
		if(elements.length == 1) {
			nodeBounds.set(inkRenderer.measure(elements[0], true));
		} else {
			// A resize call reuses the union saved by the last non-resize call instead of
			// measuring the nodes again.
			if(!resize) {
				for(GraphicsNode element : elements) {
					nodeBounds.union(inkRenderer.measure(element, true));
				}
				elementBounds.set(nodeBounds);
			}else {
				nodeBounds.set(elementBounds);
			}
		}
		if(charSize.x - (bounds.x - nodeBounds.left) < viewBounds.left + EDGE_MARGIN)
		{
			charSize.x = (bounds.x - nodeBounds.left) + viewBounds.left + EDGE_MARGIN;
		}
		// Here nodeBounds.right - bounds.x is the reference point's distance to the right edge, so
		// the right edge stops at the right margin.
		if(nodeBounds.right - bounds.x  + charSize.x > viewBounds.right - EDGE_MARGIN)
		{
			charSize.x = viewBounds.right - (nodeBounds.right - bounds.x) - EDGE_MARGIN;
		}

		// 便签应用使用更大的上下边距
		if(edotorFlag){
			if(charSize.y - (bounds.y - nodeBounds.top) < viewBounds.top + TOP_MARGIN + 90 + 5)
			{
				charSize.y = (bounds.y - nodeBounds.top) + viewBounds.top + TOP_MARGIN + 90 + 5;
			}
		}else if(charSize.y - (bounds.y - nodeBounds.top) < viewBounds.top + TOP_MARGIN + EDGE_MARGIN)
		{
			charSize.y = (bounds.y - nodeBounds.top) + viewBounds.top + TOP_MARGIN + EDGE_MARGIN;
		}
		
		if(edotorFlag){
			if(nodeBounds.bottom - bounds.y  + charSize.y > viewBounds.bottom-90)
	        {
	        	charSize.y = viewBounds.bottom - (nodeBounds.bottom - bounds.y) - 90;
	        }
		}else {
			if(nodeBounds.bottom - bounds.y  + charSize.y > viewBounds.bottom-EDGE_MARGIN)
			{
            	charSize.y = viewBounds.bottom - (nodeBounds.bottom - bounds.y) - EDGE_MARGIN;
        	}
		}

		return charSize;
	}

    /**
     * 设置节点
     */
	public void setElements(GraphicsNode[] elements) {
		this.elements = elements;
	}

    /**
     * 设置最小展示尺寸
     */
	public void setMinShowSize(float size) {
		this.minShowSize  = size;
	}

    /**
     * 按InkView当前尺寸更新视图范围
     */
	public void update() {
		if(shapeUI == null){
			return;
		}
		
		viewBounds.set(0, 0, shapeUI.getInkView().getWidth(), shapeUI.getInkView().getHeight());
	}

    /**
     * 更新视图范围，并用矩阵的逆变换映射视图范围
     */
	public void update(Matrix mat) {
		// The size is refreshed first, then mapped through the inverse. For example, with a 2x
		// scale, 1000x800 view bounds become 0,0,500,400.
		update();
		
		if(mat == null || shapeUI == null) {
            return;
        }
		
		Matrix inverse = new Matrix();
		mat.invert(inverse);
	
		RectF rect = new RectF(viewBounds);
		Helper.mapRect(rect, inverse, rect);
		rect.round(viewBounds);
	}
}
