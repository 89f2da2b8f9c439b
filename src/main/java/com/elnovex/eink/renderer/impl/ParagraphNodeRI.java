/*
 * Breaks a paragraph's child renderers into lines, places them, and draws an end-of-paragraph
 * icon. When the layout flag is set, prepareDraw clears the old lines, reads the layout width,
 * then runs layoutLines. That method breaks lines greedily by desired width, records each line in
 * lineInfo, and positions the line's children through alignLine and layoutNodes. The resulting
 * content width and height feed getBounds and the Layoutable sizes a parent uses. layout() stores
 * an origin that getTransform and getLineRectF add as an offset. Style attributes are read from
 * this node, then from its direct parent, with built-in defaults.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.eink.data.AttributeOwner;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.impl.TextBlockNodeImpl;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.Layoutable;
import com.elnovex.eink.style.LineAlignmentSpan;
import com.elnovex.eink.style.LineSpacing;
import com.elnovex.eink.style.LineSpacingType;
import com.elnovex.eink.style.Padding;
import com.elnovex.eink.style.ParagraphAlignmentSpan;
import com.elnovex.eink.style.ParagraphLayoutWidth;
import com.elnovex.eink.style.TextBlockStyle;
import com.elnovex.eink.style.TextIndent;
import com.elnovex.eink.style.TextIndentType;
import com.elnovex.widget.ui.shape.resource.ResourceManager;

import java.util.List;
import java.util.ListIterator;

public class ParagraphNodeRI extends LayoutGraphicNodeRenderer implements Layoutable {
    /**
     * getLineSpacing multiplies this by screen density to get the default minimum line height, for
     * example density 2 gives 96. If density is 0 it falls back to 48.
     */
    public static final float AMOUNT_LINESPACE = 48.0f;
    public static final int SINGLE_LINESPACE = 1;


    /**
     * Used when neither this node nor its parent carries a ParagraphLayoutWidth attribute.
     */
    private static final float DEFAULT_LAYOUT_WIDTH = 30.0f;
    /**
     * Captured from the data in prepareDraw; getLineNodes slices it by positions found through
     * getNodeIndex.
     */
    private NodeSequence nodes;
    /**
     * Cached transform, rebuilt only while FLAG_TRANSFORM_DIRTY is set.
     */
    private Matrix matrix;
    private float layoutWidth;
    private RectF bounds;

    // 换行图标
    ResourceManager resourceManager = ResourceManager.getDefault();
    /**
     * Looked up once per instance, when the renderer is constructed.
     */
    Drawable enterIcon = resourceManager.getDrawable("eben_enter");

    private LineInfoList lineInfo = new LineInfoListImpl();
    private float originX = 0.0f;
    private int nodeCount = 0;
    private float originY = 0.0f;
    /**
     * -1 means no line has been added yet; addLine increments it before writing, so the first line
     * gets index 0.
     */
    private int currentLine = -1;
    private float contentHeight = 0.0f;
    private float contentWidth = 0.0f;
    /**
     * True until the first line break, so addIndent applies the first-line indent only to the
     * first line.
     */
    private boolean measuring = false;

    ParagraphNodeRI(GraphicsNode data) {
        super(data);
    }

    /**
     * Indent for every line after the first. First-line indentation gives 0 here, while hanging,
     * left and right give the indent value. An unknown type gives 0.
     */
    private float getRestLineIndent() {
        TextIndentType textIndentType = getTextIndentType();
        TextIndent textIndent = getTextIndent();
        int type = textIndentType.getType();
        switch (type) {
        case TextIndentType.INDENT_FIRSTLINE:
            return 0f;
        case TextIndentType.INDENT_HANGING:
            return textIndent.getValue();
        case TextIndentType.INDENT_LEFT:
            return textIndent.getValue();
        case TextIndentType.INDENT_RIGHT:
            return textIndent.getValue();
        }
        return 0;
    }

    private void drawEnterIcon(Canvas canvas, Rect mEnterBounds) {
        enterIcon.setBounds(mEnterBounds);
        enterIcon.draw(canvas);
    }

    /**
     * With no children, the icon goes 3 px right of the paragraph's left edge, using the bounds
     * mapped by the transform. Otherwise it goes 3 px right of the last child's measured and
     * mapped rect. In both cases y is then moved to the vertical middle of that rect.
     */
    private Rect getEnterIconRect() {
        List<GraphicsNodeRenderer> children = getChildren();
        float enterX, enterY, enterHeight;
        if (children == null || children.size() == 0) {
            RectF re = getBounds();
            RectF rectF = new RectF();
            getTransform().mapRect(rectF, re);
            enterX = rectF.left + 3;
            enterY = rectF.top;
            enterHeight = rectF.height();
        } else {
            GraphicsNodeRenderer lastNode = children.get(children.size() - 1);

            RectF rectF = lastNode.measure(true, false);
            RectF mappedRect = new RectF();

            getTransform().mapRect(mappedRect, rectF);

            enterX = mappedRect.right + 3;
            enterY = mappedRect.top;
            enterHeight = mappedRect.height();
        }
        enterY += enterHeight / 2;
        // This check comes after the position math, which never touches the drawable; a missing
        // icon makes draw skip it.
        if (enterIcon == null) {
            return null;
        }

        // Density is truncated to an int, so 1.5 scales the icon by 1 and 0.75 scales it by 0.
        int scale = (int)getPaint().getScreenDensity();
        return new Rect((int)enterX, (int)enterY,
                (int)enterX + enterIcon.getIntrinsicWidth() * scale,
                (int)enterY + enterIcon.getIntrinsicHeight() * scale);
    }

    private void resetLines() {
        currentLine = -1;
        if (lineInfo != null) {
            lineInfo.clear();
        }
    }

    /**
     * 断行排版
     */

    private void layoutLines() {

        // lineIndent is the running x of the current line, starting at the first-line indent, so
        // it also serves as that line's width including indent. childIndex counts the items placed
        // so far, minus one.
        float lineIndent = getFirstLineIndent();
        int lineStart = 0;
        float lineHeight = 0f;
        float sizeY = 0;
        float sizeX = 0;
        int childIndex = -1;
        float itemWidth, itemHeight;
        measuring = true;

        ListIterator<GraphicsNodeRenderer> iterator = listIterator();
        // 遍历所有 children
        while (iterator.hasNext()) {
            GraphicsNodeRenderer obj = iterator.next();
            if (!(obj instanceof Layoutable)) {
                continue;
            }

            // 当前 item 的属性
            Layoutable item = (Layoutable)obj;
            itemWidth = item.getDesiredWidth();

            // 未换行
            if (exceeds(itemWidth, layoutWidth)
                    && lineIndent == 0) {
                // An item wider than the layout stays on its empty line; the next item breaks.
            }

            // 当前 item 宽 + 当前行长 > 设定长，断行( 前段宽 + 当前行长 > 设定长)
            if (exceeds(itemWidth + lineIndent, layoutWidth) && lineIndent != 0) {
                // The current item would overflow, so the line built so far is closed. Example:
                // with width 100, zero indent and items 40, 40, 40, the third gives 120 > 100;
                // childIndex is 1, so the next line starts at 2, which is the third item.
                addLine(lineStart, sizeY, applyLineSpacing(lineHeight));
                lineStart = childIndex + 1;
                alignLine(lineStart, lineIndent);
                // Cleared only after the first closed line has been aligned, so addIndent gives
                // that line the first-line indent and later lines the rest indent.
                measuring = false;
                sizeY += applyLineSpacing(lineHeight);
                lineIndent = getRestLineIndent();
                lineHeight = 0;
            }


            itemHeight = item.getDesiredHeight();
            // The line is as tall as its tallest item, before spacing is applied.
            lineHeight = Math.max(lineHeight, itemHeight);
            lineIndent += itemWidth;

            // The content width is the widest line, indent included.
            sizeX = Math.max(sizeX, lineIndent);
            childIndex++;
        }
        // The last line is added even when there are no Layoutable children, so after layout there
        // is always at least one line and nodeCount may be 0.
        addLine(lineStart, sizeY, applyLineSpacing(lineHeight));

        // 对最后一行进行对齐
        int endIndex = childIndex + 1;
        alignLine(endIndex, lineIndent);

        sizeY += applyLineSpacing(lineHeight);

        contentHeight = sizeY;

        contentWidth = sizeX;
        nodeCount = endIndex;
    }

    /**
     * Left alignment is the default when no attribute is found.
     */
    private ParagraphAlignmentSpan getParagraphAlignment() {
        ParagraphAlignmentSpan defaultAlignment = new ParagraphAlignmentSpan(ParagraphAlignmentSpan.ALIGN_LEFT);
        ParagraphAlignmentSpan alignment = findAttribute(ParagraphAlignmentSpan.class);
        if (alignment != null) {
            return alignment;
        }
        return defaultAlignment;
    }
    /**
     * Indent for the first line: the value for first-line, left and right types, and 0 for
     * hanging, which applies its value to later lines.
     */
    private float getFirstLineIndent() {
        TextIndentType textIndentType = getTextIndentType();
        TextIndent textIndent = getTextIndent();
        int type = textIndentType.getType();
        switch (type) {
        case TextIndentType.INDENT_FIRSTLINE:
            return textIndent.getValue();
        case TextIndentType.INDENT_HANGING:
            return 0;
        case TextIndentType.INDENT_LEFT:
            return textIndent.getValue();
        case TextIndentType.INDENT_RIGHT:
            return textIndent.getValue();
        }
        return 0;
    }

    /**
     * Items sit on the line's bottom when no line alignment attribute is found.
     */
    private LineAlignmentSpan getLineAlignment() {
        LineAlignmentSpan defaultAlignment = new LineAlignmentSpan(LineAlignmentSpan.ALIGN_BOTTOM);
        LineAlignmentSpan alignment = findAttribute(LineAlignmentSpan.class);
        if (alignment != null) {
            return alignment;
        }
        return defaultAlignment;
    }

    /**
     * The spacing attribute wins; otherwise the default is the density-scaled amount described at
     * AMOUNT_LINESPACE.
     */
    private LineSpacing getLineSpacing() {
        float defaultLineSpace = getPaint().getScreenDensity() * AMOUNT_LINESPACE;
        if (defaultLineSpace == 0) {
            defaultLineSpace = AMOUNT_LINESPACE;
        }
        LineSpacing lineSpacing = new LineSpacing(defaultLineSpace);
        lineSpacing = findAttribute(LineSpacing.class);
        if (lineSpacing == null) {
            lineSpacing = new LineSpacing(defaultLineSpace);
        }
        return lineSpacing;
    }

    /**
     * With no attribute, spacing is treated as a minimum line height; see applyLineSpacing.
     */
    private LineSpacingType getLineSpacingType() {
        LineSpacingType lineSpacingType = new LineSpacingType(LineSpacingType.AMOUNT);
        lineSpacingType = findAttribute(LineSpacingType.class);
        if (lineSpacingType != null) {
            return lineSpacingType;
        }
        return new LineSpacingType(LineSpacingType.AMOUNT);
    }
    private ParagraphLayoutWidth getParagraphLayoutWidth() {
        ParagraphLayoutWidth defaultLayoutWidth = new ParagraphLayoutWidth(DEFAULT_LAYOUT_WIDTH);
        ParagraphLayoutWidth layoutWidth = findAttribute(ParagraphLayoutWidth.class);
        if (layoutWidth != null) {
            return layoutWidth;
        }
        return defaultLayoutWidth;
    }

    private TextIndent getTextIndent() {
        TextIndent textIndent = findAttribute(TextIndent.class);
        if (textIndent == null) {
            return new TextIndent(0);
        }
        return textIndent;
    }

    private TextIndentType getTextIndentType() {
        TextIndentType textIndentType = findAttribute(TextIndentType.class);
        if (textIndentType == null) {
            return new TextIndentType(TextIndentType.INDENT_FIRSTLINE);
        }
        return textIndentType;
    }

    /**
     * Copies the inherited transform, or starts from identity, then translates it by the origin
     * set in layout(). Clearing the flag keeps the result until something marks the transform
     * dirty again.
     */
    @Override
    protected Matrix getTransform() {
        if ((flags & FLAG_TRANSFORM_DIRTY) != 0) {
            Matrix transform = super.getTransform();
            if (transform != null) {
                matrix = new Matrix(transform);
            } else {
                matrix = new Matrix();
            }
            matrix.postTranslate(originX, originY);
            flags &= ~FLAG_TRANSFORM_DIRTY;
        }
        return matrix;
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);

        // 画回车提示
        AttributeOwner p = getData().getParent();
        // The icon is drawn only when the paragraph's data sits directly inside a
        // TextBlockNodeImpl.
        if (p instanceof TextBlockNodeImpl) {
            Rect mEnterBounds = getEnterIconRect();
            if (mEnterBounds == null) {
                return;
            }

            boolean ok = true;

            // 横排时，换行符号超出宽度则不显示
            TextBlockStyle tbs = p.getAttribute(TextBlockStyle.class);
            if (tbs != null && tbs.getValue().intValue() == 2) {
                Padding padding = findAttribute(Padding.class);
                if (padding != null) {
                    // The icon is hidden when its left edge is at or beyond the paragraph width
                    // plus the left padding.
                    if ((mEnterBounds.left) >= bounds.width() + padding.getValue().left) {
                        ok = false;
                    }
                }
            }

            if (ok) {
                drawEnterIcon(canvas, mEnterBounds);
            }
        }
    }

    @Override
    public RectF getBounds() {
        // An empty paragraph, or one with a single line, is sized to the full layout width and one
        // spaced text height. Otherwise it uses the measured content size. The result is cached
        // until FLAG_BOUNDS_DIRTY is set again.
        if ((flags & FLAG_BOUNDS_DIRTY) != 0) {
            bounds = super.getBounds();
            if (nodeCount == 0 || getLineCount() <= 1) {
                bounds.set(0, 0, layoutWidth, applyLineSpacing(getPaint()
                        .getTextHeight()));
            } else {
                bounds.set(0, 0, contentWidth, contentHeight);
            }
            flags &= ~FLAG_BOUNDS_DIRTY;
        }
        return bounds;
    }

    /**
     * Both sizes come from the last layoutLines run and are 0 before the first layout.
     */
    public float getDesiredHeight() {
        return contentHeight;
    }

    public float getDesiredWidth() {
        return contentWidth;
    }

    public int getLineCount() {
        return lineInfo.getLineCount();
    }


    /**
     * Line -1 or an empty paragraph gives one spaced text height. Otherwise the result is the gap
     * between this line's top and the next line's top.
     */
    public float getLineHight(int line) {
        if (line == -1 || nodeCount == 0) {
            return applyLineSpacing(getPaint().getTextHeight());
        } else {
            return lineInfo.getLineTop(line + 1) - lineInfo.getLineTop(line);
        }
    }


    /**
     * Converts the line's first child index into that child's data position in nodes. The end is
     * the next line's first position, or one past the last laid-out child for the final line.
     * Returns null when there are no children.
     */
    public NodeSequence getLineNodes(int line) {
        int startIndex = getNodeIndex(lineInfo.getLineStart(line));
        int endIndex;
        if (startIndex == -1) {
            return null;
        }
        if (line == lineInfo.getLineCount() - 1) {
            endIndex = getNodeIndex(nodeCount - 1) + 1;
        } else {
            endIndex = getNodeIndex(lineInfo.getLineStart(line + 1));
        }
        return nodes.subSequence(startIndex, endIndex);
    }


    /**
     * Rect of a line in parent coordinates, shifted by the origin. Its top is the line top, its
     * bottom is the line descent, and x follows the paragraph alignment. Example: width 100 and
     * line width 60 give an offset of 40 for right and 20 for center. Justified lines span the
     * full width except the last line. An unmatched alignment value leaves the result null.
     */
    public RectF getLineRectF(int line) {


        ParagraphAlignmentSpan alignment =  getParagraphAlignment();

        float top = lineInfo.getLineTop(line);
        float bottom = lineInfo.getLineDescent(line);
        float offsetX = 0;
        float offsetY = 0;
        float lineWidth = getLineWidth(line);
        float remainWidth = layoutWidth - lineWidth;
        RectF rect = null;

        switch (alignment.getValue()) {
        case ParagraphAlignmentSpan.ALIGN_RIGHT:
            offsetX = remainWidth;
            rect = new RectF(offsetX + originX, offsetY + top + originY, offsetX + originX + lineWidth, bottom + originY);
            break;
        case ParagraphAlignmentSpan.ALIGN_LEFT:
            rect = new RectF(originX, offsetY + top + originY, lineWidth + originX, bottom + originY);
            break;
        case ParagraphAlignmentSpan.ALIGN_CENTER:
            offsetX = remainWidth / 2;
            rect = new RectF(offsetX + originX, offsetY + top + originY, offsetX + originX + lineWidth, bottom + originY);
            break;
        case ParagraphAlignmentSpan.ALIGN_JUSTIFY:
            if (line == getLineCount() - 1) {
                rect = new RectF(originX, offsetY + top + originY, lineWidth + originX, bottom + originY);
            } else {
                rect = new RectF(originX, offsetY + top + originY, layoutWidth + originX, bottom + originY);
            }

            break;
        }
        return rect;
    }

    /**
     * Sums the desired widths of the children from this line's start to the next line's start, or
     * to nodeCount for the last line. Indent is not included. Each child is cast to CharNodeRI.
     */
    public float getLineWidth(int line) {
        int index = lineInfo.getLineStart(line);
        int lineEnd = lineInfo.getLineCount() - 1;
        int end = (line == lineEnd) ? nodeCount : lineInfo.getLineStart(line + 1);
        float width = 0;
        while (index < end) {
            width += ((CharNodeRI)getChildren().get(index)).getDesiredWidth();
            index++;

        }
  return width;
    }

    /**
     * The two arguments are used as the x and y origin. Marking the transform dirty makes
     * getTransform rebuild with the new translation.
     */
    public void layout(float width, float height) {
        originX = width;
        originY = height;
        markTransformDirty();
    }

    /**
     * 在此函数测量所有children，并且排版
     */
    public void measure() {
        layoutLines();
    }
    protected LineInfoList getLineInfo() {
        return lineInfo;
    }

    public void prepareDraw() {
        super.prepareDraw();

        // If getData returns null (data that is not a ParagraphNode), the lines are cleared but
        // the flag stays set, so layout is tried again on the next call.
        if (isLayoutNeeded()) {
            resetLines();
            if (getData() != null) {
                nodes = getData().getNodeSequence();
                // must before 'measure()'
                setLayoutWidth();

                measure();

                markLayoutDone();
            }
        }
    }
    public void setLayoutWidth() {
        ParagraphLayoutWidth layoutWidthSpan = getParagraphLayoutWidth();
        layoutWidth = layoutWidthSpan.getValue();
    }


    /**
     * Maps a child renderer index to the index of that child's data in nodes, or returns -1 when
     * there are no children.
     */
    private int getNodeIndex(int index) {
        int result = -1;

        if (getChildren() != null && getChildren().size() != 0) {
            Object child = getChildren().get(index);
            return nodes.indexOf(((GraphicsNodeRI)child).getData());
        }
        return result;
    }

    @Override
    public ParagraphNode getData() {
        Object obj = super.getData();
        if (obj instanceof ParagraphNode) {
            return (ParagraphNode)obj;
        } else {
            return null;
        }
    }

    /**
     * 增加行距
     */
    protected float applyLineSpacing(float lineY) {
        // With MULTIPLE, half the height times the value is added: height 20 with value 1 gives
        // 30, and with value 2 gives 40. Any other type treats the value as a minimum: 20 with 48
        // gives 48, while 60 stays 60.
        LineSpacingType lineSpacingType = getLineSpacingType();
        LineSpacing lineSpacing = getLineSpacing();
        if (lineSpacingType.getType() == LineSpacingType.MULTIPLE) {
            lineY += ((lineY / 2) * lineSpacing.getValue());
        } else {
            float fixedSpacing = lineSpacing.getValue();
            lineY = (lineY < fixedSpacing) ? fixedSpacing : lineY;
        }
        return lineY;
    }

    private float addIndent(float width) {
        return width + (measuring ? getFirstLineIndent() : getRestLineIndent());
    }

    /**
     * Appends a line whose descent is its top plus the spaced height, so the next line's top
     * equals this line's descent.
     */
    private void addLine(int start, float y, float lineY) {
        lineInfo.autoAddLine();
        currentLine++;
        lineInfo.setLineStart(currentLine, start);
        lineInfo.setLineTop(currentLine, y);
        lineInfo.setLineDescent(currentLine, y + lineY);
    }

    //end: 当前行的结束位置
    private void alignLine(int end, float lineWidth) {
        float remainWidth = layoutWidth - lineWidth;
        int start = lineInfo.getLineStart(currentLine);
        float lineY = lineInfo.getLineDescent(currentLine);
        float lineTop = lineInfo.getLineTop(currentLine);
        ParagraphAlignmentSpan alignment = getParagraphAlignment();
        float lineX = 0;
        float justifyStep = 0;

        int nodesPerLine = end - start;
        switch (alignment.getValue()) {
        case ParagraphAlignmentSpan.ALIGN_LEFT:
            lineX = 0;
            break;
        case ParagraphAlignmentSpan.ALIGN_CENTER:
            lineX = remainWidth / 2;
            break;
        case ParagraphAlignmentSpan.ALIGN_RIGHT:
            lineX = remainWidth;
            break;
        case ParagraphAlignmentSpan.ALIGN_JUSTIFY:
            // 最后一行不做两端对齐
            if (getChildren() != null && end < getChildren().size()) {
                if (nodesPerLine != 1) {
                    justifyStep = (remainWidth) / (nodesPerLine - 1) ;
                }
            }

            break;
        default:
            lineX = -1;
            break;
        }
        layoutNodes(start, end, lineX, lineTop, lineY, justifyStep);
    }

    /**
     * 安置一行中的children.
     */
    private void layoutNodes(int startIndex, int endIndex, float lineX,
            float top, float lineY, float justifyStep) {
        // Each item's x is the running x plus the current indent, and its y comes from vertical
        // alignment. x then advances by the item width plus the justify step.
        float x = lineX;
        for (int i = startIndex; i < endIndex; i++) {
            Layoutable item = (Layoutable)getChildren().get(i);
            item.layout(addIndent(x), alignVertically(top, lineY, item.getDesiredHeight()));
            x = x + item.getDesiredWidth() + justifyStep;
        }
    }

    /**
     * Example with top 0, bottom 48 and item height 20: top gives 0, center gives 14, bottom gives
     * 28. An unknown alignment gives 0.
     */
    private float alignVertically(float startY, float lineY, float height) {
        final int aligenment = getLineAlignment().getValue();
        float y = 0;
        switch(aligenment) {
        case LineAlignmentSpan.ALIGN_TOP:
            y = startY;
            break;
        case LineAlignmentSpan.ALIGN_CENTER:
            y = startY + (lineY - startY - height) / 2;
            break;
        case LineAlignmentSpan.ALIGN_BOTTOM:
            y = lineY - height;
            break;
        }
        return y;
    }

    /**
     * Returns this renderer's attribute if present, otherwise the parent's value, which may still
     * be null. Every caller above substitutes a default for null.
     */
    private <T> T findAttribute(Class<T> clazz) {
        T result = getAttribute(clazz);

        if (result != null) {
            return result;
        }

        // Only the direct parent is read, whether or not it is a TextBlockNodeRI.
        while (getParent() != null) {
            result = getParent().getAttribute(clazz);

            if (getParent() instanceof TextBlockNodeRI) {
                break;
            }
            break;
        }

        return result;
    }

    /**
     * The comparison is strict, so an item that exactly fills the remaining width (100 of 100)
     * still fits on the line.
     */
    private boolean exceeds(float size, float layoutSize) {
        if ( size > layoutSize) {
            return true;
        } else  {
            return false;
        }
    }
}
