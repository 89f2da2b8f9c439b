package com.elnovex.widget.inkEditor.shapes;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Spanned;

import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.Span;
import com.elnovex.widget.inkBrowser.gvt.SpannedText;
import com.elnovex.widget.inkBrowser.gvt.SpannedTextNode;
import com.elnovex.widget.inkBrowser.gvt.TextLayerNode;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoAction;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedoActionList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NearestLayout extends AbstractLayout {
	/**
	 * Node that the next layout call appends to; updateCaretPosition resets it to null and sets it
	 * when the pointer sits just past a node's text end or inside the hover prefer area.
	 */
	private SpannedTextNode caretNode = null;
	/**
	 * Scratch point shared by measurePenCaret, updateCaretPosition and erase, so each of these
	 * calls overwrites the previous pointer position.
	 */
	private PointF pointerPoint = new PointF();

	public NearestLayout(InkCanvas canvas) {
		super(canvas);
	}
	
	/**
	 * Largest horizontal gap between one node's text end and the next node's start on the same
	 * line for mergeFollowingNodes to join them.
	 */
	private static final float mergeGap = 40;
    /**
     * Slack for the Helper comparisons of caret and node positions; snapTolerance2 is the tighter
     * slack used when aligning new text in snapToNodeStart.
     */
    private static final float snapTolerance = 8;
    private static final float snapTolerance2 = 3;
    
    /**
     * Returns the grid line just below y, with y first nudged down by half the tolerance; e.g. top
     * 0 and lineHeight 40 give 80 for y=50 (dr 54) and for y=36 (dr 40), but 40 for y=35 (dr 39);
     * any y more than 4 above top gives top + lineHeight.
     */
    private float snapToLineGrid(float top, float lineHeight, float y) {
    	float dr = y + snapTolerance/2;
		if (dr < top) {
			return top + lineHeight;
		}
		
		// 在surface流方向找到最接近点位置
		double nlineFlow = Math.floor((dr - top)/lineHeight  + 1);
		return (float)(nlineFlow * lineHeight) + top;
    }

	@Override
	public void measurePenCaret(float x, float y) {
        PointF pointerPoint2 = this.pointerPoint;
        pointerPoint2.x = x;
        pointerPoint2.y = y;
        
    	// Applies the canvas inverse matrix in place, so every later caret calculation works in
    	// canvas coordinates rather than view coordinates.
    	Helper.transform(mCanvas.mInvertMatrix, pointerPoint2, pointerPoint2);
    	
		// Because reset runs before each trace, the buffer holds a single sample here, and
		// getHoverPoint returns that sample, i.e. the point shifted left by snapTolerance.
		hoverTracker.reset();
		hoverTracker.traceHover(pointerPoint2.x - snapTolerance, pointerPoint2.y);
        updateCaretPosition();
	}
	
	// 更新最接近鼠标坐标的文本插入位置
	private void updateCaretPosition() {
		// Computes the caret point from the hover sample, the line grid and the existing nodes,
		// and chooses between starting a new node and appending to caretNode.
		final PointF pointerPoint2 = this.pointerPoint;
		this.hoverTracker.getHoverPoint(pointerPoint2);
		
		final float lineHeight = getLineHeight();
		float di = lineHeight;
		
		// 在surface流方向找到最接近点位置
		float py = snapToLineGrid(getTop(), getLineHeight(), pointerPoint2.y);
		// maxValue ignores its middle argument; this keeps the caret x at least at the layer's
		// left edge, e.g. left 20 and pointer x 25 give 20.
		float px = maxValue(getLeft(), di, pointerPoint2.x - 10);
		this.caretNode = null;
		int caretIndex = -1;
		int sFound = 0;
		// Every child is cast to SpannedTextNode, so the text layer must contain only such nodes.
		List<GraphicsNode> nodes = getTextLayerNode().getChildren();
		for(int nodeIndex = 0; nodeIndex < nodes.size(); nodeIndex++){
			SpannedTextNode xNode = (SpannedTextNode) nodes.get(nodeIndex);
			final PointF b = xNode.getLeftTop();
			// A node without computed geometry ends the search early, leaving caretNode null and
			// the caret's visibility unchanged.
			if( b == null )
				return;
			// The loop treats children as ordered top to bottom: it stops at the first node that
			// starts below the snapped line and skips nodes that end above it.
			if (Helper.smaller(py, b.y, snapTolerance))
				break;
			final PointF e = xNode.getTextEndLeftBottom();
			if( e == null )
				return;
			if (Helper.larger(py, e.y, snapTolerance))
				continue;
			float ascent = xNode.getLineHeight(0);
			
			// The pointer is on this node's first baseline and to the left of its start, so the
			// caret goes before it; only the first such node is kept as caretIndex.
			if (Helper.equals(py, b.y + ascent, snapTolerance) 
					&& Helper.smaller(pointerPoint2.x, b.x, snapTolerance)) {	
				// 如果没有找到，居中到第一个节点
				if (caretNode == null)
					py = b.y + ascent;
				if (sFound == 0) {
					sFound = 1;
					caretIndex = nodeIndex;
				}
			} else if (pointerPoint2.y > e.y - ascent - ascent/2 && Helper.larger(pointerPoint2.x, e.x - ascent/2, snapTolerance)){
				// The pointer is near or past this node's last line end, so the caret drops to
				// that baseline and the next node becomes the candidate that follows.
				py = e.y;
				
	    		// Appending is only chosen when the pointer is less than one ascent beyond the
	    		// text end; farther right, a new node is started on that line.
	    		if (e.x + ascent > pointerPoint2.x) {
	    			// 字迹节点内插入
	    			caretNode = xNode;
	    			px = e.x;
	    		}
				
				caretIndex = nodeIndex + 1;
			} else {
				// The pointer lies inside a node's text rather than at its start or end, so no
				// insertion point is offered.
				if (!Helper.equals(py, b.y, snapTolerance)) {
					caret.setVisible(false);
        			return;
				}
			}
		}
		
		// Writing continued right after the last layout, within the area and time window kept by
		// HoverAI, overrides the grid result and appends to that node.
		final SpannedTextNode hoverNode = this.hoverTracker.getAttachNode();
		if(hoverNode != null) {
			final RectF preferArea = this.hoverTracker.getPreferArea();
			if(preferArea != null && preferArea.contains(pointerPoint2.x, pointerPoint2.y)) {
				PointF end = hoverNode.getTextEndLeftBottom();
				caretNode = hoverNode;
        		px = end.x;
        		py = end.y;
			}
		}
		
		
		caret.setPosition(px, py, false);

		// caretIndex names the node that would follow the caret; if the caret ends up below that
		// node's first baseline, or level with it but to its right, the caret is positioned again
		// using both points.
		if (caretIndex != -1 && caretIndex < nodes.size()) {
            SpannedTextNode xNode = (SpannedTextNode) nodes.get(caretIndex);
	        final PointF geoBounds = this.caret.getEndPointF();
            PointF e = xNode.getLeftTop();
            float height = xNode.getLineHeight(0);
            e.y += height;
            // 移动插入位置到下一节点,
            //	若满足条件:
            //		(1) 插入位置已经比下一节点低;
            //		(2) 插入位置与下一节点等高,但是却比下一节点还靠右;
			if(Helper.larger(geoBounds.y, e.y, snapTolerance) 
					|| (Helper.equals(geoBounds.y, e.y, snapTolerance) && Helper.larger(geoBounds.x, e.x, 0.1f) )) {
				geoBounds.x = px;
				geoBounds.y = py;
				this.caret.setPosition(geoBounds, e, false);
			}
	    }
        this.caret.setVisible(true);
	}

	@Override
	public void showInsertion(SpannedTextNode xNode, int insertion) {
	}

	@Override
	public void showSelection(PointF start, PointF end) {
	}
	
    /**
     * Aligns new text with a node directly above or below it; e.g. with lineHeight 40 and a node
     * whose text starts and ends at (100, 80), a point at (115, 120) is one line below and within
     * 20 in x, so x becomes 100; a later matching node overrides an earlier one.
     */
    private void snapToNodeStart(PointF point) {
    	final float lineHeight = getLineHeight();
    	
		List<GraphicsNode> nodes = getTextLayerNode().getChildren();
    	if(nodes == null) return;

		for(int i = 0; i < nodes.size(); i++) {
			SpannedTextNode xNode = (SpannedTextNode)nodes.get(i);
			PointF eTxt = xNode.getTextEndLeftBottom();
			PointF bTxt = xNode.getTextStartLeftBottom();
			
			if ((Helper.equals(point.y, eTxt.y + lineHeight, snapTolerance2)
				|| Helper.equals(point.y + lineHeight, bTxt.y, snapTolerance2)
			) && Helper.equals(point.x, bTxt.x, lineHeight / 2)) {
        		point.x = bTxt.x;
    		}
		}
    }

	@Override
	public void layout(Strokes strokes, String text, String[] candidates) {
    	// Does nothing unless a preceding updateCaretPosition left the caret visible.
    	if( !this.caret.isVisible() ) return;
    	
    	final SpannedTextNode xNode = this.caretNode;
    	if (xNode == null) {
    		SpannedText spannedText = SpannedText.Factory.newInstance(text, 
    				getFontSize(), getFontColor(), getFontFamily());
    		
    		PointF point = this.caret.getPoistion(false);
        	snapToNodeStart(point);
    		
    		// candidates is indexed by character position and must have at least text.length()
    		// entries; empty or null entries get no CandidateSpan.
    		int length = text.length();
    		for(int i = 0; i < length; i++) {
    			String value = candidates[i];
    			if(value != null && value.length() > 0)
    				spannedText.setSpan(new Span.CandidateSpan(value.toCharArray()), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    		
    		// The start is stored relative to the layer's left and top, with the top one caret
    		// line height above the caret baseline.
    		spannedText.setStartLeftTop((int)(point.x - getLeft()), 
    				(int)(point.y - this.caret.getLineHeight() - getTop()));

    		SpannedTextNode newNode = new SpannedTextNode();
    		newNode.setSpanText(spannedText);
    		insert(newNode);
    		
    		// Records where writing is expected to continue, so a following updateCaretPosition
    		// can append to this node.
    		this.hoverTracker.traceLayoutStrokes(newNode, strokes);
    	} else {
    		// Works on a clone so that update can keep the node's old text for undo; candidate
    		// offsets are shifted by the old length, e.g. old length 4 and two new characters give
    		// spans at 4 and 5.
    		SpannedText spannedText0 = xNode.getSpannedText().clone();
    		int begin = spannedText0.length();
    		SpannedText spannedText = SpannedText.Factory.newInstance(text, 
    				getFontSize(), getFontColor(), getFontFamily());
    		spannedText0.append(spannedText);

    		int end = spannedText0.length();
    		
    		for(int i = begin; i < end; i++) {
    			String value = candidates[i - begin];
    			if(value != null && value.length() > 0)
    				spannedText0.setSpan(new Span.CandidateSpan(value.toCharArray()), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    		}
    		
    		update(this.caretNode, spannedText0);
    		
    		this.hoverTracker.traceLayoutStrokes(this.caretNode, strokes);
    	}
		// Hiding the caret means another layout needs a fresh measurePenCaret first.
		this.caret.setVisible(false);
	}

	/**
	 * Appends to node the text of the following nodes that start on an earlier line, or on the
	 * same line within mergeGap of its end, and reports them in outFollowingNodes; node's text is
	 * changed right away, while removing the absorbed nodes is left to the caller's undo action.
	 */
	private void mergeFollowingNodes(SpannedTextNode node, List<GraphicsNode> outFollowingNodes) {
		TextLayerNode layerNode = getTextLayerNode();
		List<GraphicsNode> nodes = layerNode.getChildren();
		
		if(node.getLayout() == null) {
			layerNode.measureLayout(node);
		}
		
		int index = 0;
		// A node not yet in the layer is scanned from the first child it compares below, which is
		// the position it would take in the layer's order.
		if(node.getParent() == layerNode) {
			index = layerNode.indexOf(node);
			index++;
		} else {
			SpannedTextNode xNode;
			for(int i = 0; i < nodes.size(); i++) {
				xNode = (SpannedTextNode) nodes.get(i);
				if(node.compareTo(xNode) < 0)
					break;

				index = i + 1;
			}
		}
		
		SpannedText spannedText = node.getSpannedText();
		for(int i = index; i < nodes.size(); i++) {
			final PointF eb = node.getTextEndLeftBottom();

			SpannedTextNode next = (SpannedTextNode)nodes.get(i);
			PointF nb = next.getTextStartLeftBottom();
			// Absorption stops at the first node that fails both tests, so only an unbroken run of
			// neighbours is merged.
			if (Helper.smaller(nb.y, eb.y, snapTolerance)) {
				// Add this new node to update list
				outFollowingNodes.add(next);
				spannedText.append(next.getSpannedText());
			} else if (Helper.equals(nb.y, eb.y, snapTolerance) && (eb.x + mergeGap) >= (nb.x)) {
				// Add this new node to update list
				outFollowingNodes.add(next);
				spannedText.append(next.getSpannedText());
			} else
				break;
		}
		
		node.setSpanText(spannedText);
		// The node is measured again so that its end point and bounds reflect the appended text.
		layerNode.measureLayout(node);
	}
	
	@Override
	public void insert(final SpannedTextNode node) {
		// Empty or missing text adds nothing and records no undo step.
		SpannedText spannedText = node.getSpannedText();
		if(spannedText == null || spannedText.length() == 0)
			return;
		
		// rebuild other shape node
		final ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
		mergeFollowingNodes(node, nodes);
		
	    Runnable executeRunnable = new Runnable() {
			@Override
			public void run() {
				// Execute and undo pass opposite codes for the inserted node and the absorbed nodes,
				// so each call reverses the other.
				mCanvas.getInk().updateShapeNode(node, 1);
				mCanvas.getInk().updateShapeNodes(nodes, 3);
			}
		};

		Runnable undoRunnable = new Runnable() {
			@Override
			public void run() {
				mCanvas.getInk().updateShapeNode(node, 3);
				mCanvas.getInk().updateShapeNodes(nodes, 1);
			}

		};
		
		// The inserted node and every absorbed node are reported as changed together by the single
		// action.
		final HashSet<GraphicsNode> changedNodes = new HashSet<GraphicsNode>();
		changedNodes.add(node);
		changedNodes.addAll(nodes);
		UndoRedoAction action = ShapeToolkit.getUndoRedoAction("", executeRunnable, undoRunnable, changedNodes);
		UndoRedoActionList actionList = new UndoRedoActionList("", false);
		actionList.add(action);
		mCanvas.getUndoRedo().addActionList(actionList, false);
	}
	
	@Override
	public SpannedTextNode update(final SpannedTextNode node, SpannedText newText) {
		SpannedText spannedText = node.getSpannedText();
		// Text that trims to nothing turns the update into removal of the whole node, because the
		// range 0..length covers all of it.
		if(spannedText == null || newText.trim().length() == 0) {
			delete(node, 0, spannedText.length());
			return node;
		}
		// rebuild other shape node
		RectF bounds = new RectF(node.getGlobalBounds());
		this.mCanvas.invalidate(bounds);
		// Trimmed copy of the old text that undo puts back; absorbed nodes are restored separately
		// through their own update code.
		final SpannedText originalText = node.getSpannedText().trim();
		
		node.setSpanText(newText);
		
    	final ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();
		mergeFollowingNodes(node, nodes);
		
		final float ascent = this.getAscent();
		final RectF dirtyBounds = bounds;
		Runnable executeRunnable = new Runnable() {
			@Override
			public void run() {
				// Invalidation and shape updates only happen while the node is still attached to a
				// root.
				RootGraphicsNode root = node.getRoot();
				if( root != null ) {
					root.invalidate(dirtyBounds);
					
					mCanvas.getInk().updateShapeNode(node, 2);
					mCanvas.getInk().updateShapeNodes(nodes, 3);
				}
			}
		};

		Runnable undoRunnable = new Runnable() {
			@Override
			public void run() {
				// Undo and redo invalidate the new geometry grown by one ascent above and below,
				// and clear the pen caret so no stale insertion point survives.
				node.setSpanText(originalText);
				RectF bounds = node.getGeometryBounds();
				mCanvas.invalidate(bounds.left, bounds.top - ascent, 
						bounds.right, bounds.bottom + ascent);
				
				mCanvas.getInk().updateShapeNode(node, 2);
				mCanvas.getInk().updateShapeNodes(nodes, 1);
	        	
            	getPenInputCaret().setNullPostion();
			}
		};
		
		final HashSet<GraphicsNode> changedNodes = new HashSet<GraphicsNode>();
		changedNodes.add(node);
		changedNodes.addAll(nodes);
		final SpannedText text = newText;
		Runnable redoRunnable = new Runnable() {
			@Override
			public void run() {
				SpannedText text1 = text.trim();
				node.setSpanText(text1);
				RectF bounds = node.getGeometryBounds();
				mCanvas.invalidate(bounds.left, bounds.top - ascent, 
						bounds.right, bounds.bottom + ascent);
				
				mCanvas.getInk().updateShapeNode(node, 2);
				mCanvas.getInk().updateShapeNodes(nodes, 3);
	        	
            	getPenInputCaret().setNullPostion();
			}
		};
		UndoRedoAction action = ShapeToolkit.getUndoRedoAction("", executeRunnable, undoRunnable, redoRunnable, changedNodes);
		UndoRedoActionList actionList = new UndoRedoActionList("", false);
		actionList.add(action);
		mCanvas.getUndoRedo().addActionList(actionList, false);
		return node;
	}
	
	/**
	 * Returns the larger of bottom and d; f is not read.
	 */
	private float maxValue(float bottom, float f, float d) {
		if (d > bottom) {
			return d;
		}
		return bottom;
	}

	@Override
	public void delete(final SpannedTextNode node) {
		// Removes the whole node as one undo step; the node keeps its trimmed text, which is what
		// undo shows again.
		SpannedText spannedText = node.getSpannedText();
		RectF bounds = node.getGeometryBounds();
		
		node.invalidate();
		mCanvas.invalidate(bounds);
		
		SpannedText newText = spannedText.trim();
		// trim is applied only when it returns a different object, so an unchanged text is not set
		// again.
		if (newText != spannedText) {
			node.setSpanText(newText);
		}
		
	    Runnable executeRunnable = new Runnable() {
			@Override
			public void run() {
				mCanvas.getInk().updateShapeNode(node, 3);
			}
		};

		Runnable undoRunnable = new Runnable() {
			@Override
			public void run() {
				mCanvas.getInk().updateShapeNode(node, 1);
			}

		};
		
		final HashSet<GraphicsNode> nodes = new HashSet<GraphicsNode>();
		nodes.add(node);
		UndoRedoAction action = ShapeToolkit.getUndoRedoAction("", executeRunnable, undoRunnable, nodes);
		UndoRedoActionList actionList = new UndoRedoActionList("", false);
		actionList.add(action);
		mCanvas.getUndoRedo().addActionList(actionList, false);
	}
	
	@Override
	public void delete(final SpannedTextNode node, int begin, int end) {
		SpannedText oldText =node.getSpannedText();
		int length = oldText.length();
		// A range ending at or before 0, or covering the whole text, removes the node instead of
		// marking characters.
		if(end <=0 || (begin <= 0 && end >= length)) {
			delete(node);
			return;
		}
		
		// Characters are blanked rather than removed, so text length and later offsets stay the
		// same; e.g. begin 1 and end 3 on five characters mark offsets 1 and 2, skip any that are
		// already marked, and an empty range changes nothing.
		if(begin < end) {
			SpannedText spannedText = node.getSpannedText().clone();
			for(int i = begin; i < end; i++) {
				if(spannedText.charAt(i) == '\u007f')
					continue;
				
				spannedText.replace(i, i + 1, "\u007f");
				spannedText.setSpan(new Span.DumpSpan(node.getAscent()), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			update(node, spannedText);
		}
	}

	@Override
	public SpannedTextNode erase(float x, float y) {
		// Uses x and y exactly as passed, without the inverse matrix that measurePenCaret applies,
		// and overwrites the shared pointerPoint.
		PointF pointerPoint2 = this.pointerPoint;
		pointerPoint2.x = x;
		pointerPoint2.y = y;
		SpannedTextNode xNode = getSpannedTextNode(pointerPoint2);
		if (xNode != null) {
			// getOffset returns -1 when no character lies under the point; then nothing changes
			// and null is returned.
			int offset = getOffset(xNode, this.pointerPoint, false);
			if (offset > -1) {
				SpannedText spannedText = xNode.getSpannedText();
				// mark the character under the point as deleted
				if (spannedText.charAt(offset) != '\u007f') {
					// Erasing a character that is already blanked returns null and records no undo
					// step.
					SpannedText newText = spannedText.clone();
					newText.replace(offset, offset + 1, "\u007f");
					newText.setSpan(new Span.DumpSpan(xNode.getAscent()), offset, offset + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					return update(xNode, newText);
				}
			}
		}
		return null;
	}

	private HoverAI hoverTracker = new HoverAI();
	// Tracks recent hover samples and the area just after the last laid-out text
	public class HoverAI {
		/**
		 * Ring buffer of up to maxSamples hover points stored as interleaved x, y pairs, with one
		 * timestamp slot per pair.
		 */
		float[] samples = new float[maxSamples * 2];
		long[] sampleTimes = new long[maxSamples];
		boolean sampleBufferFull = false;
		/**
		 * Counts floats rather than samples, so it advances by 2 and sampleTimes uses
		 * sampleIndex/2.
		 */
		int sampleIndex = 0;
		private static final int maxSamples = 50;
		private static final long PREFER_TIMEOUT_MS = 3000;
		
		private RectF preferArea = new RectF();
		private SpannedTextNode attachNode = null;
		long layoutTime = 0;
		
		float bestDistance = Float.POSITIVE_INFINITY;
		
		/**
		 * Empties the buffer only; the prefer area and attach node are kept.
		 */
		public void reset() {
			this.sampleBufferFull = false;
			this.sampleIndex = 0;
		}
		
		public void traceHover(float x, float y) {
			long now = SystemClock.elapsedRealtime();
			this.sampleTimes[sampleIndex/2] = now;
			this.samples[sampleIndex] = x;
			this.samples[sampleIndex + 1] = y;
			sampleIndex += 2;
			// After 50 samples the index wraps to 0, and the oldest pairs are overwritten from
			// then on.
			if (sampleIndex >= samples.length) {
				sampleIndex = 0;
				sampleBufferFull = true;
			}
		}
		
		/**
		 * The prefer area runs from just left of the node's text end to four font sizes past the
		 * strokes' right edge, e.g. 80 units with font size 20, and spans the strokes' height.
		 */
		public void traceLayoutStrokes(SpannedTextNode xNode, Strokes stroke) {
			if(xNode == null || stroke == null) {
				return;
			}
			this.attachNode = xNode;

			RectF shapeBounds = stroke.getBoundingBox();
			PointF eTxt = xNode.getTextEndLeftBottom();
			
			RectF preferArea = this.preferArea;
			preferArea.left = eTxt.x - 1;
			preferArea.top = shapeBounds.top;
			preferArea.bottom = shapeBounds.bottom;
			float fontSize = getTextLayerNode().getFontSize();
			preferArea.right = shapeBounds.right + fontSize * 4;
			this.preferArea = preferArea;

			this.layoutTime = SystemClock.elapsedRealtime();
		}
		
		/**
		 * The area expires 3000 ms after the last layout; the same mutable RectF is returned each
		 * time.
		 */
		public RectF getPreferArea() {
			long now = SystemClock.elapsedRealtime();
			if((now - this.layoutTime) > PREFER_TIMEOUT_MS) {
				return null;
			}
			return this.preferArea;
		}
		
		public SpannedTextNode getAttachNode() {
			return this.attachNode;
		}
		
		/**
		 * Averages the newest min(index, sampleCount) x values, walking backward from the latest
		 * pair; e.g. with a full buffer and sampleIndex 0, pos -2 wraps to 98, the last slot; a
		 * count of 0 would divide by zero, which getHoverPoint avoids.
		 */
		private float averageX(int index) {
			int count = Math.min(index, this.sampleCount());
			float avg = 0;
			int pos = sampleIndex - 2;
			int remaining = count;
			while (remaining > 0) {
	            if (pos < 0) {
	                pos = samples.length + pos;
	            }
				avg += samples[pos];
				remaining--;
				pos -= 2;
			} 
			return avg / count;
		}
		
		/**
		 * Number of stored pairs: 50 once the buffer has wrapped, otherwise half the float index.
		 */
		private int sampleCount(){
			return sampleBufferFull ? maxSamples : sampleIndex/2;
		}
		
		private float averageY(int index) {
			int count = Math.min(index, this.sampleCount());
			float avg = 0;
			int pos = sampleIndex - 2;
			int remaining = count;
			while (remaining > 0) {
	            if (pos < 0) {
	                pos = samples.length + pos;
	            }
				avg += samples[pos + 1];
				remaining--;
				pos -= 2;
			} 
			return avg / count;
		}
		
		/**
		 * Estimates the hover point from the recent samples.
		 */
		public void getHoverPoint(PointF out) {
			// With no samples the output point is left unchanged.
			if (!sampleBufferFull && sampleIndex == 0)
				return;
			out.x = this.averageX(1);
			
			// x comes from the newest sample alone, while y takes the larger of the 10-sample and
			// 30-sample averages, which lies lower in canvas coordinates.
			float shortAvgY = averageY(10);
			float longAvgY = averageY(30);

			// use the lower of the short and long averages
			if (shortAvgY < longAvgY) {
				out.y = longAvgY;
			} else {
				out.y = shortAvgY;
			}
		}
	}
}
