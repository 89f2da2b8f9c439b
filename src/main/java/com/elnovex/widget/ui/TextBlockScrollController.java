/*
 * Keeps a vertical scroll offset for text blocks whose laid-out content is taller than their
 * padded layout rect, and stores it as a TextBlockScroll attribute on the block's renderer. A
 * finger touch chooses the text block under the point. Each move over a scrollable block adds the
 * vertical drag distance to the stored offset, clamps it through getScroll, stores it, asks the
 * handler to refresh the cursor and invalidates the block's transformed bounds. The
 * anchorLayoutScroll methods re-check a block after layout: they zero the offset of a block that
 * no longer overflows, and otherwise may copy the offset into the view attributes under
 * KEY_TEXTBLOCK_SCROLL. The layout, padding and transform helpers read the current textBlockNode
 * and its cached graphicsNodeRenderer, so setTextBlockNode has to run before them.
 */
package com.elnovex.widget.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.LayoutInfo;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Padding;
import com.elnovex.eink.style.TextBlockScroll;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.util.Helper;
import com.elnovex.widget.Attributes;
import com.elnovex.widget.InkView;

public class TextBlockScrollController {
    private Handler handler;
    private TextBlockNode textBlockNode;
    private GraphicsNodeRenderer graphicsNodeRenderer;
    /**
     * Position of the previous DOWN or MOVE event, so that each MOVE scrolls by the distance since
     * the last event rather than since the touch began.
     */
    private PointF lastTouchPoint = new PointF();
    /**
     * Reused as the raw drag delta in handleFinger and as the clamped offset inside getScroll;
     * getScroll reloads it from the stored attribute before adding to it.
     */
    private float scrollOffset;
    private Attributes attributes;
    private InkView inkView;

    /**
     * Overscroll slack in layout units: getScroll lets the offset pass either limit by up to this
     * amount before snapping it back to that limit.
     */
    private static final float SCROLL_MARGIN = 5.0f;

    private TextBlockInputUI inputUI;

    /**
     * The ink view is read once from inputUI here, while the cursor is fetched from inputUI on
     * each use; scroll values are published to the attributes of this view.
     */
    public TextBlockScrollController(TextBlockInputUI inputUI) {
        this.inputUI = inputUI;
        setInkView(inputUI.getInkView());
    }

    private void setInkView(InkView inkView) {
        this.inkView = inkView;
        this.attributes = this.inkView.getAttributes();
    }

    private boolean isScrollable() {
        LayoutInfo info = getLayoutInfo();
        if (info == null) {
            return false;
        }

        // getLayoutRect dereferences graphicsNodeRenderer, so a node whose renderer is missing
        // fails here rather than returning false.
        if (getLayoutRect() == null) {
            return false;
        }

        // Scrollable only when the laid-out children are taller than the rect's inner height; a
        // block with layout info but no layout rect is not scrollable.
        return getLayoutInfo().getChildsHeight() > (getLayoutRect()
                .height() - getPadding().top - getPadding().bottom);
    }

    private RectF getTransformedBounds() {
        RectF layoutRect = getLayoutRect();
        Matrix matrix = getTransform();

        // With no Transform attribute the layout rect is returned unmapped; otherwise it is mapped
        // through the matrix into a separate rect.
        if (layoutRect == null) {
            return null;
        } else if (matrix == null) {
            return layoutRect;
        } else {
            RectF transformedBounds = new RectF();
            Helper.mapRect(layoutRect, matrix, transformedBounds);

            return transformedBounds;
        }
    }

    /**
     * Used as the fallback current block when none was set; gives null when the input UI has no
     * cursor.
     */
    private TextBlockNode findCursorTextBlock() {
        Cursor cursor = inputUI.getCursor();
        return cursor == null ? null : cursor.getTextBlockNode();
    }

    private InkRenderer getInkRenderer() {
        return inkView != null ? inkView.getInkEditor().getInkRenderer() : null;
    }

    private LayoutInfo getLayoutInfo() {
        return getInkRenderer().getLayoutInfo(textBlockNode);
    }

    /**
     * Gives an all-zero rect when the block has no Padding attribute, so the scroll math then
     * treats the whole layout rect as viewable.
     */
    private RectF getPadding() {
        RectF padding = new RectF();
        Padding paddingAttrs = textBlockNode.getAttribute(Padding.class);

        if (paddingAttrs != null) {
            padding = paddingAttrs.getValue();
        }

        return padding;
    }

