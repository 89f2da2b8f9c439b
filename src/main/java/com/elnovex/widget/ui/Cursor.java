/*
 * Tracks a text caret inside the ink document as a three-level anchor (text block, paragraph,
 * character) and turns it into an on-screen caret. The anchor methods pick a text block, paragraph
 * and character, either by hit-testing a point or by taking the first block. locateCursor measures
 * the anchored node and maps it into global caret endpoints. showCursor maps those endpoints
 * through the view transform and adds a blinking CaretDrawable to the ink canvas. A Timer posts
 * ticks to a Handler, which adds and removes that drawable on canvas layer 3.
 */
package com.elnovex.widget.ui;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.Flattenable;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.LayoutInfo;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.TextBlockScroll;
import com.elnovex.eink.style.TextIndent;
import com.elnovex.eink.style.TextSize;
import com.elnovex.eink.util.Helper;
import com.elnovex.widget.InkHost;
import com.elnovex.widget.ui.painter.CaretDrawable;

import java.util.Timer;
import java.util.TimerTask;

public class Cursor {
	private static final int DEFAULT_LINE_HEIGHT = 20;
	private static final int DEFAULT_TEXT_HEIGHT = 20;
	private static final int BLINK_INTERVAL = 500;
	/**
	 * Start at the density-independent defaults; setInkView scales them by window density, so
	 * density 2 gives 40.
	 */
	private int defaultLineHeight = DEFAULT_LINE_HEIGHT;
	private int defaultTextHeight = DEFAULT_TEXT_HEIGHT;
	/**
	 * Global-coordinate caret endpoints written by locateCursor; both are null when the last
	 * locate failed, and showCursor rewrites them in place.
	 */
	private PointF cursorTop = new PointF();
	private PointF cursorBottom = new PointF();
	/**
	 * True once the caret has been added to the canvas by showCursor, so repeated calls only move
	 * it instead of adding it again and restarting the blink.
	 */
	private boolean cursorShown = false;
	/**
	 * When false, showCursor returns at once and nothing is drawn.
	 */
	private boolean visible = true;

	private CaretDrawable caret;
	private Timer blinkTimer;
	private TimerTask blinkTask;

	/**
	 * True puts the caret after charNode (its right edge); false puts it before (its left edge) at
	 * the start of a line.
	 */
	private boolean lineAfter = true;

	private Selection.Filter textBlockFilter = new Selection.Filter() {
		public boolean onSelect(GraphicsNode node) {
			return node instanceof TextBlockNode;
		}
	};

	private Selection.Filter paragraphFilter = new Selection.Filter() {
		public boolean onSelect(GraphicsNode node) {
			return node instanceof ParagraphNode;
		}
	};

	private Selection.Filter charFilter = new Selection.Filter() {
		public boolean onSelect(GraphicsNode node) {
			return node instanceof CharNode;
		}
	};

	/**
	 * When set by focus, anchoring uses this block instead of hit-testing or taking the first
	 * block in the document.
	 */
	private TextBlockNode focusTarget;
	private TextBlockNode textBlockNode;
	private ParagraphNode paragraphNode;
	private CharNode charNode;

	private InkHost inkView;

	public Cursor() {
	}

