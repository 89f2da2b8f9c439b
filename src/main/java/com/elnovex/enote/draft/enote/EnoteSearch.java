/*
 * Finds a string in the paragraphs of the editor's layout and paints a highlight over each match.
 * doSearchOneFrom finds one match forward or backward from a paragraph position and wraps around
 * the document, showing a toast when it wraps. doSearchAll collects every non-overlapping match.
 * Both store matches in mSearchResult and reset mFocusIndex, which moveFocus and getFocusResult
 * then step through. drawSearchResults paints each stored match using the length of mSearchText,
 * so cancelSearch, which clears both, stops the painting. Each paragraph's text and line layout
 * are read only from the first element of its arrays.
 */
package com.elnovex.enote.draft.enote;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;
import android.util.Log;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.content.EnoteLayout;
import com.elnovex.enote.draft.widget.EnoteToast;
import com.elnovex.pennable.enote.content.EnoteException;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.ParagraphPosition;
import com.elnovex.pennable.enote.content.Paragraphs;

import java.util.ArrayList;
import java.util.List;

public class EnoteSearch {
    /**
     * Edge sets for drawRect: ALL strokes a full outline, LEFT and RIGHT add one vertical side to
     * the top and bottom edges, and NULL draws only the top and bottom edges.
     */
    private static final int RECTANGLE_TYPE_NULL = -1;
    
    private static final int RECTANGLE_TYPE_LEFT = 0;
    
    private static final int RECTANGLE_TYPE_RIGHT = 1;
    
    private static final int RECTANGLE_TYPE_ALL = 2;
    private static final String TAG = "EnoteSearch";
    /**
     * Null until the first search. A single search replaces its contents with one entry. A full
     * search fills it with every match in document order.
     */
    private List<ParagraphPosition> mSearchResult;

    /**
     * Index into mSearchResult. Both searches reset it to 0, and moveFocus keeps it inside the
     * list bounds.
     */
    private int mFocusIndex;

    private EnoteEditor mEditor;

    /**
     * Set by both searches. Its length gives the end offset of every highlight, and null makes
     * drawSearchResults do nothing.
     */
    private String mSearchText;

    public EnoteSearch(EnoteEditor editor) {
        mEditor = editor;
        init();
    }

    private Paint mPaint;
    
    private void init() {
        // One fill paint in the selection colour, reused for every highlight rectangle.
        mPaint = new Paint();
        mPaint.setColor(mEditor.getContext().getResources().getColor(R.color.enote_writer_selection_color));
        mPaint.setStyle(Paint.Style.FILL);
    }
    
    public String getSearchText() {
        return mSearchText;
    }
    
    public List<ParagraphPosition> getSearchResult() {
        return mSearchResult;
    }

