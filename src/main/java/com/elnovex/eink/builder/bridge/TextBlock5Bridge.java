/*
 * Builds a node for element 2144 from one of two attributes. Text in attribute 576 becomes a
 * paragraph of per-character nodes with a fixed font. Otherwise an outline Path in attribute 640
 * is set on a shape node. Text takes priority when both are present, and with neither the given
 * node is returned as is, possibly null.
 */
package com.elnovex.eink.builder.bridge;

import android.graphics.Path;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.ShapeNode;
import com.elnovex.eink.data.draft.CharNode;
import com.elnovex.eink.style.TextFont;

import java.util.ArrayList;
import java.util.List;

public class TextBlock5Bridge extends AbstractBridge {

    @Override
    public int getLocalName() {
        return 2144;
    }

    @Override
    public GraphicsNode buildGraphicsNode(GraphicsNode node, Element element) {
        if (element.getAttribute(576) != null) {
            node = buildTextParagraph(node, element);
        } else if (element.getAttribute(640) != null) {
            node = applyOutline(node, element);
        }
        return node;
    }

    /**
     * 生成文本
     */
    private GraphicsNode buildTextParagraph(GraphicsNode node, Element element) {
        // A caller-supplied node must be a CompositeGraphicsNode, since the characters are added
        // to it as children.
        if (node == null) {
            node = GraphicsNodeFactory.newParagraphNode();
        }
        String s;
        try {
            final char[] valueText = element.getAttribute(576).getCharArray();
            s = new String(valueText, 0, valueText.length);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return node;
        }
        int i = 0;
        List<GraphicsNode> children = new ArrayList<GraphicsNode>();
        // Each step takes one char; for example, "ab" yields two CharNodes, "a" and "b", in order.
        while (i < s.length()) {
            int i_ = i + 1;
            String text = s.substring(i, i_);
            CharNode charNode = GraphicsNodeFactory.newCharNode();
            charNode.setText(text);
            // putting all the character-nodes together
            children.add(charNode);
            i = i_;
        }
        // An empty string adds no children and sets no font.
        if (children.size() > 0) {
            GraphicsNodeFactory.addChildren((CompositeGraphicsNode) node, children);
            node.setAttribute(new TextFont("FZKT_GB18030.TTF"));
        }
        return node;
    }

    /**
     * 设置边界
     */
    private GraphicsNode applyOutline(GraphicsNode node, Element element) {
        // A caller-supplied node must be a ShapeNode for the outline cast to succeed.
        if (node == null)
            node = GraphicsNodeFactory.newShapeNode();
        try {
            final Value valueOfOutline = element.getAttribute(640);
            if (valueOfOutline == null) {
                return null;
            }
            final Path outline = (Path) valueOfOutline.getObject();
            ((ShapeNode) node).setOutline(outline);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return node;
        }
        return node;
    }
}
