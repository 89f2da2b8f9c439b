/*
 * Contract for the per-line records of a laid-out paragraph: each line holds the child index where
 * it starts, its top y and its bottom (descent) y.
 */
package com.elnovex.eink.renderer.impl;

public interface LineInfoList {

    /**
     * Fields are package-private so classes in this package can read and write them directly.
     */
    class LineInfo {
        int lineStart;
        float lineTop;
        float lineDescent;
    }

    void clear();

    void merge(LineInfoList list);

    void autoAddLine();

    void autoAddLine(int pos);

    int getLineCount();

    int getLineStart(int position);

    float getLineTop(int line);

    float getLineDescent(int line);

    void setLineStart(int line, int start);

    void setLineTop(int line, float top);

    void setLineDescent(int line, float descent);
}
