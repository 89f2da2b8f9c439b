/*
 * The per-line results of a laid-out block: for each line index its nodes, bounds, width and
 * height, plus the total height of the children.
 */
package com.elnovex.eink.renderer;

import android.graphics.RectF;

import com.elnovex.eink.data.NodeSequence;

/**
 * The lines of a laid-out text block.
 */
public interface LayoutInfo {

    float getChildsHeight();

    int getLineCount();

    float getLineHeight(int line);

    NodeSequence getLineNodes(int line);

    RectF getLineRectF(int line);

    float getLineWidth(int line);
}
