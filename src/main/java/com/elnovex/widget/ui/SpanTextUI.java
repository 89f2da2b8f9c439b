/*
 * Turns handwriting on a fixed-size page into handwriting-text nodes and places them in span and
 * paragraph nodes laid out on a grid of lines. A stylus-down position (penPoint) picks the line
 * and caret. Recognizer output arrives in onResultDelivered, which fills selected placeholders,
 * joins a span near the pen, or starts a new span and paragraph; reflowSpan then merges spans it
 * overlaps. Finished scrawls are checked in turn as a click (show recognition candidates), a
 * delete gesture (swap nodes for blank placeholders), or an insert gesture (add one placeholder).
 * The eraser deletes nodes under its path. selectedNodes, editingPending, replacing and targetNode
 * hold the placeholder state between calls, and onLoad must run first because it sets the
 * renderer, selection and caret that every handler uses.
 */
package com.elnovex.widget.ui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.Editable;
import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.HandwritingTextNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.SpanTextNode;
import com.elnovex.eink.data.StrokesNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.impl.ArrayNodeSequence;
import com.elnovex.eink.data.impl.CompositeGraphicsNodeImpl;
import com.elnovex.eink.data.impl.EditableImpl;
import com.elnovex.eink.recognizer.InkRecognizer;
import com.elnovex.eink.recognizer.InkRecognizer.InkInputRange;
import com.elnovex.eink.recognizer.InkRecognizer.InkResult;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.LayoutInfo;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.renderer.impl.HandwritingWordNodeRI;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.LineSpacing;
import com.elnovex.eink.style.LineSpacingType;
import com.elnovex.eink.style.TextFont;
import com.elnovex.eink.style.TextIndent;
import com.elnovex.eink.style.TextIndentType;
import com.elnovex.eink.style.TextSize;
import com.elnovex.eink.undoredo.ActionHelper;
import com.elnovex.eink.util.ArraysUtil;
import com.elnovex.eink.util.Helper;
import com.elnovex.eink.util.undoredo.UndoRedo.Action;
import com.elnovex.eink.util.undoredo.UndoRedo.ActionList;
import com.elnovex.epen.Strokes;
import com.elnovex.widget.InkCanvas;
import com.elnovex.widget.InkView;
import com.elnovex.widget.ui.painter.PenInputCaret;

import java.util.ArrayList;
import java.util.List;

public class SpanTextUI extends FullScreenWritingUI implements CandidateCharEditor.OnSelectedLinstener {

	//Text layout 
	private static final float DEFAULT_LINE_HEIGHT = 50;
	/**
	 * Width of the hit area to the left of the pen in getCaretRect, and of the probe box beside a
	 * node in getLineRect.
	 */
	private static final float DEFAULT_CHAR_SPACING = 55;
	private static final float DEFAULT_TEXT_SIZE = 30;

	//click area
	private static final float CLICK_TOLERANCE = 10;
	
	
	/**
	 * Page size in touch-event coordinates; each margin is subtracted from these to give the
	 * writable box used for carets, new spans and isInsideMargins.
	 */
	private static final float PAGE_WIDTH = 768;
	private static final float PAGE_HEIGHT = 976;

	/**
	 * Stroke color used for new handwriting nodes when the view attributes hold no
	 * KEY_STROKE_COLOR value.
	 */
	private static final int DEFAULT_COLOR = 0xff000000;
	
	/**
	 * Set in onLoad: the renderer does layout and measuring, and the selection answers the hit
	 * tests.
	 */
	private InkRenderer inkRenderer;
	private Selection selection;
	private InkCanvas inkCanvas;
	/**
	 * Child sequence of the root ink data; new spans from appendNewParagraph are appended to it.
	 */
	private Editable editable2;
	private PenInputCaret caret;
	/**
	 * Writable box returned by the caret; isOutsideBounds tests nodes against it, and setMargin
	 * refreshes it.
	 */
	private RectF caretBounds;
	/**
	 * Last stylus-down point taken while no placeholders are pending; it decides the line, the
	 * indent and the hit area for the next delivered ink.
	 */
	private PointF penPoint = new PointF();
	
	//Layout adjustable 
	private float lineHeight = DEFAULT_LINE_HEIGHT;
	private float charSpacing = DEFAULT_CHAR_SPACING;
	private float textSize = DEFAULT_TEXT_SIZE;
	/**
	 * True from hover enter to hover exit, so onResultDelivered keeps the caret shown while the
	 * pen hovers.
	 */
	private boolean hovering = false;
	private float marginLeft = 0f;
	private float marginTop = 0f;
	private float marginRight =0f;
	private float marginBottom = 0f;
	private String textFont = null;
	
	// Eraser
	private static final float MIN_MOVE_DISTANCE = 3f;
	/**
	 * Width of the eraser paint, and also the left offset of the hit box in getCharBounds.
	 */
	private static final int STROKE_WIDTH = 5;
	private Path eraserPath = new Path();
	/**
	 * End of the eraser path so far; addTracePoint measures each new sample against it.
	 */
	private PointF lastPoint = new PointF();
	private Paint eraserPaint = new Paint();

	{
		eraserPaint.setStrokeWidth(STROKE_WIDTH);
		eraserPaint.setStyle(Paint.Style.STROKE);
	}

	//Interaction
	/**
	 * Set while the UI is loaded on a view: the caret follows the pen then.
	 */
	private boolean editing = false;
	/**
	 * True while blank placeholders are selected and wait for ink; the next stylus down then
	 * targets one of them or cancels them all.
	 */
	private boolean editingPending = false;
	/**
	 * Set by a stylus down on a selected placeholder so that the next recognition result goes to
	 * insertAtSelection, next to targetNode.
	 */
	private boolean replacing = false;
	private GraphicsNode targetNode = null;
	/**
	 * Placeholders awaiting ink. All of them share one parent and are kept in that parent's order,
	 * because selectNodes inserts at the index given by findPreviousUnselected.
	 */
	private List<GraphicsNode> selectedNodes = new ArrayList<GraphicsNode>();
	/**
	 * One caret for each run of consecutive selected placeholders, rebuilt by
	 * updateSelectionCarets.
	 */
	private List<PenInputCaret> caretList = new ArrayList<PenInputCaret>();
	private boolean candidateShowing = false;
	/**
	 * Separate click trackers for pen contact and for hover, so each gesture is measured from its
	 * own start point.
	 */
	private final Clicker penClicker = new Clicker();
	private final Clicker hoverClicker = new Clicker();
	private CandidateCharEditor candidateEditor = null;
	/**
	 * Node whose recognition candidates are shown; onCandidateSelected gives it a new char node.
	 */
	private HandwritingTextNode handwritingNode = null;
	private PointF tempPoint = new PointF();
	/**
	 * Filled by clampRectToView and then used to map the eraser outline into view space and in the
	 * per-node intersection test.
	 */
	private Matrix viewMatrix = new Matrix();
	
	/**
	 * Hit filter that admits only handwriting-text nodes; most of the queries here pass it.
	 */
	private Selection.Filter handwritingFilter = new Selection.Filter(){

		@Override
		public boolean onSelect(GraphicsNode node) {
			return (node instanceof HandwritingTextNode);
		}
		
	};
	private Selection.Filter spanFilter = new Selection.Filter(){

		@Override
		public boolean onSelect(GraphicsNode node) {
			return (node instanceof SpanTextNode);
		}
		
	};

	public SpanTextUI() {
	}

	public SpanTextUI(InkRecognizer recognizer) {
		super(recognizer);
	}
	
