/*
 * Holds a position as an index plus an offset, with two flags: isEndlineOffset defaults to false
 * and isFocusStroke to true. equals(Object) and hashCode both use all four fields, while
 * equals(int, int) checks only index and offset. The no-argument constructor leaves index and
 * offset at 0.
 */
package com.elnovex.enote.draft.enote;

public class EnotePosition {
    private int mIndex;

    private int mOffset;
    
    public boolean isEndlineOffset = false;
    
    public boolean isFocusStroke = true;
    
    public EnotePosition() {
    }

    public EnotePosition(int i, int offset) {
        mIndex = i;
        mOffset = offset;
    }

    public EnotePosition(int i, int offset, boolean isEndline) {
        mIndex = i;
        mOffset = offset;
        isEndlineOffset = isEndline;
    }
    public int getOffset() {
        return mOffset;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int i) {
        mIndex = i;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }
    
    public void setFocusStroke(boolean isFocusStroke) {
        this.isFocusStroke = isFocusStroke;
    }
    
    /**
     * Copies all four fields, flags included, so afterwards equals(p) is true.
     */
    public void set(EnotePosition p) {
        this.mIndex = p.getIndex();
        this.mOffset = p.getOffset();
        this.isEndlineOffset = p.isEndlineOffset;
        this.isFocusStroke = p.isFocusStroke;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof EnotePosition) {
            EnotePosition p = (EnotePosition) o;
            if (this.mIndex == p.getIndex() && this.mOffset == p.mOffset  && this.isEndlineOffset == p.isEndlineOffset
                     && this.isFocusStroke == p.isFocusStroke) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Ignores both flags, so two positions that differ only in a flag match here even though
     * equals(Object) returns false for them.
     */
    public boolean equals(int index, int offset) {
        return index == mIndex && mOffset == offset;
    }    
    
    /**
     * Hashes the same four fields that equals(Object) compares, so equal positions hash equally.
     */
    @Override
    public int hashCode() {
        int result = mIndex;
        result = 31 * result + mOffset;
        result = 31 * result + (isEndlineOffset ? 1 : 0);
        result = 31 * result + (isFocusStroke ? 1 : 0);
        return result;
    }
}