	/**
	 * Clears the anchor, then descends block → paragraph → char under the point. At each level a
	 * miss is retried with the point moved half a line down and then half a line up in block-local
	 * space: with line height 40 and local y 100, it tries 100, 120 and then 80. If no paragraph
	 * is found, anchoring falls back to the block's last character. If no char is found, it falls
	 * back to the paragraph's last char.
	 */
	public void anchorCursor(PointF point, boolean accurate) {
		resetAnchor();
		Selection selection = getSelection();
		if (selection == null)
			return;

		if (focusTarget == null) {
			final GraphicsNode node = selection.getNode(point, textBlockFilter);
			if (node != null)
				textBlockNode = (TextBlockNode) node;
		} else {
			textBlockNode = focusTarget;
		}

		if (textBlockNode == null)
			return;

		GraphicsNode node = selection.getNode(textBlockNode, point, paragraphFilter);
		if (node == null) {
			PointF anchorOnTop = anchorCursorAt(textBlockNode, point, true);
			node = selection.getNode(textBlockNode, anchorOnTop, paragraphFilter);
			if (node == null) {
				PointF anchorOnBottom = anchorCursorAt(textBlockNode, point, false);
				node = selection.getNode(textBlockNode, anchorOnBottom, paragraphFilter);
				if (node == null) {
					updateParagraphAnchor();
					return;
				}
			}
		}

		paragraphNode = (ParagraphNode) node;

		// Retry probes are still built from the text block's transform and line height, not the
		// paragraph's.
		node = selection.getNode(paragraphNode, point, charFilter);
		if (node == null) {
			PointF anchorOnTop = anchorCursorAt(textBlockNode, point, true);
			node = selection.getNode(paragraphNode, anchorOnTop, charFilter);
			if (node == null) {
				PointF anchorOnBottom = anchorCursorAt(textBlockNode, point, false);
				node = selection.getNode(paragraphNode, anchorOnBottom, charFilter);
				if (node == null) {
					selectLastChar();
					return;
				}
			}
		}

		charNode = (CharNode) node;
		// Only an accurate hit decides whether the caret goes before or after the char; otherwise
		// lineAfter keeps its earlier value.
		if (accurate)
			resolveLineSide(point);
	}

	/**
	 * Anchors to the end of the focused or first text block, by way of updateParagraphAnchor.
	 */
	public void anchorCursor() {
		if (inkView == null)
			return;
		resetAnchor();
		if (focusTarget == null) {
			textBlockNode = selectFirstNode(inkView.getInkData(), TextBlockNode.class);
		} else {
			textBlockNode = focusTarget;
		}
		if (textBlockNode == null)
			return;
		
		updateParagraphAnchor();
	}

	/**
	 * Anchors to the first paragraph of the block and leaves charNode null, so locateCursor places
	 * the caret at the paragraph's indented start.
	 */
	public void anchorCursorToHead() {
		if (inkView == null)
			return;
		resetAnchor();
		if (focusTarget == null) {
			textBlockNode = selectFirstNode(inkView.getInkData(), TextBlockNode.class);
		} else {
			textBlockNode = focusTarget;
		}
		if (textBlockNode == null)
			return;
		
		paragraphNode = selectFirstNode(textBlockNode, ParagraphNode.class);
	}

	/**
	 * Dropping the caret makes the next showCursor build a new CaretDrawable.
	 */
	public void clear() {
		hideCursor();
		caret = null;
	}

	public void focus(TextBlockNode textBlockNode) {
		focusTarget = textBlockNode;
	}

	public void locateCursor() {
		// Nulling first means a failed measurement or transform leaves no stale position, so
		// showCursor and outOfRange bail out.
		cursorTop = cursorBottom = null;

		if (charNode != null) {
			RectF rect = measureNode(charNode);
			if (rect == null)
				return;

			Matrix matrix = getRenderer().getSelection().getNodeGlobalTransform(charNode, false);
			if (matrix == null)
				return;

			float indent = lineAfter ? rect.right : rect.left;
			PointF point1 = new PointF(indent, rect.bottom);
			PointF point2 = new PointF(indent, rect.top);

			cursorTop = new PointF();
			cursorBottom = new PointF();
			Helper.mapPoint(point1.x, point1.y, matrix, cursorBottom);
			Helper.mapPoint(point2.x, point2.y, matrix, cursorTop);
		} else {
			if (paragraphNode != null) {
				RectF rect = measureNode(paragraphNode);
				if (rect == null)
					return;

				Matrix matrix = getRenderer().getSelection().getNodeGlobalTransform(paragraphNode, false);
				if (matrix == null)
					return;

				float height = getLineHeight(textBlockNode);
				float textHeight = getTextHeight(textBlockNode);
				float indent = getIndent(paragraphNode);
				PointF point1 = new PointF(rect.left + indent, rect.top + height);
				PointF point2 = new PointF(rect.left + indent, rect.top + height - textHeight);

				cursorTop = new PointF();
				cursorBottom = new PointF();
				Helper.mapPoint(point1.x, point1.y, matrix, cursorBottom);
				Helper.mapPoint(point2.x, point2.y, matrix, cursorTop);
			}
		}
	}

