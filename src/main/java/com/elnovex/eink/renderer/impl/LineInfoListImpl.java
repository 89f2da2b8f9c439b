/*
 * Implements LineInfoList on an ArrayList of LineInfo records. Reads at an index at or past the
 * end return 0, and writes there are ignored, so callers that ask about the line after the last
 * one get 0 instead of an exception. If the list is null, because a null was passed to the second
 * constructor, adds and writes do nothing and the count is 0. merge appends copies of another
 * list's lines after the existing ones.
 */
package com.elnovex.eink.renderer.impl;

import java.util.ArrayList;

public class LineInfoListImpl implements LineInfoList {
    private ArrayList<LineInfo> lines;

    public LineInfoListImpl() {
        // The field has no initializer, so this branch always runs and the default constructor
        // starts with an empty list.
        if (lines == null) {
            lines = new ArrayList<LineInfo>();
        }
    }

    public void autoAddLine() {
        if (lines != null) {
            lines.add(new LineInfo());
        }
    }

    public void clear() {
        if (lines != null) {
            lines.clear();
        }
    }

    public int getLineCount() {
        if (lines != null) {
            return lines.size();
        }
        return 0;
    }

    public float getLineDescent(int line) {
        // Asking for line == size() returns 0 rather than throwing, and getLineTop and
        // getLineStart behave the same way.
        if (lines != null && lines.size() > line && lines.get(line) != null) {
            return lines.get(line).lineDescent;
        }
        return 0;
    }

    public int getLineStart(int line) {
        if (lines != null && lines.size() > line && lines.get(line) != null) {
            return lines.get(line).lineStart;
        }
        return 0;
    }

    public float getLineTop(int line) {
        if (lines != null && lines.size() > line && lines.get(line) != null) {
            return lines.get(line).lineTop;
        }
        return 0;
    }

    /**
     * Builds new records from the other list's getters, so later edits to either list do not
     * affect the other. The merged lines keep their order.
     */
    public void merge(LineInfoList list) {
       int count = list.getLineCount();
       LineInfo info = null;
       for ( int i = 0 ;i < count ; i ++ ) {
           info = new LineInfo();
          info.lineStart = list.getLineStart(i);
          info.lineTop = list.getLineTop(i);
          info.lineDescent = list.getLineDescent(i);
          if ( lines != null ) {
              lines.add(info);
          }
       }
    }

    public void setLineDescent(int line, float descent) {
        if (lines != null && lines.size() > line && lines.get(line) != null) {
            lines.get(line).lineDescent = descent;
        }
    }

    public void setLineStart(int line, int start) {
        if (lines != null && lines.size() > line && lines.get(line) != null) {
            lines.get(line).lineStart = start;
        }
    }

    public void setLineTop(int line, float top) {
        if (lines != null && lines.size() > line && lines.get(line) != null) {
            lines.get(line).lineTop = top;
        }
    }

    /**
     * Inserts at pos and shifts later lines down by one. ArrayList throws if pos is outside
     * 0..size.
     */
    public void autoAddLine(int pos) {
        if (lines != null) {
            lines.add(pos, new LineInfo());
        }
    }

    /**
     * Uses the caller's list itself, so changes made through either reference are visible to the
     * other.
     */
    public LineInfoListImpl(ArrayList<LineInfo> lines) {
        this.lines = lines;
    }
}