    /**
     * @param next 为true表示向下搜，false表示向上搜
     */
    public boolean doSearchOneFrom(String searchText, ParagraphPosition pp, boolean next) {
        // Returns false for empty text or a missing editor, position or layout. Otherwise it
        // returns true only once a match is found and stored as the single result.
        if (searchText == null || searchText.length() <= 0) {
            return false;
        }
        if (mEditor == null || pp == null) {
            return false;
        }
        EnoteLayout layout = mEditor.getEnoteLayout();
        if (layout == null) {
            return false;
        }
        if (mSearchResult == null) {
            mSearchResult = new ArrayList<ParagraphPosition>();
        }
        boolean ret = false;
        
        if (pp == null || pp.getParagraph() == null || layout.getParagraphs() == null) {
            EnoteException ee = new EnoteException("pp == null || pp.getParagraph() == null || layout.getParagraphs() == null");
            Log.e(TAG, "pp == null || pp.getParagraph() == null || layout.getParagraphs() == null", ee);
            return false;
        }
        int currIndex = layout.getParagraphs().getParagraphIndex(pp.getParagraph());
        int count = layout.getParagraphs().count();
        mSearchText = searchText;
        if (next) {
            if (pp != null) {
                // The forward search starts at the position's own offset, inclusive. In "abab",
                // searching "ab" from offset 0 gives 0, and from offset 1 gives 2.
                ParagraphPosition rpp = findNextFrom(pp.getParagraph(), searchText, pp
                        .getOffset());
                ret = setSearchResult(rpp);
                if (!ret) {
                    // 在当前的paragraph未搜索到，继续搜索其他的paragraph
                    for (int i = currIndex + 1; i < count; i++) {
                        Paragraph p = layout.getParagraphs().getParagraph(i);
                        // Later paragraphs are searched from their start.
                        rpp = findNextFrom(p, searchText, 0);
                        ret = setSearchResult(rpp);
                        if (ret) {
                            break;
                        }
                    }
                }
            } else {
                ret = false;
            }
        } else {
            if (pp != null) {
                // lastIndexOf finds the last match that starts at or before the offset. In "abab",
                // searching "ab" from offset 3 gives 2, and from offset 1 gives 0.
                ParagraphPosition rpp = findPrevFrom(pp.getParagraph(), searchText, pp
                        .getOffset());
                ret = setSearchResult(rpp);
                if (!ret) {
                    // 在当前的paragraph未搜索到，继续搜索其他的paragraph
                    for (int i = currIndex - 1; i >= 0; i--) {
                        Paragraph p = layout.getParagraphs().getParagraph(i);
                        // Starting at length - 1 lets any match in an earlier paragraph count. An
                        // empty paragraph gives -1, which findPrevFrom treats as no match.
                        rpp = findPrevFrom(p, searchText, p.length() - 1);
                        ret = setSearchResult(rpp);
                        if (ret) {
                            break;
                        }
                    }
                }
            } else {
                ret = false;
            }
        }
        
        // Nothing was found between the position and the end of the document in the search
        // direction, so the search wraps to the other end.
        if (!ret) {
            // 此时在当前搜索的结果上到文件的结尾此时之前再接着搜索
            if (next) {
                // Restarts at paragraph 0 and includes the current paragraph from offset 0, so a
                // match before the starting offset can still be found. The end-of-document toast
                // marks the wrap.
                for (int i = 0; i <= currIndex; i++) {
                    Paragraph p = layout.getParagraphs().getParagraph(i);
                    ParagraphPosition rpp = findNextFrom(p, searchText, 0);
                    ret = this.setSearchResult(rpp);
                    if (ret) {
                        EnoteToast.showInUIThread(mEditor.getContext(), R.string.writer_search_end_warning);
                        break;
                    }
                }
            } else {
                // Wraps from the last paragraph down to the current one. Math.max keeps the lower
                // bound at least 0.
                for (int i = count - 1; i >= Math.max(currIndex, 0); i--) {
                    Paragraph p = layout.getParagraphs().getParagraph(i);
                    // Skips paragraphs whose editable array is null or empty, because findPrevFrom
                    // reads element 0.
                    if(p.getEditable() == null || p.getEditable().length < 1) continue;
                    ParagraphPosition rpp = findPrevFrom(p, searchText, p.length() - 1);
                    ret = this.setSearchResult(rpp);
                    if (ret) {
                        EnoteToast.showInUIThread(mEditor.getContext(), R.string.writer_search_head_warning);
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Searches only the first editable's text. String.indexOf treats a negative offset as 0 and
     * returns -1 when the offset is past the end.
     */
    private ParagraphPosition findNextFrom(Paragraph p, String searchText, int offset) {
        if (p == null) {
            return null;
        }
        Editable[] editables = p.getEditable();
        if (editables == null) {
            return null;
        }
        String text = editables[0].toString();
        if (text == null) {
            return null;
        }
        int rOffset = text.indexOf(searchText, offset);
        if (rOffset > -1) {
            return new ParagraphPosition(p, rOffset);
        }
        return null;
    }

    /**
     * A negative offset skips the search and returns null. An offset beyond the text length still
     * works, because lastIndexOf clamps it.
     */
    private ParagraphPosition findPrevFrom(Paragraph p, String searchText, int offset) {
        if (p == null) {
            return null;
        }
        Editable[] editables = p.getEditable();
        if (editables == null) {
            return null;
        }
        String text = editables[0].toString();
        if (text == null) {
            return null;
        }
        int rOffset = -1;
        if (offset >= 0) {
            rOffset = text.lastIndexOf(searchText, offset);
        }
        if (rOffset > -1) {
            return new ParagraphPosition(p, rOffset);
        }
        return null;
    }

    /**
     * A null match leaves the previous results and focus untouched and returns false. A non-null
     * match replaces the whole list with that one entry.
     */
    private boolean setSearchResult(ParagraphPosition pp) {
        if (pp != null) {
            mSearchResult.clear();
            mFocusIndex = 0;
            mSearchResult.add(pp);
            return true;
        }
        return false;
    }

    /**
     * 移动焦点
     * 
     * @param next true向下移动，false向上移动
     */
    public boolean moveFocus(boolean next) {
        // Stops at either end: the index is moved back and false is returned. With three results
        // and focus at 2, moving next gives 3, which is reset to 2, and false is returned. After a
        // single search the list holds one entry, so this always returns false.
        if (mSearchResult != null && mSearchResult.size() > 0) {
            int count = mSearchResult.size();
            if (next) {
                mFocusIndex++;
                if (mFocusIndex >= count) {
                    mFocusIndex = count - 1;
                    return false;
                }
            } else {
                mFocusIndex--;
                if (mFocusIndex < 0) {
                    mFocusIndex = 0;
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null when there are no results.
     */
    public ParagraphPosition getFocusResult() {
        if (mSearchResult != null && mSearchResult.size() > 0) {
            if (mFocusIndex >= 0 && mFocusIndex < mSearchResult.size()) {
                return mSearchResult.get(mFocusIndex);
            }
        }
        return null;
    }
    
    /**
     * Returns null for empty text or a missing editor or layout. Otherwise it returns the same
     * list object that getSearchResult exposes.
     */
    public List<ParagraphPosition> doSearchAll(String searchText) {
        if (searchText == null || searchText.length() <= 0) {
            return null;
        }
        if (mEditor == null) {
            return null;
        }
        mSearchText = searchText;
        if (mSearchResult == null) {
            mSearchResult = new ArrayList<ParagraphPosition>();
        }
        EnoteLayout layout = mEditor.getEnoteLayout();
        if (layout == null) {
            return null;
        }
        if (layout != null) {
            Paragraphs ps = layout.getParagraphs();
            // Earlier results are cleared only when the layout has at least one paragraph. With no
            // paragraphs, the old list is returned unchanged.
            if (ps != null && ps.count() > 0) {
                mSearchResult.clear();
                mFocusIndex = 0;
                for (int i = 0; i < ps.count(); i++) {
                    Paragraph p = ps.getParagraph(i);
                    if (p == null) {
                        continue;
                    }
                    Editable[] editables = p.getEditable();
                    if (editables == null) {
                        continue;
                    }
                    String text = editables[0].toString();
                    if (text == null) {
                        continue;
                    }
                    if (text.contains(searchText)) {
                        // 添加搜索结果
                        int offset = 0;
                        // The loop ends when indexOf returns -1, which makes offset negative. Each
                        // match moves offset past itself, so matches never overlap. In "aaa",
                        // searching "aa" finds offset 0, then searches from 2, finds nothing, and
                        // stops with one result.
                        while (offset >= 0 && offset <= text.length()) {
                            int rOffset = text.indexOf(searchText, offset);
                            offset = rOffset;
                            if (rOffset >= 0) {
                                ParagraphPosition rpp = new ParagraphPosition(p, rOffset);
                                offset += searchText.length();
                                mSearchResult.add(rpp);
                            }
                        }
                    }
                }
            }
        }
        return mSearchResult;
    }

    /**
     * Clearing the text makes drawSearchResults return early. mFocusIndex is left as it is, but
     * getFocusResult returns null once the list is empty.
     */
    public void cancelSearch() {
        if (mSearchResult != null) {
            mSearchResult.clear();
        }
        mSearchText = null;
    }
    
    /**
     * Each highlight spans from the match offset to offset plus the text length. Outlines are not
     * requested here.
     */
    public void drawSearchResults(Canvas canvas) {
        if (mSearchText == null || mSearchText.length() <= 0) return;
        if (mSearchResult == null || mSearchResult.size() <= 0) return;
        for (int i = 0; i < mSearchResult.size(); i++) {
            ParagraphPosition pp = mSearchResult.get(i);
            if (pp != null) {
                drawResult(canvas, pp.getParagraph(), pp.getOffset(), 
                        pp.getOffset() + mSearchText.length(), false);
            }
        }
    }
    
    /**
     * Uses the first Layout of the paragraph. The rectangle type follows from how many lines the
     * start and end offsets fall on.
     */
    private void drawResult(Canvas canvas, Paragraph paragraph, int sOffset, int eOffset, boolean showRect) {
        if(paragraph == null || sOffset == eOffset) return;
        Layout[] layout = paragraph.getLayout();
        if(layout == null) return;
        int startLine = layout[0].getLineForOffset(sOffset);
        int endLine = layout[0].getLineForOffset(eOffset);
        
        if(startLine == endLine) {
            // Y values add the paragraph's vertical offset and the editor's top padding. X values
            // add the editor's scrollX and left padding. Every rectangle is inset 5 pixels at the
            // top and bottom.
            float bottom = layout[0].getLineBottom(startLine) + paragraph.getOffset()+ mEditor.getPaddingTop();
            float left = layout[0].getPrimaryHorizontal(sOffset)
                    + mEditor.getScrollX() + mEditor.getPaddingLeft();
            float right = layout[0].getPrimaryHorizontal(eOffset)
                    + mEditor.getScrollX() + mEditor.getPaddingLeft();
            float top = layout[0].getLineTop(startLine) + paragraph.getOffset() + mEditor.getPaddingTop();
            RectF rectF = new RectF(left, top + 5, right, bottom - 5);
            if (showRect) {
                drawRect(canvas, rectF, RECTANGLE_TYPE_ALL);
            }
            canvas.drawRect(rectF, mPaint);
        } else if(layout[0].getLineStart(endLine) == eOffset){
            float left = layout[0].getPrimaryHorizontal(sOffset)
            + mEditor.getScrollX() + mEditor.getPaddingLeft();
            float top = layout[0].getLineTop(startLine) + paragraph.getOffset() + mEditor.getPaddingTop();
            float right = layout[0].getLineWidth(startLine)
                    + mEditor.getScrollX() + mEditor.getPaddingLeft();
            float bottom = layout[0].getLineBottom(startLine) + paragraph.getOffset() + mEditor.getPaddingTop();
            RectF rectF = new RectF(left, top + 5, right, bottom - 5);
            if (showRect) {
                drawRect(canvas, rectF, RECTANGLE_TYPE_ALL);
            }
            canvas.drawRect(rectF, mPaint);
        } else {
            float left = layout[0].getPrimaryHorizontal(sOffset)
                    + mEditor.getScrollX() + mEditor.getPaddingLeft();
            float right = layout[0].getLineWidth(startLine)
                    + mEditor.getScrollX() + mEditor.getPaddingLeft();
            float top = layout[0].getLineTop(startLine) + paragraph.getOffset() + mEditor.getPaddingTop();
            float bottom = layout[0].getLineBottom(startLine) + paragraph.getOffset() + mEditor.getPaddingTop();
            RectF rectF = new RectF(left, top + 5, right, bottom - 5);
            if (showRect) {
                drawRect(canvas, rectF, RECTANGLE_TYPE_LEFT);
            }
            canvas.drawRect(rectF, mPaint);
            // 中间的line是整行的
            for(int i = startLine + 1; i < endLine; i++) {
                left = mEditor.getScrollX() + mEditor.getPaddingLeft();
                right = layout[0].getLineWidth(i) + mEditor.getScrollX()
                        + mEditor.getPaddingLeft();
                top = layout[0].getLineTop(i) + paragraph.getOffset() + mEditor.getPaddingTop();
                bottom = layout[0].getLineBottom(i) + paragraph.getOffset() + mEditor.getPaddingTop();
                rectF = new RectF(left, top + 5, right, bottom - 5);
                
                if (showRect) {
                    drawRect(canvas, rectF, RECTANGLE_TYPE_NULL);
                }
                canvas.drawRect(rectF, mPaint);
            }
            left = mEditor.getScrollX() + mEditor.getPaddingLeft();
            right = layout[0].getPrimaryHorizontal(eOffset)
                    + mEditor.getScrollX() + mEditor.getPaddingLeft();
            top = layout[0].getLineTop(endLine) + paragraph.getOffset() + mEditor.getPaddingTop();
            bottom = layout[0].getLineBottom(endLine) + paragraph.getOffset() + mEditor.getPaddingTop();
            rectF = new RectF(left, top + 5, right, bottom - 5);
            if (showRect) {
                drawRect(canvas, rectF, RECTANGLE_TYPE_RIGHT);
            }
            canvas.drawRect(rectF, mPaint);
        }
    }
    
    /**
     * Strokes the outline in black, 2 pixels wide. The paint is created on each call.
     */
    private void drawRect(Canvas canvas, RectF rectF, int position) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.BLACK);
        if(position == RECTANGLE_TYPE_ALL) {
            canvas.drawRect(rectF, paint);
        } else {
            // Two segments: the top edge and the bottom edge. drawLines reads each group of four
            // floats as one line.
            float[] pts = {rectF.left, rectF.top,
                rectF.right, rectF.top, rectF.left, rectF.bottom,
                rectF.right,rectF.bottom};
            canvas.drawLines(pts, paint);
            if (position == RECTANGLE_TYPE_LEFT) {
                float[] ptsr = { rectF.left, rectF.top, rectF.left, rectF.bottom };
                canvas.drawLines(ptsr, paint);
            } else if (position == RECTANGLE_TYPE_RIGHT) {
                float[] ptsr = { rectF.right, rectF.top, rectF.right, rectF.bottom };
                canvas.drawLines(ptsr, paint);
            }
        }
    }
}