	public TextBlockNode getTextBlockNode() {
		return textBlockNode;
	}

	public ParagraphNode getParagraphNode() {
		return paragraphNode;
	}

	public CharNode getCharNode() {
		return charNode;
	}

	public PointF getCursorTop() {
		return cursorTop;
	}

	public PointF getCursorBottom() {
		return cursorBottom;
	}

	public boolean isLineBegin() {
		return !lineAfter;
	}

	/**
	 * True only when the caret sits before the paragraph's first char; a paragraph with no chars
	 * counts as head whenever lineAfter is false.
	 */
	public boolean isHeadCharNode() {
		NodeSequence nodes = selectNodes(paragraphNode, CharNode.class);
		if (nodes == null || nodes.length() == 0)
			return !lineAfter;
		GraphicsNode headCharNode = nodes.nodeAt(0);
		return headCharNode.equals(charNode) && !lineAfter;
	}


	/**
	 * Scans every laid-out line of the block and reports whether the anchored char is the last
	 * node of any line.
	 */
	public boolean isLineEnd() {
		InkRenderer renderer = getRenderer();
		LayoutInfo layoutInfo = renderer != null ? renderer.getLayoutInfo(textBlockNode) : null;
		if (layoutInfo == null) {
			return false;
		}

		int lineCount = layoutInfo.getLineCount();
		for (int i = 0; i < lineCount; i++) {
			NodeSequence lineNodeSequence = layoutInfo.getLineNodes(i);
			if (lineNodeSequence == null || lineNodeSequence.length() == 0)
				continue;

			if (lineNodeSequence.nodeAt(lineNodeSequence.length() - 1)
					.equals(charNode))
				return true;
		}

		return false;
	}

	/**
	 * Stops the blink and takes the caret off layer 3; clearing cursorShown lets the next
	 * showCursor add it again and restart the blink.
	 */
	public void hideCursor() {
		stopBlink();
		if (caret != null) {
			inkView.getInkCanvas().removeDrawable(3, caret);
			cursorShown = false;
		}
	}

	/**
	 * Maps the caret endpoints back into the block's local space and reports true when they fall
	 * outside the block's measured rect. Missing block, renderer, measurement or caret position
	 * also count as out of range.
	 */
	public boolean outOfRange() {
		if (textBlockNode == null)
			return true;

		final InkRenderer renderer = getRenderer();
		if (renderer == null)
			return true;

		RectF blockRect = measureNode(textBlockNode);
		if (blockRect == null)
			return true;

		if (cursorTop == null || cursorBottom == null)
			return true;

		Selection selection = renderer.getSelection();
		Matrix matrix = selection.getNodeGlobalTransform(textBlockNode, false);

		Matrix inverse = new Matrix();
		matrix.invert(inverse);

		PointF top = new PointF();
		PointF bottom = new PointF();

		// top receives the mapped cursorBottom and bottom the mapped cursorTop, so the vertical
		// test checks the caret's upper end against blockRect.top and its lower end against
		// blockRect.bottom.
		Helper.mapPoint(cursorBottom.x, cursorBottom.y, inverse, top);
		Helper.mapPoint(cursorTop.x, cursorTop.y, inverse, bottom);

		float left = top.x > bottom.x ? bottom.x : top.x;
		float right = top.x > bottom.x ? top.x : bottom.x;

		return !((left >= blockRect.left)
				&& (right <= blockRect.right)
				&& (bottom.y >= blockRect.top)
				&& (top.y <= blockRect.bottom));
	}

	public void resetAnchor() {
		textBlockNode = null;
		paragraphNode = null;
		charNode = null;
	}