    private Matrix getTransform() {
        com.elnovex.eink.style.Transform transform = graphicsNodeRenderer
                .getAttribute(com.elnovex.eink.style.Transform.class);
        if (transform == null) {
            return null;
        } else {
            return transform.getValue();
        }
    }

    /**
     * Adopts the cursor's block when no node is current, and looks its renderer up afresh instead
     * of using the cached field.
     */
    private void resetScroll() {
        if (textBlockNode == null) {
            textBlockNode = findCursorTextBlock();
        }

        getInkRenderer().getGraphicsNodeRenderer(textBlockNode).setAttribute(new TextBlockScroll(0));
    }

    /**
     * Resets the scroll of a non-scrollable text block, otherwise publishes its
     * current scroll value and invalidates its bounds.
     * 
     * @return true for a text block of style 2 when isSoloTextBlock is set,
     *         otherwise false.
     */
    public boolean anchorLayoutScroll(TextBlockNode textBlockNode, boolean isSoloTextBlock) {
        // Switching the node also re-fetches the cached renderer that the layout helpers below
        // read.
        setTextBlockNode(textBlockNode);
        TextBlockScroll textBlockScroll = null;

        if (graphicsNodeRenderer == null) {
            return false;
        }

        textBlockScroll = graphicsNodeRenderer.getAttribute(TextBlockScroll.class);

        float oldScroll = (textBlockScroll == null ? 0 : textBlockScroll.getValue());

        // A block that now fits has any leftover offset cleared to zero; an offset already at zero
        // is left alone, so no attribute is written.
        if (!isScrollable()) {
            // TextBlock isn't Scrollable.
            if (oldScroll != 0) {
                resetScroll();
            }
            return false;
        }

        // Style value 2 on a solo block returns true before any publishing or invalidation, and
        // the stored offset is left as it is.
        TextBlockStyle style = textBlockNode.getAttribute(TextBlockStyle.class);
        if (style != null) {
            if (isSoloTextBlock && style.getValue() == 2) {
                return true;
            }
        }

        NodeSequence textNodeSequence = this.textBlockNode.getNodeSequence();
        if (textNodeSequence == null || textNodeSequence.length() == 0) {
            return false;
        }

        float childsHeight = getLayoutInfo().getChildsHeight();
        float layoutHeight = getLayoutRect().height();
        float paddingTop = getPadding().top;
        float paddingBottom = getPadding().bottom;

        // With no character node at the cursor, the method stops before publishing the offset or
        // invalidating the view.
        if (inputUI.getCursor().getCharNode() == null) {
            return false;
        }

        textBlockScroll = graphicsNodeRenderer.getAttribute(TextBlockScroll.class);

        // A missing scroll attribute is published as 0.
        attributes.putValue("KEY_TEXTBLOCK_SCROLL", textBlockScroll == null ? 0
                : textBlockScroll.getValue());

        // Invalidation uses the transformed bounds so that the redrawn area follows the block's
        // Transform.
        getInkRenderer().onInvalidate(getTransformedBounds());

        return false;
    }

    /**
     * Insets the given bounds by the current block's padding on each side; for example, bounds
     * 0,0,200,100 with padding 10 all round give 10,10,190,90.
     */
    public RectF getBoundsByPadding(RectF layoutBounds) {
        RectF padding = getPadding();

        return new RectF(layoutBounds.left + padding.left,
                layoutBounds.top + padding.top,
                layoutBounds.right - padding.right,
                layoutBounds.bottom - padding.bottom);

    }