	/**
	 * Get the x position of the first line in specified SpanTextNode
	 * 
	 * @return left of the first node on the first line, or -1 if the line is empty
	 */
	private float getLineStartX(SpanTextNode span) {
		LayoutInfo info = inkRenderer.getLayoutInfo(span);
		NodeSequence line = info.getLineNodes(0);
		// The -1 result tells placeCaretNearPoint(spans, nodes) to start a new paragraph instead
		// of joining this span.
		if(line == null || line.length() == 0) return -1;
		
		GraphicsNode firstNode = line.nodeAt(0);
		
		RectF boundBox = inkRenderer.measure(firstNode, false);
		
		return boundBox.left;
	}
	
	/**
	 * Get target line index for given y position
	 */
	private int getLineIndex(PointF p) {
		return (int)((p.y - marginTop) / lineHeight);
	}

	/**
	 * Whether the node lies outside the caret's bounding box.
	 */
	private boolean isOutsideBounds(GraphicsNode node) {
		RectF nodeBounds = inkRenderer.measure(node, true);
		
		// RectF.contains needs the whole node box inside, so a node that only partly sticks out
		// counts as outside.
		return !caretBounds.contains(nodeBounds);
	}
	
	/**
	 * Deletes every selected placeholder through the first one's parent, which works because all
	 * selected nodes share that parent. The list and its carets are then cleared; with nothing
	 * selected it does nothing.
	 */
	private void removeSelectedNodes() {
		if (selectedNodes.size() == 0) {
			return;
		}
		
		Editable parent = getEditableOf(selectedNodes.get(0).getParent());
		if (parent != null) {
			parent.delete(new ArrayNodeSequence(selectedNodes));
		}

		selectedNodes.clear();
		
		clearCarets();
	}

	/**
	 * Whether every node of the sequence is selected.
	 */
	private boolean isAllSelected(NodeSequence toRemove) {
		// An empty or null sequence counts as fully selected; deleteNodesWithUndo passes a whole
		// parent here.
		if(toRemove == null || toRemove.length() == 0) return true;
		
		int count = toRemove.length();
		for(int i = 0; i < count; i++) {
			GraphicsNode node = toRemove.nodeAt(i);
			if(selectedNodes.indexOf(node) == -1) return false;
		}
		
		return true;
	}

	private HandwritingTextNode createEmptyHandwritingNode() {
		return createHandwritingNode("    ", new Strokes());
	}
	
	/**
	 * Edges count as inside; the raw event coordinates are tested against the page box less each
	 * margin.
	 */
	private boolean isInsideMargins(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (x < marginLeft || x > PAGE_WIDTH - marginRight ||
				y < marginTop || y > PAGE_HEIGHT - marginBottom) {
			return false;
		}
		
		return true;
	}
	
	private void dismissCandidates() {
		if (candidateShowing) {
			candidateEditor.dismiss();
			candidateShowing = false;
		}
	}

	/**
	 * The first line is indented to where the pen touched. Example: penPoint.x 120 and marginLeft
	 * 40 give indent 80, and a touch left of the margin gives 0. Line spacing is set to the grid's
	 * lineHeight.
	 */
	private ParagraphNode createParagraphNode() {
		ParagraphNode paragraph = GraphicsNodeFactory.newParagraphNode();
		TextIndentType indentType = new TextIndentType(1);
		paragraph.setAttribute(indentType);
		float indent = penPoint.x - marginLeft;
		if (indent <= 0) indent = 0;
		TextIndent textIndent = new TextIndent(indent);
		paragraph.setAttribute(textIndent);
		
		LineSpacingType spacingType = new LineSpacingType(2);
		paragraph.setAttribute(spacingType);
		LineSpacing lineSpacing = new LineSpacing(lineHeight);
		paragraph.setAttribute(lineSpacing);
		return paragraph;
	}
	
	private SpanTextNode createSpanTextNode() {
		SpanTextNode spanText = GraphicsNodeFactory.newSpanTextNode();

		int lineIndex = getLineIndex(penPoint);

		RectF bounds = new RectF(marginLeft, lineIndex * lineHeight + marginTop, 
				PAGE_WIDTH - marginRight, PAGE_HEIGHT - marginBottom);
		LayoutRectF rect = new LayoutRectF(bounds);
		spanText.setAttribute(rect);
		TextSize size = new TextSize(textSize);
		spanText.setAttribute(size);
		if (textFont != null) {
			spanText.setAttribute(new TextFont(textFont));
		}
		return spanText;
	}

	/**
	 * Walks selectedNodes in runs whose positions in the parent are consecutive, and draws one
	 * caret from the left-bottom of a run's first node to the right-bottom of its last. Example:
	 * placeholders at parent positions 3, 4 and 7 make runs [0..1] and [2..2], so two carets. The
	 * loop stops once a run ends at the last selected node.
	 */
	private void updateSelectionCarets() {
		clearCarets();
		
		if (selectedNodes.size() == 0)
			return;
		
		NodeSequence sequence = getChildSequence(selectedNodes.get(0).getParent());
		if (sequence == null) {
			return;
		}
		
		int startIndex = 0;
		int endIndex = 0;
		do {
			endIndex = findLastContiguousIndex(sequence, startIndex);
			
			GraphicsNode startNode = selectedNodes.get(startIndex);
			RectF startRect = inkRenderer.measure(startNode, false);
			
			GraphicsNode endNode = selectedNodes.get(endIndex);
			RectF endRect = inkRenderer.measure(endNode, false);
			
			PenInputCaret c = new PenInputCaret(inkCanvas);
			c.setBoundingBox(marginLeft, marginTop,
			PAGE_WIDTH - marginRight, PAGE_HEIGHT - marginBottom);
			c.setLineHeight(lineHeight);
			c.setPosition(new PointF(startRect.left, startRect.bottom), new PointF(endRect.right, endRect.bottom), true);
			c.setVisible(true);
			
			caretList.add(c);
			
			startIndex = endIndex + 1;
		} while(endIndex != selectedNodes.size() - 1);
	}
	
	/**
	 * Returns the candidate strings for the first character of the result, or null for a null
	 * result.
	 */
	public String[] dealWithCandidteEditorResult(InkResult result) {
		if(result == null) return null;
		return result.getCharCandidates(0);
	}

	@Override
	protected void onResultDelivered(InkResult result, List<Strokes> strokesList) {
		// The caret is hidden after writing unless the pen is still hovering and will reposition
		// it.
		if (!hovering) {
			caret.setVisible(false);
		}
		
		NodeSequence nodes = buildNodesFromResult(result, strokesList);

		// The hit area reaches right by one textSize per recognized character, so spans that the
		// new text will run into are also found.
		RectF selectionBounds = getCaretRect(penPoint, nodes.length());
		NodeSequence spanNodes = findSpanNodesIn(selectionBounds);

		// Replacing wins over any spans that were found: the ink goes next to the chosen
		// placeholder, and the flag is cleared so that one result consumes it.
		if (replacing) {
			insertAtSelection(nodes);

			replacing = false;
			return;
		}
		
		// A null or empty result of findSpanNodesIn means nothing nearby, so a fresh span and
		// paragraph are made.
		if (spanNodes != null && spanNodes.length() != 0) {
			placeCaretNearPoint(spanNodes, nodes);
		} else {
			appendNewParagraph(nodes);
		}
	}
	
	@Override
	public void endEdit() {
		// Candidates are dismissed and placeholders dropped before the flags reset, so no pending
		// state outlives the edit session.
		dismissCandidates();
		removeSelectedNodes();
		
		editingPending = false;
		replacing = false;
		if (caret != null) {
			caret.setVisible(false);
		}
		
		super.endEdit();
	}
	