	/**
	 * Reduces the block's TextBlockScroll value by one line height, so a scroll of 0 with line
	 * height 40 becomes -40.
	 */
	public void scrollOneLine() {
		if (textBlockNode == null)
			return;

		InkRenderer renderer = getRenderer();
		if (renderer == null)
			return;

		GraphicsNodeRenderer nodeRenderer = renderer.getGraphicsNodeRenderer(textBlockNode);
		if (nodeRenderer == null)
			return;

		TextBlockScroll scroll = nodeRenderer.getAttribute(TextBlockScroll.class);
		float value = scroll != null ? scroll.getValue() : 0;
		float lineHeight = getLineHeight(textBlockNode);
		nodeRenderer.setAttribute(new TextBlockScroll(value - lineHeight));
	}

	public void setCharNode(CharNode charNode) {
		this.charNode = charNode;
	}

	/**
	 * Moves the anchor to the char just before the current one in the paragraph's char sequence.
	 */
	public void setCursorToPreCharNode() {
		NodeSequence nodeSequence = selectNodes(paragraphNode, CharNode.class);

		if (nodeSequence != null && nodeSequence.length() > 0) {
			setCharNode((CharNode) nodeSequence.nodeAt(nodeSequence.indexOf(charNode) - 1));
		}
	}

	/**
	 * Must be called before any rendering method, because those methods reach the renderer through
	 * this host.
	 */
	public void setInkView(InkHost inkView) {
		this.inkView = inkView;
		defaultLineHeight = (int) (this.inkView.getWindowdensity() * DEFAULT_LINE_HEIGHT);
		defaultTextHeight = (int) (this.inkView.getWindowdensity() * DEFAULT_TEXT_HEIGHT);
	}

	public void setLineAfter(boolean lineAfter) {
		this.lineAfter = lineAfter;
	}

	/**
	 * Clearing charNode makes locateCursor fall back to the paragraph-start position.
	 */
	public void setParagraphNode(ParagraphNode paragraphNode) {
		this.paragraphNode = paragraphNode;
		this.charNode = null;
	}

