/*
 * A leaf node carrying the text of one character, which is read and replaced as a String.
 */
package com.elnovex.eink.data.draft;

import com.elnovex.eink.data.GraphicsNode;

/**
 * A typed character of a draft paragraph.
 */
public interface CharNode extends GraphicsNode {

    String getText();

    void setText(String text);
}