    /**
     * Adds the delta to the stored offset and clamps the sum between minus the overflow and
     * padding.top. The result is returned but not stored; callers wrap it in a TextBlockScroll
     * themselves.
     */
    public float getScroll(float scroll) {
        if (textBlockNode == null) {
            textBlockNode = findCursorTextBlock();
        }

        if (textBlockNode == null) {
            return 0;
        }

        TextBlockScroll textBlockScroll = getInkRenderer().getGraphicsNodeRenderer(textBlockNode)
                .getAttribute(TextBlockScroll.class);
        // A block with no stored offset gets 0 written and the delta is dropped, so that call only
        // initialises the attribute.
        if (textBlockScroll == null) {
            resetScroll();
            return 0;
        }

        scrollOffset = textBlockScroll.getValue();

        scrollOffset = scrollOffset + scroll;

        RectF padding = getPadding();

        // Top limit example: with padding.top 10, a stored -5 plus a delta of 25 gives 20, which
        // exceeds 15 and snaps to 10; a sum of 14 stays as it is, within the margin.
        if (scrollOffset > padding.top + SCROLL_MARGIN) {
            scrollOffset = padding.top;

            return scrollOffset;
        }

        float boundsHeight = getLayoutRect().height();
        float viewableBoundsHeight = boundsHeight - (padding.top + padding.bottom);
        float contentHeight = getLayoutInfo().getChildsHeight();
        // maxScroll is how far the content overflows: a layout height of 200, padding of 10 and 10
        // and children of 500 give a viewable 180 and maxScroll 320, so sums below -325 snap to
        // -320 while -322 passes unchanged.
        float maxScroll = contentHeight - viewableBoundsHeight;

        // Clamp to the bottom once the overscroll exceeds SCROLL_MARGIN
        if (scrollOffset < -(maxScroll + SCROLL_MARGIN)) {
            scrollOffset = -maxScroll;

            return scrollOffset;
        }

        return scrollOffset;
    }