	public void setVisiable(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Requires a prior successful locateCursor.
	 */
	public void showCursor() {
		if (!this.visible) return;  // 如果不需要显示，则直接返回
		if (cursorTop == null || cursorBottom == null)
			return;
		if (caret == null)
			caret = new CaretDrawable(InkPaint.SCREEN_DENSITY);
        // Maps the endpoints from global into view coordinates in place, so getCursorTop and
        // getCursorBottom return view coordinates afterwards.
        Matrix matrix = new Matrix();
        getRenderer().getViewTransform(matrix);
        Helper.mapPoint(cursorBottom.x, cursorBottom.y, matrix, cursorBottom);
        Helper.mapPoint(cursorTop.x, cursorTop.y, matrix, cursorTop);

		caret.setPosition(cursorBottom, cursorTop);
		
		if (!cursorShown) {
			if (inkView != null)
				inkView.getInkCanvas().addDrawable(3, caret);
			startBlink();
			cursorShown = true;
		}
	}

	private void selectLastChar() {
		NodeSequence sequence = selectNodes(paragraphNode, CharNode.class);
		if (sequence != null && sequence.length() > 0) {
			charNode = (CharNode) sequence.nodeAt(sequence.length() - 1);
		}
	}

	/**
	 * Both the Timer and the TimerTask are nulled, because a cancelled Timer or TimerTask cannot
	 * be scheduled again; startBlink therefore creates fresh ones.
	 */
	void stopBlink() {
		caretBlinkOn = false;
		if (blinkTimer != null) {
			blinkTimer.cancel();
			blinkTimer = null;
		}
		if (blinkTask != null) {
			blinkTask.cancel();
			blinkTask = null;
		}
	}

	/**
	 * Shifts a global point by half a line height along the block's local y axis, adding when top
	 * is true and subtracting otherwise, then maps it back to global space for another hit test.
	 */
	private PointF anchorCursorAt(TextBlockNode textBlock, PointF point, boolean top) {
		Matrix matrix = getRenderer().getSelection().getNodeGlobalTransform(textBlock, false);

		Matrix inverse = new Matrix();
		matrix.invert(inverse);

		PointF invPoint = new PointF();
		Helper.mapPoint(point.x, point.y, inverse, invPoint);

		float lineHeight = getLineHeight(textBlock);
		if (top)
			invPoint.y += lineHeight / 2;
		else
			invPoint.y -= lineHeight / 2;

		PointF result = new PointF();
		Helper.mapPoint(invPoint.x, invPoint.y, matrix, result);

		return result;
	}

	/**
	 * Returns the first descendant of the given class, or null when the node cannot be flattened
	 * or has none; the cast is unchecked.
	 */
	private <T> T selectFirstNode(GraphicsNode node, Class<T> clazz) {
		if (node instanceof Flattenable) {
			NodeSequence sequence = ((Flattenable) node).select(clazz);
			if (sequence != null && sequence.length() > 0)
				return (T) sequence.nodeAt(0);
		}
		return null;
	}

	private NodeSequence selectNodes(GraphicsNode node, Class<?> clazz) {
		if (!(node instanceof Flattenable))
			return null;
		return ((Flattenable) node).select(clazz);
	}
	private InkRenderer getRenderer() {
		InkRenderer renderer = null;
		if (this.inkView != null)
		renderer = inkView.getInkEditor().getInkRenderer();
		return renderer;
	}
	private Selection getSelection() {
		InkRenderer renderer = getRenderer();
		return renderer != null ? renderer.getSelection() : null;
	}

	private float getIndent(ParagraphNode paragraphNode) {
		if (paragraphNode == null)
			return 0;

		TextIndent indent = paragraphNode.getAttribute(TextIndent.class);
		return indent != null ? indent.getValue() : 0;
	}

	/**
	 * Falls back to the density-scaled default when there is no block, renderer or layout.
	 */
	private float getLineHeight(TextBlockNode textBlockNode) {
		if (textBlockNode == null)
			return defaultLineHeight;

        InkRenderer renderer = getRenderer();
		if (renderer == null)
			return defaultLineHeight;

		LayoutInfo layoutInfo = renderer.getLayoutInfo(textBlockNode);
		if (layoutInfo == null)
			return defaultLineHeight;

		return layoutInfo.getLineHeight(-1);
	}

	/**
	 * Measures ascent plus descent for the block's TextSize, using a paint whose screen density is
	 * the window density divided by the view's horizontal scale (matrix value 0). For example,
	 * density 2 at zoom 2 gives density 1, so zooming does not change the measured height.
	 */
	private float getTextHeight(TextBlockNode textBlockNode) {
		float textHeight = 0;
		if (null == textBlockNode) {
			textHeight = defaultTextHeight;
			return textHeight;
		}

		TextSize textSize = textBlockNode.getAttribute(TextSize.class);
        if (textSize != null) {
			InkPaint paint = new InkPaint();
			float[] values = new float[9];
			Matrix matrix = new Matrix();
    		if (getRenderer() != null) {
				getRenderer().getViewTransform(matrix);
    			matrix.getValues(values);
    			// 窗口密度除以水平缩放比例
    			paint.setScreenDensity(inkView.getWindowdensity() / values[0]);
    		} else {
				paint.setScreenDensity(inkView.getWindowdensity());
    		}
    		// 设置画笔的文本大小
			paint.setTextSize(textSize.getValue());
			Paint.FontMetrics metrics = paint.getFontMetrics();
			textHeight = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
		} else {
			textHeight = defaultTextHeight;
		}
		return textHeight;
	}

	private RectF measureNode(GraphicsNode node) {
		InkRenderer renderer = getRenderer();
		if (renderer == null)
			return null;

		// The renderer is prepared before the node renderer is looked up and measured.
		renderer.prepareDraw();
		GraphicsNodeRenderer nodeRenderer = renderer.getGraphicsNodeRenderer(node);
		if (nodeRenderer == null)
			return null;

		return nodeRenderer.measure(true, true);
	}

	/**
	 * Hit point nearer the char's left edge: a char that starts a line keeps the caret before it,
	 * otherwise the anchor moves to the previous char with the caret after it. At paragraph index
	 * 0 the char becomes null and the paragraph-start position is used. Nearer the right edge, the
	 * caret goes after the char.
	 */
	private void resolveLineSide(PointF point) {
		RectF rect = measureNode(charNode);
		if (rect == null)
			return;
		Matrix matrix = getRenderer().getSelection().getNodeGlobalTransform(charNode, false);
		if (matrix == null)
			return;
		PointF leftTop = new PointF();
		Helper.mapPoint(rect.left, rect.top, matrix, leftTop);

		PointF rightTop = new PointF();
		Helper.mapPoint(rect.right, rect.top, matrix, rightTop);

		if (Math.abs(leftTop.x - point.x) <= Math.abs(rightTop.x - point.x)) {
			if (isCharLineStart()) {
				lineAfter = false;
			} else {
				NodeSequence nodeSequence = selectNodes(paragraphNode, CharNode.class);
				if (nodeSequence != null && nodeSequence.length() > 0) {
					int index = nodeSequence.indexOf(charNode);
					charNode = index > 0 ? (CharNode) nodeSequence.nodeAt(index - 1) : null;
				}
				lineAfter = true;
			}
		} else {
			lineAfter = true;
		}
	}
	/**
	 * Reports whether the anchored char is the first node of any laid-out line in the block.
	 */
	private boolean isCharLineStart() {
		InkRenderer renderer = getRenderer();
		LayoutInfo layoutInfo = renderer != null ? renderer.getLayoutInfo(textBlockNode) : null;
		int lineCount = layoutInfo.getLineCount();
		for (int i = 0; i < lineCount; i++) {
			NodeSequence lineNodeSequence = layoutInfo.getLineNodes(i);

			if (lineNodeSequence == null || lineNodeSequence.length() == 0)
				continue;

			GraphicsNode lineHead = lineNodeSequence.nodeAt(0);
			if (lineHead.equals(charNode))
				return true;
		}
		return false;
	}

	public Cursor(InkHost inkView) {
		this.inkView = inkView;
	}

	private boolean caretBlinkOn = true;
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds this Cursor. Timer ticks thus reach the canvas on that thread. Each tick toggles the
	 * caret on layer 3.
	 */
	Handler blinkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (caret != null) {
				if (caretBlinkOn)  // flag value is opposite, so is right here.
					inkView.getInkCanvas().addDrawable(3, caret);
				else
					inkView.getInkCanvas().removeDrawable(3, caret);
				caretBlinkOn = !caretBlinkOn;
			}
		}
	};

	/**
	 * Fires at once and then every 500 ms; the existing task and timer are reused while non-null.
	 */
	void startBlink() {
		if (blinkTask == null) {
			blinkTask = new TimerTask() {
				public void run() {
					blinkHandler.sendEmptyMessage(0);
				}
			};
		}
		if (blinkTimer == null) {
			blinkTimer = new Timer();
			blinkTimer.schedule(blinkTask, 0, BLINK_INTERVAL);
		}
	}

	/**
	 * Puts the anchor on the block's last char and that char's parent paragraph. If that parent is
	 * not a ParagraphNode or there are no chars, only the first paragraph is taken and charNode
	 * stays null.
	 */
	private void updateParagraphAnchor() {
		NodeSequence charNodes = textBlockNode.select(CharNode.class);
		if (charNodes != null && charNodes.length() > 0) {
			CharNode lastCharNode = (CharNode) charNodes.nodeAt(charNodes.length() - 1);
			CompositeGraphicsNode parent = lastCharNode.getParent();
			if (parent != null && parent instanceof ParagraphNode) {
				paragraphNode = (ParagraphNode) parent;
				charNode = lastCharNode;
			}
		}
	
		if (paragraphNode == null) {
			paragraphNode = selectFirstNode(textBlockNode, ParagraphNode.class);
		}
	}
}
