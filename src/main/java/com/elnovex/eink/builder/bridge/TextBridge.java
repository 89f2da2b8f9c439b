/*
 * Builds a paragraph for element 2368 by decoding attribute 576 as UTF-16LE bytes into one
 * character node per char. A fixed font is set only when at least one character was produced.
 * Without attribute 576 the paragraph is returned empty.
 */
package com.elnovex.eink.builder.bridge;

import com.elnovex.dom.Element;
import com.elnovex.dom.Value;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.GraphicsNodeFactory;
import com.elnovex.eink.data.impl.CharNodeImpl;
import com.elnovex.eink.style.TextFont;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TextBridge extends AbstractBridge {
    static final String defaultFontName = "FZKT_GB18030.TTF";

    @Override
    public int getLocalName() {
        return 2368;
    }

    @Override
    public GraphicsNode buildGraphicsNode(GraphicsNode node, Element element) {
        if (node == null) {
            node = GraphicsNodeFactory.newParagraphNode();
        }
        final Value valueContent = element.getAttribute(576);
        if (valueContent != null) {
            // Two bytes per char, low byte first: for example, bytes 0x41 0x00 0x42 0x00 decode to
            // "AB" and give two CharNodeImpl children.
            final byte[] bytes = valueContent.getByteArray();
            String codeName = "UTF-16LE";
            String s;
            try {
                s = new String(bytes, 0, bytes.length, codeName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return node;
            }
            int i = 0;
            List<GraphicsNode> children = new ArrayList<GraphicsNode>();
            // Splitting is per UTF-16 unit, so a surrogate pair yields two nodes.
            while (i < s.length()) {
                int i_ = i + 1;
                String text = s.substring(i, i_);
                CharNodeImpl charNode = new CharNodeImpl();
                charNode.setText(text);
                // putting all the character-nodes together
                children.add(charNode);

                i = i_;
            }
            if (children.size() > 0) {
                // A caller-supplied node must be a CompositeGraphicsNode for this cast.
                GraphicsNodeFactory.addChildren((CompositeGraphicsNode) node, children);
                node.setAttribute(new TextFont("FZKT_GB18030.TTF"));
            }
        }
        return node;
    }
}
