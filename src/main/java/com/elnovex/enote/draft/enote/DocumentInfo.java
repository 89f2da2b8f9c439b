/*
 * A plain mutable holder for one document's state: word and line counts, the current line, scroll
 * position, caret location, file path and name, and a mode value. The getters simply return
 * whatever the matching setter last stored, with no checks or side effects.
 */
package com.elnovex.enote.draft.enote;

public class DocumentInfo {
    /**
     * Counts and the current line start at 0, scroll and caret fields default to 0, and path and
     * name stay null until they are set.
     */
    private int mTotalWords = 0;
    private int mTotalLines = 0;
    private int mCurrentLine = 0;
    private int mScrollY;
    private int mCursorParagraph;
    private int mCursorOffset;
    private String mFilePath;
    private String mFileName;
    /**
     * Starts at 1 and is stored and returned without any check, so the range of valid modes
     * depends on the callers.
     */
    private int mMode = 1;

    public void setTotalWords(int Words) {
    	mTotalWords = Words;
    }
    public int getTotalWords() {
    	return mTotalWords;
    }
    public void setTotalLines(int Lines) {
    	mTotalLines = Lines;
    }

    public int getTotalLines() {
    	return mTotalLines;
    }

    public void setCurrentLine(int CurLine) {
    	mCurrentLine = CurLine;
    }

    public int getCurrentLine() {
    	return mCurrentLine;
    }

    
    public void setScrollY(int scrollY) {
        mScrollY = scrollY;
    }

    public int getScrollY() {
        return mScrollY;
    }
    
    /**
     * Paragraph and offset are always set together, so a caret read back never mixes two different
     * updates.
     */
    public void setCursorPosition(int paragraph, int offset) {
        mCursorParagraph = paragraph;
        mCursorOffset = offset;
    }

    public int getCursorParagraph() {
        return mCursorParagraph;
    }

    public int getCursorOffset() {
        return mCursorOffset;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }
    
    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }
    
    public void setDocumentMode(int mode) {
    	mMode = mode;
    }
    
    public int getDocumentMode() {
    	return mMode;
    }
    
}
