/*
 * Turns a selection between two EnotePositions in an EnoteEditor into per-paragraph ranges,
 * on-screen highlight rectangles and Editable pieces. getConent orders the two ends with
 * comparePosition and splits the range into one SelectContent per paragraph. getSelectLines maps
 * those ranges to SelectLine rectangles through each paragraph's Android text Layout, and
 * getEditableArr builds stroke-layer Editables carrying the text spans for the same ranges.
 * fillShowingSelectPos separately clamps a selection to the paragraphs currently in view.
 */
package com.elnovex.enote.draft.util;

import android.text.Editable;
import android.text.Layout;

import com.elnovex.enote.draft.content.EnoteLayout;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnotePosition;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.Paragraphs;
import com.elnovex.widget.inkBrowser.gvt.enote.ISpan;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphEditable;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphNode;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection;

import java.util.ArrayList;

public class EnoteSelectionUtil {

    private static final String TAG = "EnoteSelectionUtil";

    /**
     * Each highlight rectangle is shrunk by these amounts at its top and bottom edges.
     */
    private static final int DRAW_PADDING_TOP = 2;
    private static final int DRAW_PADDING_BOTTOM = 2;

    /**
     * Highlight rectangle in editor view coordinates; getSelectLines has already added padding and
     * horizontal scroll to it.
     */
    public static class SelectLine {
        private float mStartX;
        private float mEndX;
        private float mStartY;
        private float mEndY;

        public SelectLine(float startX, float endX, float startY, float endY) {
            mStartX = startX;
            mEndX = endX;
            mStartY = startY;
            mEndY = endY;
        }

        public float getStartX() {
            return mStartX;
        }

        public float getEndX() {
            return mEndX;
        }

        public float getStartY() {
            return mStartY;
        }

        public float getEndY() {
            return mEndY;
        }
    }

    /**
     * 选中段落中的具体内容
     *
     */
    public static class SelectContent{

        private int mPindex; // 段落位置
        private int mStartOffset; // 起始字符偏移量 包括，从0开始
        private int mEndOffset; // 末尾字符偏移量 不包括
        /**
         * Copied from the start position in getConent; getSelectLines uses it to choose which
         * layout layer to measure.
         */
        private boolean isFocusStroke;
        public int getParagraphIndex() {
            return mPindex;
        }

        public int getStartOffset() {
            return mStartOffset;
        }

        public int getEndOffset() {
            return mEndOffset;
        }
        
        public boolean isFocusStroke() {
            return isFocusStroke;
        }
    }

    /**
     * 将选中范围裁剪到当前显示的段落范围内
     * @return 选中范围与显示范围有交集时返回 true
     */
    public static boolean fillShowingSelectPos(EnoteEditor enoteEditor, EnotePosition from, EnotePosition to,
            EnotePosition showStart, EnotePosition showEnd) {
        if (enoteEditor == null || enoteEditor.getEnoteLayout() == null) {
            return false;
        }
        Paragraphs paragraphs = enoteEditor.getEnoteLayout().getParagraphs();
        int viewStart = paragraphs.getViewStartIndex();
        int viewEnd = paragraphs.getViewEndIndex();

        // The ends are ordered by paragraph index only; when both lie in one paragraph they are
        // passed through in the order given.
        EnotePosition start = from;
        EnotePosition end = to;
        if (from.getIndex() > to.getIndex()) {
            start = to;
            end = from;
        }

        // Overlap test example: for a selection over paragraphs 2 to 8 and a view of 4 to 6,
        // showStart becomes paragraph 4 at offset 0 and showEnd becomes paragraph 6 at its full
        // length. For a selection over 0 to 2 the test fails and showStart and showEnd are left
        // unchanged.
        if (viewStart <= end.getIndex() && viewEnd >= start.getIndex()) {
            if (viewStart <= start.getIndex()) {
                showStart.set(start);
            } else {
                showStart.setIndex(viewStart);
                showStart.setOffset(0);
                // A clamped end keeps the focus-stroke flag of the end it replaces.
                showStart.setFocusStroke(start.isFocusStroke);
            }
            if (viewEnd >= end.getIndex()) {
                showEnd.set(end);
            } else {
                showEnd.setIndex(viewEnd);
                showEnd.setOffset(paragraphs.getParagraph(viewEnd).length());
                showEnd.setFocusStroke(end.isFocusStroke);
            }
            return true;
        }
        return false;
    }
    