    /**
     * Handles a finger touch that scrolls the text block; always returns true.
     * 
     * @param event
     */
    public boolean handleFinger(MotionEvent event) {
        // Only Y drives scrolling; X matters only for the hit test on ACTION_DOWN. Actions other
        // than DOWN, UP and MOVE fall through untouched.
        float currentX = event.getX();
        float currentY = event.getY();
        boolean ret = true;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:

            // Messages MSG_HIDE_PASTE and MSG_REFRESH_CURSOR are interpreted by whoever owns the
            // handler; setHandler must be called before any touch reaches this method, or the send
            // fails on a null handler.
            handler.sendEmptyMessage(TextBlockInputUI.MSG_HIDE_PASTE);

            lastTouchPoint.set(currentX, currentY);

            Selection selection = getInkRenderer().getSelection();
            // The filter accepts only TextBlockNode hits, which is what lets the result be cast to
            // TextBlockNode. A touch outside any text block keeps the previously chosen block.
            GraphicsNode node = selection.getNode(lastTouchPoint, selectionFilter);
            if (node != null) {
                setTextBlockNode((TextBlockNode) node);
            }
            break;

        case MotionEvent.ACTION_UP:
            // On release, the offset reached during the drag is published to the view attributes
            // under the same key anchorLayoutScroll uses.
            if (textBlockNode != null && graphicsNodeRenderer != null && isScrollable()) {
                TextBlockScroll textBlockScroll = graphicsNodeRenderer
                        .getAttribute(TextBlockScroll.class);

                attributes.putValue("KEY_TEXTBLOCK_SCROLL",
                        textBlockScroll == null ? 0 : textBlockScroll.getValue());

            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (textBlockNode != null && graphicsNodeRenderer != null && isScrollable()) {
                // Positive when the finger moves down since the last event; for example, a move
                // from y 300 to 288 gives -12, pulling the content up by 12 before clamping.
                scrollOffset = currentY - lastTouchPoint.y;

                TextBlockScroll textBlockScroll = new TextBlockScroll(getScroll(scrollOffset));

                graphicsNodeRenderer.setAttribute(textBlockScroll);

                // The refresh is requested after the new offset is stored, so the message handler
                // sees the scrolled position.
                handler.sendEmptyMessage(TextBlockInputUI.MSG_REFRESH_CURSOR);

                // Moving the reference point after each move keeps the next delta incremental
                // instead of cumulative from the touch-down point.
                lastTouchPoint.set(currentX, currentY);

                getInkRenderer().onInvalidate(getTransformedBounds());
            }
            break;
        }

        return ret;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setTextBlockNode(TextBlockNode textBlockNode) {
        this.textBlockNode = textBlockNode;
        graphicsNodeRenderer = getInkRenderer().getGraphicsNodeRenderer(this.textBlockNode);
    }

    protected RectF getLayoutRect() {
        // Reads the cached renderer, so it needs setTextBlockNode to have run; gives null when the
        // renderer has no LayoutRectF attribute.
        LayoutRectF layoutRectAttr = graphicsNodeRenderer.getAttribute(LayoutRectF.class);

        if (layoutRectAttr == null) {
            return null;
        }

        return layoutRectAttr.getValue();
    }

    /**
     * Measure given node's rect.
     * 
     * @param node Given Node.
     * @return Node's Bounds.
     */
    RectF measureNode(GraphicsNode node) {
        InkRenderer inkRenderer = getInkRenderer();

        // Gives null when there is no ink view to obtain a renderer from.
        return inkRenderer != null ? inkRenderer.measure(node, true) : null;
    }

    private RectF measureNodeBounds(GraphicsNode node, boolean ignoreClip) {
        GraphicsNodeRenderer nodeRenderer = getInkRenderer().getGraphicsNodeRenderer(node);

        return nodeRenderer != null ? nodeRenderer.measure(true, ignoreClip) : null;
    }

    float getNodeScroll(TextBlockNode textBlockNode) {
        // Reads the offset of any given block without changing the current node; a block with no
        // attribute reports 0.
        GraphicsNodeRenderer nodeRenderer = getInkRenderer().getGraphicsNodeRenderer(textBlockNode);

        TextBlockScroll scroll = nodeRenderer.getAttribute(TextBlockScroll.class);

        return scroll != null ? scroll.getValue() : 0;
    }

    private Selection.Filter selectionFilter = new Selection.Filter() {
        @Override
        public boolean onSelect(GraphicsNode node) {
            return node instanceof TextBlockNode;
        }
    };

    private void shiftRectVertically(RectF rect, float distance) {
        rect.top += distance;
        rect.bottom += distance;
    }

    public interface OnTextPatternScrollListener {
        void onTextPatternAction(boolean isScrollbarEmpty);
    }

    /**
     * Like {@link #anchorLayoutScroll(TextBlockNode, boolean)}, but first
     * scrolls the text block when the cursor lies below its bounds.
     * 
     * @return true for a text block of style 2 when isSoloTextBlock is set,
     *         otherwise false.
     */
    public boolean anchorLayoutScroll(TextBlockNode textBlockNode,
            boolean isSoloTextBlock,
            Cursor cursor) {
        // Steps match the two-argument overload up to the point where the text sequence is
        // checked; the cursor adjustment below is added on top.
        setTextBlockNode(textBlockNode);
        TextBlockScroll textBlockScroll = null;
        if (graphicsNodeRenderer == null) {
            return false;
        }

        textBlockScroll = graphicsNodeRenderer.getAttribute(TextBlockScroll.class);

        float oldScroll = (textBlockScroll == null ? 0 : textBlockScroll.getValue());

        if (!isScrollable()) {
            // TextBlock isn't Scrollable.
            if (oldScroll != 0) {
                resetScroll();
            }
            return false;
        }

        TextBlockStyle style = textBlockNode.getAttribute(TextBlockStyle.class);

        if (style != null) {
            if (isSoloTextBlock && style.getValue() == 2) {
                return true;
            }
        }

        NodeSequence textNodeSequence = this.textBlockNode.getNodeSequence();
        if (textNodeSequence == null || textNodeSequence.length() == 0) {
            return false;
        }

        float childsHeight = getLayoutInfo().getChildsHeight();
        float layoutHeight = getLayoutRect().height();
        float paddingTop = getPadding().top;
        float paddingBottom = getPadding().bottom;

        PointF cursorBottom = null;
        // The block is measured before the cursor is relocated, and then the cursor's bottom point
        // is compared with the measured bottom edge.
        RectF rectf = measureNode((GraphicsNode) textBlockNode);
        cursor.locateCursor();
        cursorBottom = cursor.getCursorBottom();

        // When the cursor lies below the block, the offset moves by a fixed negative step of 97
        // through getScroll, so the clamping limits still apply; each call applies the step once.
        if (cursorBottom.y > rectf.bottom) {
            TextBlockScroll t = new TextBlockScroll(getScroll(-97));

            graphicsNodeRenderer.setAttribute(t);
        }

        if (inputUI.getCursor().getCharNode() == null) {
            return false;
        }

        // Re-read after the possible step above, so the published value includes it.
        textBlockScroll = graphicsNodeRenderer.getAttribute(TextBlockScroll.class);

        attributes.putValue("KEY_TEXTBLOCK_SCROLL", textBlockScroll == null ? 0
                : textBlockScroll.getValue());

        getInkRenderer().onInvalidate(getTransformedBounds());

        return false;
    }

}
