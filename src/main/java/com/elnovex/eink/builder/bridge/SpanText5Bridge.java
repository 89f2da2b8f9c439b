/*
 * Turns an element whose children are span blocks into span text nodes attached to an existing
 * composite node. buildGraphicsNode walks the children and passes each block named 2240 to
 * buildSpanText. buildSpanText gives each block one paragraph, with a handwriting text node for
 * each character of its text children. buildGraphicsNode then lays each block across the full
 * width inside the margins and gives it a fixed text size and the parent's color. The margins
 * field is shared state: setMargins must be called before building for the margins to take effect.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.HandwritingTextNode;
import com.elnovex.eink.data.SpanTextNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.impl.CharNodeImpl;
import com.elnovex.eink.style.ForegroundColor;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.TextFont;
import com.elnovex.eink.style.TextIndent;
import com.elnovex.eink.style.TextSize;

import java.util.ArrayList;
import java.util.List;

public class SpanText5Bridge extends AbstractBridge {

    /**
     * Text size put on every span block, whatever the source element holds.
     */
    private static final float DEFAULT_TEXT_SIZE = 30f;

    /**
     * Insets used by every later buildGraphicsNode call; they are all zero until setMargins
     * replaces them.
     */
    private Rect margins;

    public SpanText5Bridge() {
        margins = new Rect(0, 0, 0, 0);
    }

    @Override
    public int getLocalName() {
        return 2176;
    }

    @Override
    public GraphicsNode buildGraphicsNode(GraphicsNode graphicsNode, Element element) {
        // Width and height are read before the empty check, so attributes 64 and 80 must exist
        // even on an element with no children.
        float width = element.getAttribute(64).getFloat();
        float height = element.getAttribute(80).getFloat();

        final int size = element.size();
        if (size == 0)
            return graphicsNode;

        // Color is read once from the parent and applied to every block; when it is absent the
        // blocks get no ForegroundColor.
        final Value colorValue = element.getAttribute(256);
        final List<GraphicsNode> children = new ArrayList<GraphicsNode>();
        for (int i = 0; i < size; i++) {
            Element childElem = element.get(i);
            // Children with any other name are skipped and produce no node.
            if (childElem.getName() == 2240) {
                GraphicsNode child = buildSpanText(null, childElem);

                final Value rectValue = childElem.getAttribute(112);
                if (rectValue != null) {
                    // Only rect[1], the block's vertical offset, is used from this array.
                    final float rect[] = rectValue.getFloatArray();
                    // full width inside the margins, starting at the block's y offset
                    final float newRect[] = {margins.left, margins.top + rect[1], width - margins.right, height - margins.bottom};
                    child.setAttribute(new LayoutRectF(new RectF(newRect[0], newRect[1], newRect[2], newRect[3])));
                }

                child.setAttribute(new TextSize(DEFAULT_TEXT_SIZE));
                if (colorValue != null) {
                    final int color = colorValue.getInt();
                    child.setAttribute(new ForegroundColor(color));
                }
                children.add(child);
            }
        }

        // The caller must pass a non-null CompositeGraphicsNode, or this cast fails; blocks are
        // attached only after all children are built.
        CompositeGraphicsNode compNode = (CompositeGraphicsNode) graphicsNode;
        GraphicsNodeFactory.addChildren(compNode, children);
        return graphicsNode;
    }

    /**
     * Public alias that runs the same build as buildGraphicsNode and discards the returned node.
     */
    public void buildSpanTextNode(GraphicsNode graphicsNode, Element element) {
        buildGraphicsNode(graphicsNode, element);
    }

    /**
     * Returns the given span node, or a new one when null, holding at most one paragraph; a block
     * with no children gets no paragraph.
     */
    private GraphicsNode buildSpanText(SpanTextNode graphicsNode, Element element) {
        if (graphicsNode == null) {
            graphicsNode = GraphicsNodeFactory.newSpanTextNode();
        }
        if (element.size() == 0)
            return graphicsNode;

        ParagraphNode paraNode = GraphicsNodeFactory.newParagraphNode();
        List<GraphicsNode> children = new ArrayList<GraphicsNode>();
        children.add(paraNode);
        GraphicsNodeFactory.addChildren(graphicsNode, children);

        element.get(0);
        // Attribute 112 is the same array the caller reads as a rect; here its first float becomes
        // the paragraph's first-line indent.
        final Value indentationValue = element.getAttribute(112);
        if (indentationValue != null) {
            final float indentationValues[] = indentationValue.getFloatArray();
            paraNode.setAttribute(new TextIndent(indentationValues[0]));
        }

        final int size = element.size();
        // Every text child (name 2144) appends to the same paragraph, so several children read as
        // one continuous run.
        for (int i = 0; i < size; i++) {
            Element insertElement = element.get(i);
            if (insertElement.getName() == 2144) {
                final char[] valueText = insertElement.getAttribute(576).getCharArray();
                String text;
                try {
                    text = new String(valueText, 0, valueText.length);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return graphicsNode;
                }
                int i_ = 0;
                // one handwriting text node per character
                List<GraphicsNode> textNodes = new ArrayList<GraphicsNode>();
                while (i_ < text.length()) {
                    CharNodeImpl charNode = new CharNodeImpl();
                    // Splits per UTF-16 unit, so a supplementary character becomes two nodes.
                    String s = text.substring(i_, i_ + 1);
                    charNode.setText(s);
                    HandwritingTextNode draftNode = GraphicsNodeFactory.newStrokesTextNode();
                    // The shared list is cleared first so each handwriting node receives exactly
                    // its one char node.
                    children.clear();
                    children.add(charNode);
                    GraphicsNodeFactory.addChildren(draftNode, children);
                    textNodes.add(draftNode);
                    i_++;
                }
                // An empty string adds nothing and leaves the font unset.
                if (textNodes.size() > 0) {
                    GraphicsNodeFactory.addChildren(paraNode, textNodes);
                    paraNode.setAttribute(new TextFont("FZKT_GB18030.TTF"));
                }
            }
        }
        return graphicsNode;
    }

    /**
     * Stored as a fresh Rect and used by the next buildGraphicsNode call; earlier built nodes keep
     * their layout.
     */
    public void setMargins(int l, int t, int r, int b) {
        margins = new Rect(l, t, r, b);
    }

}