    /**
     * 按段落拆分选中内容
     * @return 每个选中段落对应一个 SelectContent
     */
    public static SelectContent[] getConent(EnoteEditor enoteEditor, EnotePosition start,
            EnotePosition end){
        if(start == null || end == null || enoteEditor == null){
            return null;
        }
        
        // 起始位置大于结束位置时主动转换
        if(comparePosition(enoteEditor, start, end)>0){
            // This swap compares offsets as well as paragraphs, so (3,7) and (3,2) are reordered;
            // comparePosition returns 0 when the layout is missing, and then nothing is swapped.
            EnotePosition temp  = start;
            start = end;
            end = temp;
        }
        
        int s = start.getIndex();
        int e = end.getIndex();
        
        if(s < 0 || e < 0){
            return null;
        }
        
        // One entry per paragraph from s to e inclusive. Start (2,5) and end (4,3) give three
        // entries: paragraph 2 from 5 to its length, paragraph 3 from 0 to its length, and
        // paragraph 4 from 0 to 3. Every entry takes the start's focus-stroke flag.
        SelectContent[] paras = new SelectContent[e-s+1];
        for(int i=0; i < paras.length; i++) {
            paras[i] = new SelectContent();
            paras[i].isFocusStroke = start.isFocusStroke;
        }
        
        if(s == e){ // 同一段落中
            paras[0].mPindex = start.getIndex();
            paras[0].mStartOffset = start.getOffset();
            paras[0].mEndOffset = end.getOffset();
        } else{ // 不同段落
            paras[0].mPindex = start.getIndex();
            paras[0].mStartOffset = start.getOffset();
            // The first paragraph's range runs to the paragraph's end, since the selection
            // continues into later paragraphs.
            paras[0].mEndOffset = enoteEditor.getParagraph(start.getIndex()).length();

            // 中间段落整段选中
            for (int i = 1; i < paras.length - 1; i++) {
                int pIndex = i + s;
                Paragraph para = enoteEditor.getParagraph(pIndex);
                // When a middle paragraph is missing, only a debug line is logged and its entry
                // keeps index 0 with offsets 0 and 0.
                if(para == null) {
                    android.util.Log.d(TAG, "paragraph (" + pIndex + "is null ");
                } else {
                    paras[i].mPindex = pIndex;
                    paras[i].mStartOffset = 0;
                    paras[i].mEndOffset = para.length();
                }
            }
            paras[paras.length-1].mPindex = end.getIndex();
            paras[paras.length-1].mStartOffset = 0;
            paras[paras.length-1].mEndOffset = end.getOffset();
        }
        return paras;
    }

    /**
     * 比较两个位置的先后
     * @return 负数表示 start 在前，0 表示相同，正数表示 start 在后
     */
    public static int comparePosition(EnoteEditor enoteEditor, EnotePosition start,
            EnotePosition end){
        // Returns 0, the same as for equal positions, when any argument, the layout or its
        // paragraph list is null, so callers treat that case as equal positions.
        if(start == null || end == null || enoteEditor == null){
            return 0;
        }
        
        EnoteLayout layout = enoteEditor.getEnoteLayout();
        if(layout == null)
            return 0;
        if(layout.getParagraphs() == null)
            return 0;
        
        int s = start.getIndex();
        int e = end.getIndex();
        
        // The paragraph index decides first; offsets are compared only when both positions are in
        // the same paragraph.
        if(s < e){ // 比较段落索引
            return -1;
        }
        if(s > e){
            return 1;
        }
        
        // 同一段落中
        if(start.getOffset() == end.getOffset()){
            // 位置相同
            return 0;
        }
        
        if(start.getOffset() > end.getOffset()){
            // 比较段落内索引
            return 1;
        }
        
        return -1;
    }

    /**
     * 计算选中内容文本所占据的区域
     * 
     * @param contents 选中文本的相关内容
     * @return 文本所占区域
     */
    public static SelectLine[] getSelectLines(EnoteEditor enoteEditor, SelectContent[] contents) {
        // A null input gives an empty array rather than null.
        if (contents == null)
            return new SelectLine[0];

        ArrayList<SelectLine> lArray = new ArrayList<SelectLine>();
        // startY & endY paddings are used to ensure that the whole field is encircled
        SelectContent para = null;
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null)
                continue;
            para = contents[i];
            Paragraph paragraph = enoteEditor.getParagraph(para.getParagraphIndex());
            Layout[] layout = paragraph.getLayout();
            if (layout == null)
                continue;

            Layout textLayout = layout[0];
            // The paragraph's offset serves as the y origin of its first layout layer.
            float lineY = paragraph.getOffset();

            // 段落分层, 有焦点时2层, 无焦点时显示焦点层, 默认第一层是文字层
            if (!para.isFocusStroke() && layout.length > 1 && paragraph.length() > 0) {
                // When the selection is not on the focus stroke, and the paragraph has a second
                // layer and non-empty content, layer 1 is measured instead; it sits below layer 0,
                // so its y origin moves down by layer 0's height.
                lineY += textLayout.getHeight();
                textLayout = layout[1];
            }

            // 因为选中位置与段落文字不相关，所以坐标需要调整
            int scrollx = enoteEditor.getPaddingLeft() + enoteEditor.getScrollX();

