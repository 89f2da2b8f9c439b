/*
 * Lays out a vertical stack of child renderers inside the rectangle given by the LayoutRectF
 * attribute, draws a background fill clipped to its own bounds, and maps a line index across the
 * whole block to one paragraph and a line inside it. prepareDraw first pushes the content width
 * (layout width minus left and right padding) to every ParagraphNodeRI child, then lets the base
 * class prepare, and only when layout is needed runs measure to place children top to bottom.
 * Bounds, outline and transform are cached and rebuilt only while their dirty bit is set in flags.
 * Every setAttribute call invalidates both layout and children.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.LayoutInfo;
import com.elnovex.eink.renderer.Layoutable;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Padding;
import com.elnovex.eink.style.ParagraphLayoutWidth;
import com.elnovex.eink.style.TextBlockBackground;
import com.elnovex.eink.style.TextBlockScroll;

import java.util.List;
import java.util.ListIterator;

public class TextBlockNodeRI extends LayoutGraphicNodeRenderer implements LayoutInfo {

    /**
     * Fill used when no TextBlockBackground attribute is present.
     */
    private static final Integer DEFAULT_BACKGROUND = 0xFFFEF8E5;

    /**
     * Local bounds, rebuilt only while FLAG_BOUNDS_DIRTY is set; the same RectF is reused, so a
     * reference handed out earlier sees later updates.
     */
    private RectF cachedBounds;
    /**
     * Rectangle path matching cachedBounds, rebuilt while FLAG_OUTLINE_DIRTY is set.
     */
    private Path cachedOutline;
    /**
     * Parent transform plus the layout-rect offset, rebuilt while FLAG_TRANSFORM_DIRTY is set.
     */
    private Matrix cachedMatrix;

    private float childsHeight;

    TextBlockNodeRI(GraphicsNode node) {
        super(node);
    }

    /**
     * Sums the desired heights of all children; each child must implement Layoutable, or the cast
     * throws ClassCastException.
     */
    private void updateChildsHeight() {
        childsHeight = 0;
        List<GraphicsNodeRenderer> list = getChildren();
        for (GraphicsNodeRenderer s : list) {
            Layoutable layoutChild = (Layoutable) s;
            float height = layoutChild.getDesiredHeight();
            childsHeight += height;
        }
    }

    /**
     * Content width is the layout width less the horizontal padding; for example, width 1536 with
     * left and right padding of 20 gives 1496. Returns 0 when there is no layout rect.
     */
    private float computeLayoutWidth() {
        RectF rect = getLayoutRect();
        RectF padding = getPaddingRect();
        if (rect != null && padding != null) {
            return rect.width() - padding.left - padding.right;
        }
        return 0;
    }

    /**
     * Never returns null: with no Padding attribute it gives an empty RectF, so callers read zero
     * edges without a null check.
     */
    private RectF getPaddingRect() {
        RectF result = new RectF();

        Padding padding = getAttribute(Padding.class);
        if (padding != null) {
            result = padding.getValue();
        }

        return result;
    }

    private float getScrollOffset() {
        float result = 0;

        TextBlockScroll scroll = getAttribute(TextBlockScroll.class);
        if (scroll != null) {
            result = scroll.getValue();
        }

        return result;
    }

    /**
     * Every paragraph child gets the same width; other kinds of children are skipped.
     */
    private void updateParagraphWidths() {
        float layoutWidth = computeLayoutWidth();

        List<GraphicsNodeRenderer> list = getChildren();
        for (GraphicsNodeRenderer s : list) {
            if (s instanceof ParagraphNodeRI) {
                s.setAttribute(new ParagraphLayoutWidth(layoutWidth));
            }
        }
    }

    @Override
    protected void drawContent(Canvas canvas, InkPaint paint) {
        // Save and restore keep the clip from reaching anything drawn later on the same canvas.
        canvas.save();

        Integer backgroundColor = getBackgroundColor();
        if (null != backgroundColor) {
            RectF rectBounds = getBounds();
            // The clip is set before super.drawContent, so it also cuts off children that fall
            // outside the block, such as scrolled-away lines.
            canvas.clipRect(rectBounds);

            Paint pBg = new Paint();
            pBg.setColor(backgroundColor);
            canvas.drawRect(rectBounds, pBg);
        }

        super.drawContent(canvas, paint);

        canvas.restore();
    }

    @Override
    protected Matrix getTransform() {
        // The layout rect's top-left corner is pre-translated, so it is applied to points before
        // the parent transform; a rect with left 0 and top 148 maps the local point (0,0) to
        // (0,148) first.
        if ((flags & FLAG_TRANSFORM_DIRTY) != 0) {
            RectF layoutRect = getLayoutRect();

            Matrix transform = super.getTransform();
            if (transform != null) {
                // Copies the parent matrix, so the translation below leaves the base class's
                // matrix untouched.
                cachedMatrix = new Matrix(transform);
            } else {
                cachedMatrix = new Matrix();
            }
            if (layoutRect != null) {
                cachedMatrix.preTranslate(layoutRect.left, layoutRect.top);
            }

            flags &= ~FLAG_TRANSFORM_DIRTY;
        }
        return cachedMatrix;
    }

    @Override
    public RectF getBounds() {
        if ((flags & FLAG_BOUNDS_DIRTY) != 0) {
            if (getData() != null) {
                RectF layoutRect = getLayoutRect();
                if (layoutRect == null) {
                    // With no layout rect, the base class supplies the bounds.
                    cachedBounds = super.getBounds();
                } else {
                    if (cachedBounds == null) {
                        // Bounds are local to the block, so a layout rect (0,148,1536,1712) gives
                        // (0,0,1536,1564).
                        cachedBounds = new RectF(0, 0, layoutRect.width(), layoutRect.height());
                    } else {
                        cachedBounds.set(0, 0, layoutRect.width(), layoutRect.height());
                    }
                }
            } else {
                cachedBounds = null;
            }
            flags &= ~FLAG_BOUNDS_DIRTY;
        }
        return cachedBounds;
    }

    @Override
    public float getChildsHeight() {
        // Recomputed on every call rather than cached.
        updateChildsHeight();
        return childsHeight;
    }

    @Override
    public int getLineCount() {
        int lineCount = 0;
        ListIterator<GraphicsNodeRenderer> iter = listIterator();
        while (iter.hasNext()) {
            // Every child is cast to ParagraphNodeRI, so any other kind of child throws
            // ClassCastException here.
            ParagraphNodeRI paragraphRI = (ParagraphNodeRI) iter.next();
            if (null != paragraphRI) {
                lineCount += paragraphRI.getLineCount();
            }
        }

        return lineCount;
    }

    @Override
    public float getLineHeight(int line) {
        // Each line query turns the block-wide index into a paragraph plus a local index, and
        // returns 0 or null when the index is past the last line.
        ParagraphNodeRI pNode = findParagraphByLine(line);
        if (null == pNode) {
            return 0;
        }
        return pNode.getLineHight(getLocalLineIndex(line));
    }

    @Override
    public NodeSequence getLineNodes(int line) {
        ParagraphNodeRI pNode = findParagraphByLine(line);
        if (null == pNode) {
            return null;
        }
        return pNode.getLineNodes(getLocalLineIndex(line));
    }

    @Override
    public RectF getLineRectF(int line) {
        ParagraphNodeRI pNode = findParagraphByLine(line);
        if (null == pNode) {
            return null;
        }
        return pNode.getLineRectF(getLocalLineIndex(line));
    }

    @Override
    public float getLineWidth(int line) {
        ParagraphNodeRI pNode = findParagraphByLine(line);
        if (null == pNode) {
            return 0;
        }
        return pNode.getLineWidth(getLocalLineIndex(line));
    }

    @Override
    public Path getOutline() {
        if ((flags & FLAG_OUTLINE_DIRTY) != 0) {
            // The outline follows the current bounds; when the bounds are null, the outline is
            // null as well.
            RectF rect = getBounds();
            if (rect != null) {
                if (cachedOutline == null) {
                    cachedOutline = new Path();
                } else {
                    // Rewinding clears the old rectangle but keeps the Path object for reuse.
                    cachedOutline.rewind();
                }
                cachedOutline.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CW);
            } else {
                cachedOutline = null;
            }
            flags &= ~FLAG_OUTLINE_DIRTY;
        }
        return cachedOutline;
    }

    /**
     * Places children from the padding's top-left corner, each shifted by the scroll offset. With
     * padding top 10, scroll -50 and heights 100 and 80, the first child is placed at y=-40 and
     * the second at y=60. Children that are not Layoutable are skipped and do not advance y.
     */
    protected void measure() {
        RectF rect = getPaddingRect();
        float x = rect.left;
        float y = rect.top;

        ListIterator<GraphicsNodeRenderer> iterator = listIterator();
        while (iterator.hasNext()) {
            GraphicsNodeRI paragraphRI = (GraphicsNodeRI) iterator.next();
            if (paragraphRI instanceof Layoutable) {
                Layoutable layoutChild = (Layoutable) paragraphRI;
                layoutChild.layout(x, y + getScrollOffset());
                float height = layoutChild.getDesiredHeight();
                y += height;
            }
        }
    }

    protected Integer getBackgroundColor() {

        // Used unless a TextBlockBackground attribute overrides it.
        Integer result = DEFAULT_BACKGROUND;

        TextBlockBackground background =
                getAttribute(TextBlockBackground.class);
        if (null != background) {
            result = background.getValue();
        }

        return result;
    }

    protected RectF getLayoutRect() {
        LayoutRectF layoutRect = getAttribute(LayoutRectF.class);
        if (layoutRect == null) {
            // Callers handle null: bounds fall back to the base class, width becomes 0 and no
            // translation is added.
            return null;
        }
        return layoutRect.getValue();
    }

    @Override
    public void prepareDraw() {
        // Widths must be set before super.prepareDraw so that paragraphs prepare with the current
        // width; measure then runs once, and markLayoutDone stops it repeating until the next
        // invalidation.
        updateParagraphWidths();
        super.prepareDraw();
        if (isLayoutNeeded()) {
            measure();
            markLayoutDone();
        }
    }

    @Override
    public void setAttribute(Object attr) {
        super.setAttribute(attr);
        // Any attribute, including one that only affects drawing, triggers a full relayout of the
        // block and its children.
        invalidateLayout();
        invalidateChildren();
    }

    private int getLocalLineIndex(int line) {

        int count = 0;
        ListIterator<GraphicsNodeRenderer> iter = listIterator();
        while (iter.hasNext()) {
            ParagraphNodeRI node = (ParagraphNodeRI) iter.next();
            count += node.getLineCount();
            if (count >= line + 1) {
                return line - (count - node.getLineCount());
            }
        }

        return -1;
    }

    private ParagraphNodeRI findParagraphByLine(int line) {
        int lineCount = -1;
        ListIterator<GraphicsNodeRenderer> iter = listIterator();
        while (iter.hasNext()) {
            ParagraphNodeRI node = (ParagraphNodeRI) iter.next();
            lineCount += node.getLineCount();
            if (lineCount >= line) {
                return node;
            }
        }
        return null;
    }
}