	@Override
	public void onCandidateSelected(String text) {
		dismissCandidates();
		
		// Only the char node is replaced; the node's strokes stay as written.
		if (handwritingNode != null) {
			CharNode charNode = GraphicsNodeFactory.newCharNode();
			charNode.setText(text);
			handwritingNode.setCharNode(charNode);
		}
	}

	@Override
	public boolean onHover(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// While candidates are shown, hover events are consumed without moving the caret.
		if(candidateShowing) return true;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_HOVER_ENTER:
			hoverClicker.stratTrace(x, y);
			hovering = true;
			// The caret follows the hover only inside the margins, and only while loaded and not
			// waiting for placeholder ink.
			if (isInsideMargins(event) && editing && !editingPending) {
				placeCaretAt(x, y);
			}
			break;
			
		case MotionEvent.ACTION_HOVER_MOVE:
			hoverClicker.trace(x, y);
			hovering = true;
			if (isInsideMargins(event) && editing && !editingPending) {
				// On move, the caret is repositioned only once hoverClicker stops reporting a
				// click; the trace then restarts from here, so the next move is measured from the
				// new point.
				if (!hoverClicker.isClick()) {
					placeCaretAt(x, y);
					hoverClicker.stratTrace(x, y);
				}
			}
			break;
			
		case MotionEvent.ACTION_HOVER_EXIT:
			hovering = false;
			if (editing && !editingPending) {
				caret.setVisible(false);
				getInkView().invalidate();
			}
			break;
		}
		return true;
	}

	/**
	 * Looks for the node with the nearest centre on each side of p and spans the caret across the
	 * gap between them. Example: centres 100 and 180 with p.x 150 give the left node's right edge
	 * and the right node's left edge. A node whose centre equals p.x is on neither side; if every
	 * node is like that, the caret keeps its old position but is still shown.
	 */
	private void placeCaretNearPoint(NodeSequence nodes, PointF p) {
		
		if(nodes == null || nodes.length() == 0) return;

		int lineIndex = getLineIndex(p);

		float lineBottom = (lineIndex + 1) * lineHeight + marginTop;

		boolean foundLeft = false;
		// PAGE_WIDTH is the starting nearest distance, larger than any centre gap on the page.
		float leftDelta = PAGE_WIDTH;

		int leftPos = -1;

		boolean foundRight = false;
		float rightDelta = PAGE_WIDTH;
		int rightPos = -1;

		for(int i = 0; i < nodes.length(); i++) {
			float x = getNodeCenterX(nodes.nodeAt(i)); 

			float deltaX = distanceToX(nodes.nodeAt(i), p);
			if(x < p.x && leftDelta > deltaX) {
				leftPos = i;
				foundLeft = true;
				leftDelta = deltaX;
			} else if (x > p.x && rightDelta > deltaX ) {
				rightPos = i;
				foundRight = true;
				rightDelta = deltaX;
			}
		}

		if(foundLeft && foundRight) {
			RectF leftBound = inkRenderer.measure(nodes.nodeAt(leftPos), true);
			RectF rightBound2 = inkRenderer.measure(nodes.nodeAt(rightPos), true);
			caret.setPosition(new PointF(leftBound.right, lineBottom), new PointF(rightBound2.left, lineBottom), true);
		} else if (foundLeft) {
			RectF leftBound = inkRenderer.measure(nodes.nodeAt(leftPos), true);
			caret.setPosition(leftBound.right, lineBottom, true);
		} else if (foundRight) {
			RectF rightBound2 = inkRenderer.measure(nodes.nodeAt(rightPos), true);
			caret.setPosition(new PointF(p.x, lineBottom), new PointF(rightBound2.left, lineBottom), true);
		} 
		caret.setVisible(true);
	}

	private void placeCaretAt(float x, float y) {

		PointF p = new PointF(x, y);

		// Ignore hit handwriting node
		if (selection.getNode(p, handwritingFilter) != null) {
			caret.setVisible(false);
			return;
		}

		// Zero extra characters: the area covers only the char spacing to the left and the caret
		// length to the right.
		RectF area = getCaretRect(p, 0);

		NodeSequence nodes = selection.getIntersectingNodes(area, handwritingFilter);

		if (nodes.length() == 0) {
			placeCaretAtPoint(p);
			return;
		}

		placeCaretNearPoint(nodes, p);
	}

	private boolean isOnCurrentLine(SpanTextNode span) {
		int lineIndex = getLineIndex(penPoint);
		LayoutRectF rect = span.getAttribute(LayoutRectF.class);
		if (rect == null) return false;
		// Use a fuzz factor
		int spanLineIndex = (int)((rect.getValue().top + lineHeight / 3 - marginTop) / lineHeight);
		return lineIndex == spanLineIndex;
	}

	
	private float getCurrentLineStartX(SpanTextNode span) {
		LayoutInfo info = inkRenderer.getLayoutInfo(span);
		int lineIndex = getLineIndex(penPoint);
		LayoutRectF rect = span.getAttribute(LayoutRectF.class);
		if (rect == null) return -1;
		
		int spanLineIndex = (int)((rect.getValue().top + lineHeight / 3 - marginTop) / lineHeight);
		int index = lineIndex - spanLineIndex;
		if (index < 0) return -1;

		NodeSequence line = info.getLineNodes(index);
		if(line == null || line.length() == 0) return -1;
		
		GraphicsNode firstNode = line.nodeAt(0);
		
		RectF boundBox = inkRenderer.measure(firstNode, false);
		
		return boundBox.left;
	}
	
	private void handleEraserEvent(MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			lastPoint.set(event.getX(), event.getY());
			eraserPath.moveTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			boolean modified = false;
			// Batched historical samples are added first so the path follows the whole movement
			// and not only the last point.
			for (int i = 0; i < event.getHistorySize(); ++i) {
				modified = addTracePoint(event.getHistoricalX(i),
						event.getHistoricalY(i)) || modified;
			}
			modified = addTracePoint(event.getX(), event.getY()) || modified;
			if (modified) {

				// Placeholders are left out, so erasing over them does not delete them again.
				NodeSequence selNodes = this
						.excludeSelected(findNodesUnderPath(eraserPath));
				if (selNodes.length() > 0) {
					deleteNodesWithUndo(selNodes);
				}

				// keep last point to continue the path
				eraserPath.rewind();
				eraserPath.moveTo(lastPoint.x, lastPoint.y);
			}
			break;
			
		case MotionEvent.ACTION_UP:
			eraserPath.rewind();
			break;
		}
	}
	
	/**
	 * Puts recognized ink in front of the run of placeholders that holds targetNode. The loop
	 * walks back from targetNode to just after the nearest unselected node. Example: parent [a,
	 * p1, p2, b] with targetNode p2 checks p2, then p1, then stops at a, so the insert goes at 1.
	 * A run that reaches the start gives 0.
	 */
	private void insertAtSelection(NodeSequence nodes) {
		CompositeGraphicsNode p = targetNode.getParent();

		ActionList actions = new ActionList();

		actions.addAction(createClearSelectionAction());

		Editable parent = getEditableOf(p);
		if (parent != null) {
			int target = parent.indexOf(targetNode);
			for (int i = target; i >= 0; i--) {
				GraphicsNode node = parent.nodeAt(i);
				if (selectedNodes.indexOf(node) == -1) {
					target = i + 1;
					break;
				}
				if (i == 0) {
					target = 0;
					break;
				}
			}
			parent.insert(target, nodes);

			// Built after the insert so it can capture the node just before target as its anchor
			// for redo.
			actions.addAction(createRemoveSequenceAction(parent, target, nodes));
		}

		// The renderer is prepared before updateSelectionCarets measures the nodes, the same order
		// that deleteNodesWithUndo and insertPlaceholder use before selecting.
		getInkView().getInkEditor().getInkRenderer().prepareDraw();
		updateSelectionCarets();

		recordAction(actions);
	}
	
	/**
	 * Nests the nodes as span > paragraph > handwriting nodes, appends the span to the root
	 * through an undoable action, and then reflows it to absorb spans it overlaps.
	 */
	private void appendNewParagraph(NodeSequence nodes) {
		SpanTextNode spanText = createSpanTextNode();
		ParagraphNode paragraph = createParagraphNode();
		GraphicsNodeFactory.addChildren(spanText, ArraysUtil.toList(paragraph));
		GraphicsNodeFactory.addChildren(paragraph, ArraysUtil.toList(nodes));
		
		Action action = ActionHelper.createAppendAction(editable2, spanText);

		doAndAddAction(action);
		
		reflowSpan(spanText);
	}

	/**
	 * A one-element sequence holding a blank placeholder, which is what selectNodes and
	 * Editable.insert take.
	 */
	private NodeSequence createEmptySequence() {
		HandwritingTextNode node = this.createEmptyHandwritingNode();
		return new ArrayNodeSequence(ArraysUtil.toList(node));
	}
	
	/**
	 * Both directions drop whatever placeholders are selected when the step is replayed.
	 */
	private Action createClearSelectionAction() {
		return new Action() {

			@Override
			public void redo() {
				removeSelectedNodes();
			}

			@Override
			public void undo() {
				removeSelectedNodes();
			}
		};
	}

	/**
	 * Each node is swapped for a blank placeholder at the same index, and that placeholder is
	 * selected. The undo step is built before the delete so it can still find the unselected node
	 * just before this one.
	 */
	private void deleteNodesWithUndo(NodeSequence toRemove) {
		ActionList actions = new ActionList();

		actions.addAction(createClearSelectionAction());

		int count = toRemove.length();
		for (int i = 0; i < count; i++) {
			GraphicsNode node = toRemove.nodeAt(i);
			Editable parent = getEditableOf(node.getParent());
			if (parent != null) {
				actions.addAction(createInsertUndoAction(parent, node));
				
				int position = parent.indexOf(node);
				parent.delete(node);
				

				NodeSequence empty = createEmptySequence();
				parent.insert(position, empty);
				
				getInkView().getInkEditor().getInkRenderer().prepareDraw();
				selectNodes(empty);
				// If every child of the parent is now a placeholder, they are all dropped and
				// pending mode ends; otherwise the UI waits for ink to fill them.
				if (isAllSelected(parent)) {
					editingPending = false;
					removeSelectedNodes();
				} else {
					editingPending = true;
					caret.setVisible(false);
				}
				
			}
		}

		recordAction(actions);
	}
	
	private SpanTextNode findSpanTextAncestor(GraphicsNode node) {
		while (node != null) {
			if (node instanceof SpanTextNode) {
				return (SpanTextNode)node;
			}
			node = node.getParent();
		}
		
		return null;
	}

	/**
	 * Null or empty counts as none selected.
	 */
	private boolean noneSelected(NodeSequence nodes) {
		if(nodes == null || nodes.length() == 0) return true;
		
		int count = nodes.length();
		for(int i = 0; i < count; i++) {
			GraphicsNode node = nodes.nodeAt(i);
			if(selectedNodes.indexOf(node) != -1) return false;
		}
		
		return true;
	}

	private NodeSequence excludeSelected(NodeSequence sequence) {
		ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();

		int count = sequence.length();
		for(int i = 0; i < count; i++) {
			GraphicsNode node = sequence.nodeAt(i);
			if(selectedNodes.indexOf(node) == -1) nodes.add(node);
		}

		return new ArrayNodeSequence(nodes);
	}

	/**
	 * Used when no word is nearby: the caret goes to the pen's x on the bottom of its line.
	 */
	private void placeCaretAtPoint(PointF p) {
		int lineIndex = getLineIndex(p);
		float lineBottom = (lineIndex + 1) * lineHeight + marginTop;

		caret.setPosition(new PointF(p.x, lineBottom), true);
		caret.setVisible(true);
	}
	
	/**
	 * Makes one handwriting node per recognized character. Each node gets that character's slice
	 * of the strokes and the top candidate as its text; ranges come from the recognizer's split of
	 * strokes by character.
	 */
	private NodeSequence buildNodesFromResult(InkResult result, List<Strokes> scrawls) {
		ArrayList<GraphicsNode> nodes = new ArrayList<GraphicsNode>();

		InkInputRange[] ranges = result.splitStrokesByCharacters();
		for (int i = 0; i < ranges.length; i++) {
			InkInputRange range = ranges[i];
			int startStroke = range.getStartStroke();
			int endStroke = range.getEndStroke();
			int startPoint = range.getStartPoint();
			int endPoint = range.getEndPoint();

			List<Strokes> strokes = sliceStrokes(startStroke, endStroke, startPoint, endPoint, scrawls);

			List<float[]> parts = new ArrayList<float[]>();
			for(int j = 0; j < strokes.size(); j++) {
				parts.add(strokes.get(j).getPoints());
			}

			Strokes newStrokes = mergeStrokes(strokes);
			nodes.add(this.createHandwritingNode(result.getCharCandidates(i)[0], newStrokes));
		}

		return new ArrayNodeSequence(nodes);
	}

	/**
	 * Returns -1 when the renderer gives no bounds.
	 */
	private float getNodeCenterX(GraphicsNode node) {
		RectF bounds = inkRenderer.measure(node, true);
		if (bounds == null) {
			return -1;
		}

		return (bounds.right + bounds.left) / 2;
	}

	/**
	 * Hides each caret before dropping it, so none stays drawn after the list is cleared.
	 */
	private void clearCarets() {
		for (int i = 0; i < caretList.size(); i++) {
			caretList.get(i).setVisible(false);
		}
		caretList.clear();
	}

	/**
	 * A narrow, full-line-height hit box just around x. Example: x 100 gives left 95 and right
	 * 105. If left falls before the left margin, right stretches to marginLeft + 10 so the box
	 * still reaches the first word.
	 */
	private RectF getCharBounds(PointF position) {
		int lineIndex = getLineIndex(position);

		float top = lineIndex * lineHeight + marginTop;
		float bottom = top + lineHeight;
		float left = position.x - STROKE_WIDTH;
		if (left < 0) left = 0;
		float right;

		if (left < marginLeft) {
			right = marginLeft + CLICK_TOLERANCE;
		}  else {
			right = left + CLICK_TOLERANCE;
		}

		return new RectF(left, top, right, bottom);
	}

	private float distanceToX(GraphicsNode node, PointF p) {
		return Math.abs(p.x - getNodeCenterX(node));
	}

	/**
	 * Returns the first selected placeholder in the box at (x, y), or null when the stylus touched
	 * elsewhere.
	 */
	private GraphicsNode findSelectedNodeAt(float x, float y) {
		PointF p = new PointF(x, y);
		RectF bound = getCharBounds(p);

		NodeSequence hits = selection.getIntersectingNodes(bound, handwritingFilter);
		if (hits == null || hits.length() == 0) return null;

		int length = hits.length();
		for (int i = 0; i < length; i++) {
			GraphicsNode node = hits.nodeAt(i);
			if (selectedNodes.indexOf(node) != -1) {
				return node;
			}
		}

		return null;
	}

	/**
	 * Line-height box inset by CLICK_TOLERANCE top and bottom, reaching charSpacing left of p and
	 * leadFixWords * textSize plus the caret length right of it, clamped to the page horizontally.
	 * Example: p (200, 130), lineHeight 50, marginTop 0, three words give top 110, bottom 140,
	 * left 145, right 290 + caret length.
	 */
	private RectF getCaretRect(PointF p, int leadFixWords) {
		int lineIndex = getLineIndex(p);

		float top = lineIndex * lineHeight + marginTop + CLICK_TOLERANCE;
		float bottom = (lineIndex + 1) * lineHeight + marginTop - CLICK_TOLERANCE;
		float left = p.x - charSpacing;
		if (left < 0) left = 0;
		float right = p.x + leadFixWords * textSize + caret.getCaretLength();
		if (right > PAGE_WIDTH) right = PAGE_WIDTH;

		return new RectF(left, top, right, bottom);
	}

	/**
	 * Returns null when the parent is not Flattenable.
	 */
	private NodeSequence getChildSequence(GraphicsNode parent) {
		if (parent instanceof Flattenable) {
			Flattenable flattenable = (Flattenable)parent;
			return flattenable.getNodeSequence();
		}

		return null;
	}

	private HandwritingTextNode findHandwritingNodeAt(PointF p) {
		GraphicsNode node = selection.getNode(p, handwritingFilter);
		if (node instanceof HandwritingTextNode) {
			return (HandwritingTextNode) node;
		}
		return null;
	}

	/**
	 * Shows recognition candidates for the handwriting node under the point.
	 * 
	 * @return true if a handwritten word was found there
	 */
	private boolean tryRecognizeAt(PointF p) {
		// Candidates are shown only for nodes drawn by HandwritingWordNodeRI. Pending placeholders
		// are then dropped so the candidate popup has the UI to itself.
		handwritingNode = findHandwritingNodeAt(p);
		if (handwritingNode != null) {
			StrokesNode strokesNode = handwritingNode.getStrokesNode();
			if (strokesNode == null) {
				return false;
			}
			Strokes strokes = strokesNode.getStrokeData();
			if (inkRenderer.getGraphicsNodeRenderer(handwritingNode) instanceof HandwritingWordNodeRI) {
				recognizerStrokes(strokes, inkRenderer.measure(handwritingNode, true));
				removeSelectedNodes();
				editingPending = false;
				replacing = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first paragraph that select finds under the span, or null.
	 */
	private ParagraphNode getParagraphOf(SpanTextNode node) {
		NodeSequence paras = node.select(ParagraphNode.class);
		if(paras.length() > 0) {
			return (ParagraphNode)paras.nodeAt(0);
		}
		return null;
	}

	/**
	 * The char node is added before the strokes node under a new handwriting node, whose color is
	 * taken from the view's stroke-color attribute.
	 */
	private HandwritingTextNode createHandwritingNode(String text, Strokes strokes) {
		CharNode charNode = GraphicsNodeFactory.newCharNode();
		charNode.setText(text);
		StrokesNode strokesNode = GraphicsNodeFactory.newStrokesNode();
		strokesNode.setStrokeData(strokes);
		HandwritingTextNode hwNode = GraphicsNodeFactory.newStrokesTextNode();
		GraphicsNodeFactory.addChildren(hwNode, ArraysUtil.toList(charNode));
		GraphicsNodeFactory.addChildren(hwNode, ArraysUtil.toList(strokesNode));

		int color = getInkView().getAttributes().getInt("KEY_STROKE_COLOR", DEFAULT_COLOR);
		ForegroundColor fcolor = new ForegroundColor(color);
		hwNode.setAttribute(fcolor);

		return hwNode;		
	}

	/**
	 * Casts each node's parent to ParagraphNode, so every node passed in must sit directly in a
	 * paragraph.
	 */
	private void removeNodesOutsideLine(NodeSequence subitem) {
		for (int i = 0; i < subitem.length(); i++) {
			GraphicsNode node = subitem.nodeAt(i);

			if (isOutsideBounds(node)) {
				ParagraphNode paragraph = (ParagraphNode) node.getParent();
				Editable nodes = (Editable) paragraph.getNodeSequence();
				nodes.delete(node);
			}
		}
	}

	/**
	 * Collects each distinct span that holds a handwriting node in the area, in hit order. Returns
	 * null rather than an empty sequence when nothing is hit.
	 */
	private NodeSequence findSpanNodesIn(RectF area) {
		NodeSequence nodes = selection.getIntersectingNodes(area, handwritingFilter);
		if(nodes == null || nodes.length() == 0) return null;

		List<GraphicsNode> spans = new ArrayList<GraphicsNode>();
		int count = nodes.length();
		for(int i = 0; i < count; i ++) {
			GraphicsNode node = nodes.nodeAt(i);
			SpanTextNode span = this.findSpanTextAncestor(node);
			if(span != null && !spans.contains(span)) {
				spans.add(span);
			}
		}
		return new ArrayNodeSequence(spans);
	}
	
	/**
	 * End indexes are inclusive. Example: stroke 1 from point 4 to stroke 2 point 6 gives stroke 1
	 * from point 4 to its end, then stroke 2 points 0..6. An end past the list is clamped to the
	 * last point of the last stroke.
	 */
	private List<Strokes> sliceStrokes(int startStroke, int endStroke,
			int startPoint, int endPoint, List<Strokes> scrawls) {

		if (endStroke >= scrawls.size()) {
			endStroke = scrawls.size() - 1;
			int pointCount = scrawls.get(endStroke).getPointCount();
			endPoint = pointCount - 1;
		}

		List<Strokes> strokesList = new ArrayList<Strokes>();
		int j = startStroke;
		for (; j < endStroke; j++) {
			Strokes strokes = scrawls.get(j);
			Strokes subStrokes = strokes.subStrokes(startPoint, strokes.getPointCount());
			strokesList.add(subStrokes);
			startPoint = 0;
		}
		Strokes subStrokes = scrawls.get(j).subStrokes(startPoint, endPoint + 1);
		strokesList.add(subStrokes);

		return strokesList;
	}

	/**
	 * Adds one blank placeholder after or before the reference, selects it and enters pending
	 * mode, so the next ink written there lands at that spot.
	 */
	private void insertPlaceholder(GraphicsNode reference, boolean insertAfter) {
		Editable parent = getEditableOf(reference.getParent());
		if (parent != null) {

			int position;
			if (insertAfter) {
				position = parent.indexOf(reference) + 1;
			} else {
				position = parent.indexOf(reference);
			}

			NodeSequence empty = createEmptySequence();
			parent.insert(position, empty);
			
			getInkView().getInkEditor().getInkRenderer().prepareDraw();
			selectNodes(empty);
			editingPending = true;
			caret.setVisible(false);

		}
	}

	/**
	 * Returns null when no span moved, for instance when only the span itself was found, so no
	 * empty undo step is recorded.
	 */
	private ActionList buildMergeAction(SpanTextNode firstSpan, NodeSequence remove) {
		// Null when no span was moved (a span found next to itself), so no empty undo step is
		// recorded.
		ActionList actions = null;
		for(int i = 0; i < remove.length(); i++) {
			SpanTextNode span = (SpanTextNode)remove.nodeAt(i);

			Action move = buildMoveSpanAction(firstSpan, span);
			if (move != null) {
				if (actions == null) actions = new ActionList();
				actions.addAction(move);
			}
		}

		return actions;
	}

	/**
	 * Moves the second span's children to the end of the first span's paragraph and removes the
	 * second span from the root, all at once. The root index is captured before the delete so undo
	 * can put the span back where it was. Returns null for the same span or for a span with no
	 * paragraph.
	 */
	private Action buildMoveSpanAction(SpanTextNode firstSpan, final SpanTextNode secondSpan) {
		if(firstSpan.equals(secondSpan)) return null;
		
		Flattenable targetFlattenable = this.getParagraphOf(firstSpan);
		if(targetFlattenable == null) return null;
		final Editable target = (Editable)targetFlattenable.getNodeSequence();
		final NodeSequence moved = secondSpan.getNodeSequence();
		target.append(moved);

		final RootGraphicsNode node = getInkView().getInkData();
		final Editable source = new EditableImpl((CompositeGraphicsNodeImpl)node);
		final int index = indexOfNodeInFlattenable(node, secondSpan);

		source.delete(secondSpan);

		return new Action() {

			@Override
			public void redo() {
				target.append(moved);
				source.delete(secondSpan);
			}

			@Override
			public void undo() {
				target.delete(moved);
				source.insert(index, secondSpan); 
			}

		};
	}

	/**
	 * Returns where a node belongs in selectedNodes, namely the index of the first selected node
	 * that lies after it in the parent, which keeps the list in parent order. Example: selected at
	 * parent positions 2 and 5 and node at 3 give 1. With no child sequence it appends.
	 */
	private int findPreviousUnselected(GraphicsNode node) {
		NodeSequence sequence = getChildSequence(node.getParent());
		if (sequence == null) {
			return selectedNodes.size();
		}
		int pos = sequence.indexOf(node);
		int count = selectedNodes.size();
		
		for (int i = 0; i < count; i++) {
			GraphicsNode parent = selectedNodes.get(i);
			int childIndex = sequence.indexOf(parent);
			if (childIndex > pos) return i;
		}
		

		return selectedNodes.size();
	}

	/**
	 * If the visible rect's bottom reaches 32767, the rect and viewMatrix are shifted by an offset
	 * taken from it. Example: top 30000 and bottom 33767 give offset 30000 - 1000 - 3000 = 26000,
	 * so the rect moves down by 26000 and the matrix translates by it.
	 */
	private void clampRectToView(Rect screen) {
		Rect r = new Rect();
		InkView view = this.getInkView();
		view.getLocalVisibleRect(r);
		view.getInkEditor().getInkRenderer().getViewTransform(viewMatrix);
		
		int visibleBottom = r.bottom;
		if (visibleBottom >= 32767) {
			int offset = r.top - (visibleBottom - 32767) - 3000;
			
			if (viewMatrix != null) {
				viewMatrix.setTranslate(0, -offset);
			}
			
			screen.bottom -= offset;
			screen.top -= offset;
		}
		
	}
	
	/**
	 * Returns the parent's child sequence when it can be edited, otherwise null.
	 */
	private Editable getEditableOf(GraphicsNode parent) {
		if (parent instanceof Flattenable) {
			Flattenable flattenable = (Flattenable)parent;
			NodeSequence children = flattenable.getNodeSequence();
			if (children instanceof Editable) {
				return (Editable)children;
			}
		}
		return null;
	}

	/**
	 * The index counts only descendants of the node's own class, as select returns them, and is -1
	 * when none are found.
	 */
	private int indexOfNodeInFlattenable(Flattenable f, GraphicsNode node) {
		NodeSequence subNodes = f.select(node.getClass());
		return subNodes != null? subNodes.indexOf(node) : -1;
	}

  /**
   * 
   * @param spans
   * @param lead lead span for merge, such as merge following spans into this one
   * @return
   */
  private SpanTextNode pickSpanNode(NodeSequence spans, boolean lead) {
    // Zero spans return null, and the caller then does nothing.
    if (spans.length() == 0) {
      return null;
    } else if (spans.length() == 1) {
        return (SpanTextNode)spans.nodeAt(0);
    } else {
      // With two or more spans, the first is the starting pick and each later span is compared to
      // it by getCurrentLineStartX.
      SpanTextNode picked = (SpanTextNode)spans.nodeAt(0);
      float pickedDistance = getCurrentLineStartX(picked);
      
      for (int i = 1; i < spans.length(); i++) {
        SpanTextNode span = (SpanTextNode)spans.nodeAt(i);
        float distance = getCurrentLineStartX(span);

        // A lead pick takes the span whose current line starts furthest left, the earlier on a
        // tie; the other pick the one furthest right, the later on a tie. A -1 (no line found)
        // counts as the leftmost.
        if (lead? pickedDistance > distance : pickedDistance <= distance) {
          picked = span;
          pickedDistance = distance;
        }
      }
      return picked;
    }
  }
  
	/**
	 * Adds the delivered nodes to the leftmost span the pen touched, then merges the other spans
	 * into it. The clear-selection step starts the action list, but an early return records
	 * nothing.
	 */
	private void placeCaretNearPoint(NodeSequence spans, NodeSequence nodes) {
    ActionList actions = new ActionList();
    actions.addAction((createClearSelectionAction()));

		SpanTextNode span = pickSpanNode(spans, true);
		if (span == null) return;
		
		float startX = getLineStartX(span);
		if (startX == -1) {
			// Empty span: start a new paragraph instead
			appendNewParagraph(nodes);
			return;
		} else {
			
			ParagraphNode paragraph = getParagraphOf(span);
			if(paragraph == null) return;
			final Editable target = (Editable)paragraph.getNodeSequence();

			// When the pen is at or left of where the span's current line starts, the nodes go
			// first and the paragraph indent moves to the pen. Anywhere else they are appended.
			if(penPoint.x <= startX && isOnCurrentLine(span)) {
				// Reset indent for current paragraph
				float indent = penPoint.x - marginLeft;
				if (indent <= 0) indent = 0;
				TextIndent textIndent = new TextIndent(indent);
				paragraph.setAttribute(textIndent);

				target.insert(0, nodes);

				// Old indent from the line's start x and new indent from the pen, both relative to
				// the left margin and before the zero clamp.
				actions.addAction(ActionHelper.createSetAttributeAction(paragraph, 
						new TextIndent(startX - marginLeft), new TextIndent(penPoint.x - marginLeft)));
				actions.addAction(ActionHelper.createInsertAction(target, 0, nodes));
			} else {
				target.append(nodes);
				actions.addAction(ActionHelper.createAppendAction(target, nodes));
			}
		}
		
		// Two or more spans were touched, so the others' content is merged into the chosen one, the
		// span whose current line starts furthest left first, so the text keeps its order.
		if (spans.length() > 1) {
		  List<GraphicsNode> others = ArraysUtil.toList(spans);
		  others.remove(span);
		  while (!others.isEmpty()) {
		    SpanTextNode current = pickSpanNode(new ArrayNodeSequence(others), true);
		    others.remove(current);
		    actions.addAction(buildMoveSpanAction(span, current));
		  }
		} 
		
		this.recordAction(actions);

		reflowSpan(span);
	}

	/**
	 * Merges into this span every other span that its children overlap. It then probes charSpacing
	 * to the right of the last child's centre and merges anything there. Each early return ends
	 * the method, so nodes outside the caret box are trimmed only after that last probe found
	 * spans.
	 */
	private void reflowSpan(SpanTextNode span) {
		if (span == null) return;
		NodeSequence children = span.getNodeSequence();
		if (children == null || children.length() == 0) return;

		for (int i = 0; i < children.length(); i++) {
			GraphicsNode node = children.nodeAt(i);
			RectF bounds = inkRenderer.measure(node, true);
			NodeSequence removeSpans = findSpanNodesIn(bounds);
			if (removeSpans == null || removeSpans.length() == 0) continue;

			ActionList merge = buildMergeAction(span, removeSpans);
			if (merge != null) recordAction(merge);
		}
		
		
		RectF bounds = getLineRect(children.nodeAt(children.length() - 1), false);
		if (bounds == null || bounds.isEmpty()) return;
		
		NodeSequence removeSpans = findSpanNodesIn(bounds);
		if (removeSpans == null || removeSpans.length() == 0) return;

		ActionList merge = buildMergeAction(span, removeSpans);
		if (merge != null) recordAction(merge);
		if (isOutsideBounds(span)) {
			ParagraphNode paragraph = getParagraphOf(span);
			if (paragraph != null) {
				removeNodesOutsideLine(paragraph.getNodeSequence());
			}
		}
	}
	
	/**
	 * Box beside a node's centre on its line, shrunk by CLICK_TOLERANCE top and bottom. Example:
	 * centre 300, charSpacing 55, lineStart false give 300..355, clamped to PAGE_WIDTH; with
	 * lineStart it is 245..300, clamped at 0.
	 */
	private RectF getLineRect(GraphicsNode node, boolean lineStart) {
		RectF bounds = inkRenderer.measure(node, true);
		float x = getNodeCenterX(node);
		RectF r = new RectF();
		float l, t, ri, b;
		if (lineStart) {
			l = x - charSpacing;
			ri = x;
			if (l < 0) {
				ri = x;
				l = 0;
			}
			
		} else {
			l = x;
			ri = charSpacing + x;
			if (ri > PAGE_WIDTH) {
				ri = PAGE_WIDTH;
			}
		}
		t = bounds.top + CLICK_TOLERANCE;
		b = bounds.bottom - CLICK_TOLERANCE;
		
		r.set(l, t, ri, b);
		
		return r;
	}
	
	/**
	 * Merges the slices in order into one new Strokes.
	 */
	private Strokes mergeStrokes(List<Strokes> strokesList) {
		Strokes strokes = new Strokes();
		for (Strokes toMerge : strokesList) {
			strokes.merge(toMerge);
		}
		return strokes;
	}

	/**
	 * Moves under 3 on both axes are dropped. Example: from (10, 10) a sample at (12, 11) is
	 * ignored, while one at (14, 10) extends the path and becomes lastPoint. Returns whether the
	 * path grew.
	 */
	private boolean addTracePoint(float x, float y) {
		float dx = x - lastPoint.x;
		float dy = y - lastPoint.y;

		if (dx < MIN_MOVE_DISTANCE && dx > -MIN_MOVE_DISTANCE && dy < MIN_MOVE_DISTANCE
				&& dy > -MIN_MOVE_DISTANCE) {
			return false;
		}

		eraserPath.lineTo(x, y);

		lastPoint.set(x, y);

		return true;
	}

	/**
	 * If the current selection has another parent, it is dropped first. The new nodes then go in
	 * at their parent-order position and the carets are redrawn.
	 */
	private void selectNodes(NodeSequence nodes) {
		if(nodes == null || nodes.length() == 0) return;
		GraphicsNode node = nodes.nodeAt(0);
		if (selectedNodes.size() > 0) {
			CompositeGraphicsNode parent = selectedNodes.get(0).getParent();

			// All selected nodes must share one parent
			if (parent != null && !parent.equals(node.getParent())) {
				removeSelectedNodes();
			}
		}

		int position = findPreviousUnselected(node);
		selectedNodes.addAll(position, ArraysUtil.toList(nodes));
		updateSelectionCarets();
	}

	/**
	 * Returns the last index of the run starting at startIndex whose parent positions go up by
	 * exactly one. Example: positions 3, 4, 7 from index 0 give 1.
	 */
	private int findLastContiguousIndex(NodeSequence nodes, int startIndex) {
		int prev = nodes.indexOf(selectedNodes.get(startIndex));
		for(int i = startIndex; i < selectedNodes.size(); i++) {
			if(i == selectedNodes.size() - 1) return i;
			
			int next = nodes.indexOf(selectedNodes.get(i + 1));
			if(next - prev != 1) return i;
			prev = next;
		}
		return startIndex;
	}
	
	/**
	 * The eraser paint's stroke width widens the path into an outline. The outline's bounds give a
	 * coarse node query, and the filter then keeps only handwriting nodes that meet the exact
	 * region.
	 */
	private NodeSequence findNodesUnderPath(final Path hitPath) {
		RectF pageBound = new RectF();
		Path erasePathShape = new Path();
		eraserPaint.getFillPath(hitPath, erasePathShape);

		erasePathShape.computeBounds(pageBound, true);
		final Region pathRegion = new Region();
		fillRegion(pathRegion, erasePathShape);
		
		NodeSequence hits = selection.getIntersectingNodes(
				pageBound, new Selection.Filter() {

					@Override
					public boolean onSelect(GraphicsNode node) {
						if(!(node instanceof HandwritingTextNode)) {
							return false;
						}
						
						if(!selection.isNodeIntersecting(node, pathRegion, viewMatrix)) {
							return false;
						}
						
						return true;
					}
				});

		return hits;
	}

	/**
	 * The region is clipped to the outline's bounds rounded out and shifted by clampRectToView.
	 * The path is mapped by viewMatrix in place, so the caller's Path changes.
	 */
	private void fillRegion(Region region, Path path) {
		RectF bounds = new RectF();
		Rect windowClip = new Rect();
		path.computeBounds(bounds, true);
		bounds.roundOut(windowClip);
		
		this.clampRectToView(windowClip);
		region.set(windowClip);
		if (viewMatrix != null) {
			path.transform(viewMatrix);
		}
		
		region.setPath(path, region);
	}

	/**
	 * Undo reinserts the node just after the unselected node that came before it when the step was
	 * built, or at 0 if there was none or it is gone. Redo deletes the node again.
	 */
	private Action createInsertUndoAction(final Editable target, final GraphicsNode node) {
		
		final GraphicsNode previous = findPreviousUnselectedNode(target, node);
		
		return new Action() {

			@Override
			public void undo() {
				int index = 0;
				if(previous != null) {
					int position = target.indexOf(previous);
					if(position >= 0) {
						index = position + 1;
					}
				}
				target.insert(index, node);
			}
	
			@Override
			public void redo() {
				target.delete(node);
			}
		};
	}
	
	/**
	 * Returns the nearest node before this one that is not a selected placeholder. Example: [a,
	 * p1, node] with p1 selected gives a; [p1, node] gives null.
	 */
	private GraphicsNode findPreviousUnselectedNode(Editable target, GraphicsNode node) {
		int index = target.indexOf(node);
		index--;
		
		if(index >= 0) {
			for (int i = index; i >= 0; i--) {
				GraphicsNode n = target.nodeAt(i);
				if (selectedNodes.indexOf(n) == -1) {
					index = i;
					break;
				}
				if (i == 0) {
					index = -1;
					break;
				}
			}
		}
		
		if(index >= 0) {
			return target.nodeAt(index);
		}
		return null;
	}
	
	/**
	 * Undo deletes the inserted nodes, and redo puts them back after the node that preceded index.
	 * That anchor is null when index is 0 or not below the length, and redo then inserts at 0.
	 */
	private Action createRemoveSequenceAction(final Editable target, final int index, final NodeSequence sample) {
		final GraphicsNode previousNode = index > 0 && index < target.length() ? target.nodeAt(index - 1) : null;
				
		return new Action() {

			@Override
			public void undo() {
				target.delete(sample);
			}
			
			@Override
			public void redo() {
				int insertPos = 0;
				if (previousNode != null) {
					int position = target.indexOf(previousNode);
					if (position >= 0) {
						insertPos = position + 1;
					}
				}
				target.insert(insertPos, sample);
			}
			
		};
	}


	/**
	 * Splits the flat x,y array into pieces that end at zero-pressure samples, each piece
	 * including its zero sample; the final sample always ends a piece. Example: pressures [.5, .5,
	 * 0, .7, .7] give points 0..2 and 3..4. A zero right where a piece starts does not split.
	 */
	private List<float[]> splitStrokesIntoPieces(Strokes strokes) {
		if (strokes == null || strokes.isEmpty()) {
			return null;
		}
		
		List<float[]> pieces = new ArrayList<float[]>();
		float[] allPoints = strokes.getPoints();
		float[] allPressures = strokes.getPressures();
		int startPointIndex = 0;
		
		for (int i = 0; i < allPressures.length; i++) {
			if ((allPressures[i] == 0  && i - startPointIndex != 0) || i == allPressures.length - 1) {
				float[] abpiece = new float[(i - startPointIndex + 1) * 2];
				for (int j = 0; j < abpiece.length; j++) {
					abpiece[j] = allPoints[startPointIndex * 2 + j];
				}
				pieces.add(abpiece);
				startPointIndex = i + 1;
			}
		}
		return pieces;
	}
	
	/**
	 * The editor is created on first use and registered with this listener; a popup already
	 * showing is dismissed before the new candidates load.
	 */
	private void showCandidates(String[] strings, RectF bounds) {
		if (strings == null || strings.length == 0) return;
		if (candidateEditor == null) {
			candidateEditor = new CandidateCharEditor(inkCanvas.getInkView());
			candidateEditor.setOnSelectedLinstener(this);
		}
		if (candidateShowing) {
			dismissCandidates();
		};
		candidateEditor.load(strings, bounds, inkCanvas.getInkView().getBottom(), inkCanvas.getInkView().getRight());
		candidateEditor.show();
		candidateShowing = true;
	}
	
	/**
	 * The caret box is built from the margins set so far; editing turns on only after super.onLoad
	 * finishes.
	 */
	@Override
	public void onLoad(InkView inkView) {
		
		this.inkCanvas = inkView.getInkCanvas();
		this.inkRenderer = inkView.getInkEditor().getInkRenderer();
		this.selection =  inkView.getInkEditor().getInkRenderer().getSelection();
		
		this.editable2 = (Editable)inkView.getInkData().getNodeSequence();
		caret = new PenInputCaret(inkCanvas);
		caret.setBoundingBox(marginLeft, marginTop,
				PAGE_WIDTH - marginRight, PAGE_HEIGHT - marginBottom);
		caretBounds = caret.getBoundingBox();
		caret.setLineHeight(lineHeight);
		
		penClicker.setTolearte(10);
		penClicker.setDensity(inkView.getWindowdensity());
		
		hoverClicker.setTolearte(10);
		hoverClicker.setDensity(inkView.getWindowdensity());
		
		super.onLoad(inkView);
		editing = true;
	}
	
	@Override
	public int onScrawlFinished(Strokes scrawl) {

		if (penClicker.isClick()) {
			// A click is taken at the last point of the scrawl, and a word found there consumes
			// the scrawl.
			int point = scrawl.getPointCount();
			Strokes str = scrawl.subStrokes(point - 1, point);
			float[] p = str.getPoints();
			tempPoint.x = p[0];
			tempPoint.y = p[1];
			if (tryRecognizeAt(tempPoint)) {
				return 1;
			}
		}
		
		
		// A delete gesture over nodes that are not placeholders consumes the scrawl; over nothing,
		// or only over placeholders, it goes on to the insert check.
		if (Helper.isDeleteSymbol(scrawl)) {
			RectF deleteRect = new RectF();
			scrawl.getBounds(deleteRect);

			NodeSequence toDelete = selection.getIntersectingNodes(deleteRect, handwritingFilter);
			toDelete = excludeSelected(toDelete);
			if (toDelete == null || toDelete.length() == 0) {
				// Do nothing
			} else {
				deleteNodesWithUndo(toDelete);
				return 1;
			}
		}
		
		PointF standPoint = Helper.isInsertSymbol(scrawl);
		if(standPoint != null) {
			RectF rect = getCharBounds(standPoint);
			
			SpanTextNode span = (SpanTextNode)selection.getNode(standPoint, spanFilter);
			
			NodeSequence nodes = selection.getIntersectingNodes(rect, handwritingFilter);
			if(nodes == null || nodes.length() == 0 || !noneSelected(nodes)) {
				// Do nothing if found no node in the reference point
			} else {
				// If the hit box starts right of the left margin, the placeholder goes after the
				// first hit word; at the line start it goes before it.
				insertPlaceholder(nodes.nodeAt(0), rect.left > marginLeft);
				reflowSpan(span);
				
				return 1;
				
			}
		}
		
		return super.onScrawlFinished(scrawl);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		float x = event.getX();
		float y = event.getY();
		
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			penClicker.stratTrace(x, y);
			if (candidateShowing) {
				dismissCandidates();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			penClicker.trace(x, y);
			break;
		}
		
		boolean result = false;

		if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
				&& event.getAction() == MotionEvent.ACTION_DOWN && editing) {

			// In pending mode a stylus down on a placeholder arms replacing. A stylus down
			// anywhere else drops all placeholders and returns without calling super.
			if (editingPending) {
				
				GraphicsNode replaceTarget = this.findSelectedNodeAt(x, y);
				if (replaceTarget != null) {
					replacing = true;
					targetNode = replaceTarget;
				}
				if (!replacing) {
					removeSelectedNodes();
					editingPending = false;
					return true;
				}
			} else {

				// penPoint moves only outside pending mode, so ink written into a placeholder
				// keeps the earlier pen point.
				penPoint.x = x;
				penPoint.y = y;

				if (isInsideMargins(event)) {
					placeCaretAt(x, y);
				}
			}

		}
		
		result = super.onTouch(v, event);

		
		// Eraser events are still given to super first, then marked handled.
		if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
			handleEraserEvent(event);
			result = true;
		}

		return result;
	}

	@Override
	public void onUnload() {
		// Cleared before super.onUnload so handlers that run during unloading stop moving the
		// caret.
		editing = false;
		super.onUnload();
		
		if (caret != null) {
			caret.setVisible(false);
		}
	}
	
	/**
	 * Recognizes the strokes synchronously, split into pressure pieces, and shows the
	 * first-character candidates at the given bounds; null or empty strokes do nothing.
	 */
	public void recognizerStrokes(Strokes strokes,RectF bounds) {
		if(strokes != null&&!strokes.isEmpty()){
			InkRecognizer recognizer = getRecognizer();
			
			InkResult result = recognizer.recognizeSynchronous(splitStrokesIntoPieces(strokes));
			
			String[] stringResult = dealWithCandidteEditorResult(result);
			showCandidates(stringResult, bounds);
		}
	}

	/**
	 * Changes the line math for later events; carets already built keep their old height.
	 */
	public void setLineHeight(float height) {
		lineHeight = height;
	}

	/**
	 * Updates the caret box and caretBounds only if onLoad has already made the caret; otherwise
	 * onLoad applies these values.
	 */
	public void setMargin(float left, float top, float right, float bottom) {
		marginRight = right;
		marginBottom = bottom;
		marginLeft = left;
		marginTop = top;
		if (caret != null) {
			caret.setBoundingBox(left, top, PAGE_WIDTH - right, PAGE_HEIGHT - bottom);
			caretBounds = caret.getBoundingBox();
		}
	}

	public void setTextFont(String font) {
		textFont = font;
	}

	/**
	 * Used for new spans' TextSize and for the per-character reach in getCaretRect.
	 */
	public void setTextSize(int size) {
		textSize = size;
	}

}