            // Layout coordinates are relative to the paragraph layer, so x gets left padding plus
            // horizontal scroll, and y gets the layer origin plus top padding.
            try {
                int sl = textLayout.getLineForOffset(para.getStartOffset());
                int el = textLayout.getLineForOffset(para.getEndOffset());
                if (sl == el) { // 同一行
                    float startX = textLayout.getPrimaryHorizontal(para.getStartOffset());
                    float endX = textLayout.getPrimaryHorizontal(para.getEndOffset());
                    float startY = lineY + textLayout.getLineTop(sl) + enoteEditor.getPaddingTop();
                    float endY = lineY + textLayout.getLineBottom(sl) + enoteEditor.getPaddingTop();
                    lArray.add(new SelectLine(startX + scrollx, endX + scrollx,
                            startY + DRAW_PADDING_TOP, endY - DRAW_PADDING_BOTTOM));
                } else { // 不同行使用全行选中区域
                    float startX = textLayout.getPrimaryHorizontal(para.getStartOffset());
                    float endX = textLayout.getLineRight(sl);
                    float startY = lineY + textLayout.getLineTop(sl) + enoteEditor.getPaddingTop();
                    float endY = lineY + textLayout.getLineBottom(sl) + enoteEditor.getPaddingTop();
                    lArray.add(new SelectLine(startX + scrollx, endX + scrollx,
                            startY + DRAW_PADDING_TOP, endY - DRAW_PADDING_BOTTOM));
                    sl++;
                    while (sl < el) {
                        startX = textLayout.getLineLeft(sl);
                        endX = textLayout.getLineRight(sl);
                        startY = lineY + textLayout.getLineTop(sl) + enoteEditor.getPaddingTop();
                        endY = lineY + textLayout.getLineBottom(sl) + enoteEditor.getPaddingTop();
                        lArray.add(new SelectLine(startX + scrollx, endX + scrollx,
                                startY + DRAW_PADDING_TOP, endY - DRAW_PADDING_BOTTOM));
                        sl++;
                    }
                    startX = textLayout.getLineLeft(el);
                    endX = textLayout.getPrimaryHorizontal(para.getEndOffset());
                    startY = lineY + textLayout.getLineTop(el) + enoteEditor.getPaddingTop();
                    endY = lineY + textLayout.getLineBottom(el) + enoteEditor.getPaddingTop();
                    lArray.add(new SelectLine(startX + scrollx, endX + scrollx,
                            startY + DRAW_PADDING_TOP, endY - DRAW_PADDING_BOTTOM));
                }
            } catch (IndexOutOfBoundsException e) {
                // An out-of-range offset drops the rest of this paragraph's rectangles; rectangles
                // already added are kept, and the loop goes on with the next paragraph.
                e.printStackTrace();
            }
        }

        SelectLine[] lines = new SelectLine[lArray.size()];
        lArray.toArray(lines);
        return lines;
    }

    public static Editable[] getEditableArr(EnoteEditor enoteEditor, EnotePosition start, EnotePosition end) {

        // getConent gives null for null arguments or negative paragraph indexes, and that null is
        // returned as is.
        SelectContent[] paras = getConent(enoteEditor, start, end);
        if(paras == null) {
            return null;
        }
        int len = paras.length;
        if(len<=0){
            return null;
        }

        Editable[] classes = new Editable[len];

        Paragraphs elements = enoteEditor.getEnoteLayout().getParagraphs();

        for (int i = 0; i < len; i++) {
            SelectContent para = paras[i];
            if(para == null)
                continue;
            int pindex = para.getParagraphIndex();
            // The cast expects each paragraph to be a ParagraphNode; a missing paragraph leaves
            // null at that slot of the result.
            ParagraphNode paragraph  = (ParagraphNode) elements.getParagraph(pindex);
            if(paragraph == null){
                continue ;
            }
            Editable se = paragraph.getStrokeEditable();
            Editable te = paragraph.getTextEditable();

            // The stroke and text pieces are built from the same offset range, so span positions
            // read from the text piece line up with the stroke piece.
            ParagraphEditable st = new ParagraphEditable(se, para.getStartOffset(), para.getEndOffset());
            ParagraphEditable tt = new ParagraphEditable(te, para.getStartOffset(), para.getEndOffset());
            
            // The returned entry is the stroke-layer piece, carrying the text layer's ITextSpan
            // spans at the same positions and with the same flags.
            Object[] spans = tt.getSpans(0, tt.length(), ISpan.ITextSpan.class);
            for (Object sp : spans) {
                st.setSpan(sp, tt.getSpanStart(sp), tt.getSpanEnd(sp), tt.getSpanFlags(sp));
            }
            
            classes[i] = st;
        }

        // 在同一段落内部选中时，去掉段落对齐样式
        if (start.getIndex() == end.getIndex() && classes.length == 1) {
            // Alignment spans are removed only when a single-paragraph selection touches neither
            // paragraph edge: in a paragraph of length 10, a selection from 2 to 6 loses them,
            // while 0 to 6 or 2 to 10 keeps them.
            if (start.getOffset() != 0 && end.getOffset() != 
                elements.getParagraph(end.getIndex()).length()) {
                Editable e = classes[0];
                SpanCollection.AbsParaAlignSpan[] span = 
                    e.getSpans(0, e.length(), SpanCollection.AbsParaAlignSpan.class);
                for (SpanCollection.AbsParaAlignSpan as : span) {
                    e.removeSpan(as);
                }
            }
        }

        return classes;
    }
}
