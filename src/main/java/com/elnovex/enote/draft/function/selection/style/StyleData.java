/*
 * Applies character and paragraph styles (typeface, size, color, bold, italic, underline,
 * alignment) to the text and stroke layers of the paragraphs covered by an editor selection, and
 * reports which style that selection already had. The constructor reads the selection's spans into
 * mOriginData, and the getOrigin/isOrigin queries later compare that snapshot. Each apply method
 * builds ParagraphSpans keyed by paragraph index, reads the current spans of the same types, and
 * registers both as runnables in an undo/redo action list on the editor. The runnables from
 * createStyleRunnable replace paragraph spans under one lock, refresh layout and cursor, and post
 * the optional StyleSetListener callbacks before and after.
 */
package com.elnovex.enote.draft.function.selection.style;

import android.text.Spanned;
import android.util.Log;

import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteSelection;
import com.elnovex.enote.draft.enote.undoredo.UndoRedoAction;
import com.elnovex.enote.draft.enote.undoredo.UndoRedoActionList;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.widget.inkBrowser.gvt.enote.ISpan;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphSpans;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.AbsAbsoluteSizeSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.AbsBoldSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.AbsItalicSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.AbsUnderlineSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeAbsoluteSizeSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeBoldSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeColorSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeForegroundColorSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeItalicSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeParaAlignSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.EStrokeUnderlineSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.ETextAbsoluteSizeSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.ETextBoldSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.ETextForegroundColorSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.ETextItalicSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.ETextParaAlignSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.ETextTypefaceSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanCollection.ETextUnderlineSpan;
import com.elnovex.widget.inkBrowser.gvt.enote.SpanData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Selection bounds and the span snapshot are read only at construction or when initData is called
 * again, not on each query, so one instance describes the selection as it was at that moment.
 */
public class StyleData {
    private final static String TAG = "StyleData";
    /**
     * Returned by the size, color and alignment queries when the selection has no single shared
     * value, and by applySizeUpDown when the new stroke sizes differ.
     */
    public final static int ILLEGAL_VALUE = -1;

    private EnoteEditor mEditor;
    private EnoteSelection mSelection;
    /** 段落中第一个字符的offset */
    private int mStartOffset;
    /** 段落中最后一个字符的offset */
    private int mEndOffset;

    /**
     * Paragraph objects at the two selection ends; compareSpan compares them by reference to
     * decide which paragraphs get a range limited by the selection offsets instead of the full
     * paragraph.
     */
    private Paragraph mStartParagraph;
    private Paragraph mEndParagraph;

    /** 样式变化前的数据 */
    private HashMap<Integer, ParagraphSpans> mOriginData = new HashMap<Integer, ParagraphSpans>();

    /**
     * Monitor taken by every runnable built in createStyleRunnable, so their span replacement and
     * refresh steps run one at a time rather than interleaving.
     */
    private final Byte SEMAPHORE_INVALIDATE = Byte.valueOf((byte) 1);

    private StyleSetListener mStyleListener;

    /**
     * Both callbacks are posted through the editor: onPreStyleSet at the start of each style
     * runnable, onPostStyleSet after spans and views have been refreshed.
     */
    public interface StyleSetListener {
        void onPreStyleSet();

        void onPostStyleSet();
    }

    /**
     * 由当前选择区域所产生的类，用于改变选择区域的字体类型
     * @param editor
     * @param selection
     */
    public StyleData(EnoteEditor editor, EnoteSelection selection) {
        mEditor = editor;
        mSelection = selection;

        // With a null editor or selection initData is skipped and mOriginData stays empty, so
        // every getOrigin/isOrigin query returns its default (null, false or ILLEGAL_VALUE).
        if (mEditor == null) {
            Log.e(TAG, "Editor is null");
            return;
        }

        if (mSelection == null) {
            Log.e(TAG, "Selection is null");
            return;
        }

        initData();
    }

    /**
     * Needs a non-null editor and selection; call it again after the selection moves, otherwise
     * the origin queries keep describing the old range.
     */
    public void initData() {
        mStartOffset = mSelection.getStartPosition().getOffset();
        mEndOffset = mSelection.getEndPosition().getOffset();

        mStartParagraph = mEditor.getParagraph(mSelection.getStartPosition().getIndex());
        mEndParagraph = mEditor.getParagraph(mSelection.getEndPosition().getIndex());

        mOriginData = getParagraphSpansHash();
    }

    public void setStyleSetListener(StyleSetListener listener) {
        mStyleListener = listener;
    }

    /**
     * 设置选择区域的字体类型为...
     * @param typeface
     */
    public void applyTextTypeface(String typeface) {
        applyStyle(new ETextTypefaceSpan(typeface));
    }

    /**
     * 设置文字、笔迹大小
     * @param textSize 文字大小
     * @param strokeSize 笔迹大小
     */
    public void applySize(int textSize, int strokeSize) {
        applyStyle(new ETextAbsoluteSizeSpan(textSize),
                new EStrokeAbsoluteSizeSpan(strokeSize));
    }

    /**
     * <ul>设置选择区域文字大小</ul>
     * <ul>根据文字和笔迹的规律对应关系表，确定文字大小的变化规律，</ul>
     * <ul>然后适应性地将比例设到文字和笔迹上</ul>
     * @param up 是否增大
     * @return 新的笔迹大小；若各处笔迹大小不一致则返回ILLEGAL_VALUE。
     */
    public int applySizeUpDown(boolean up) {
        // The document is marked modified before any span is read, so even a selection without
        // size spans leaves the editor flagged as changed.
        mEditor.setModified(true);
        /** 提取 */
        HashMap<Integer, ParagraphSpans> entryData = new HashMap<Integer, ParagraphSpans>();
        HashMap<Integer, ParagraphSpans> oldData = getParagraphSpansHash();
        for (int index : oldData.keySet()) {
            ParagraphSpans paraSpans = oldData.get(index);
            ParagraphSpans holder = new ParagraphSpans();

            // Keeps only spans of these two type ids; the loop below casts every kept span to
            // AbsAbsoluteSizeSpan, treating EStrokeAbsoluteSizeSpan as stroke and any other as
            // text.
            holder.addAll(paraSpans.getSpanDataArr(104));
            holder.addAll(paraSpans.getSpanDataArr(204));

            entryData.put(index, holder);
        }

        /** 运算 */
        HashMap<Integer, ParagraphSpans> dataHash = new HashMap<Integer, ParagraphSpans>();
        int strokeSize = 0;
        for (int index : entryData.keySet()) {
            ParagraphSpans pSpans = entryData.get(index);
            ParagraphSpans holder = new ParagraphSpans();

            // Middle paragraphs keep each span's own bounds; only the first and last selected
            // paragraphs clip spans to the selection offsets.
            int start = 0;
            int end = Integer.MAX_VALUE;
            if (index == mSelection.getStartPosition().getIndex()) {
                start = mSelection.getStartPosition().getOffset();
            }
            if (index == mSelection.getEndPosition().getIndex()) {
                end = mSelection.getEndPosition().getOffset();
            }

            for (SpanData sData : pSpans) {
                AbsAbsoluteSizeSpan oSpan = (AbsAbsoluteSizeSpan) sData.getSpan();
                int size = 0;
                AbsAbsoluteSizeSpan nSpan;
                if (oSpan instanceof EStrokeAbsoluteSizeSpan) {
                    if (up) {
                        size = TextStrokeSizeInfo.getInstance().getNextUpStrokeSize(oSpan.getSize());
                    } else {
                        size = TextStrokeSizeInfo.getInstance().getNextDownStrokeSize(oSpan
                                .getSize());
                    }
                    nSpan = new EStrokeAbsoluteSizeSpan(size);

                    // strokeSize starts at 0, takes the first new stroke size, and becomes
                    // ILLEGAL_VALUE on the first mismatch, which then sticks: new sizes 20 and 20
                    // return 20, 20 then 24 return -1, and a selection with no stroke size spans
                    // returns 0.
                    if (strokeSize != ILLEGAL_VALUE) {
                        if (strokeSize == 0) {
                            strokeSize = size;
                        } else if (strokeSize != size) {
                            strokeSize = ILLEGAL_VALUE;
                        }
                    }
                } else {
                    if (up) {
                        size = TextStrokeSizeInfo.getInstance().getNextUpTextSize(oSpan.getSize());
                    } else {
                        size = TextStrokeSizeInfo.getInstance()
                                .getNextDownTextSize(oSpan.getSize());
                    }
                    nSpan = new ETextAbsoluteSizeSpan(size);
                }

                // Clips each span to the selection range: a span 2..10 with start 5 and end 8
                // becomes 5..8, while a span 6..7 stays 6..7.
                int spanStart = start < sData.getStart() ? sData.getStart() : start;
                int spanEnd = end > sData.getEnd() ? sData.getEnd() : end;

                // The new span keeps the old span's flag, so its inclusive/exclusive growth at the
                // edges stays as before.
                SpanData holderSpdt = new SpanData(nSpan, spanStart, spanEnd, sData.getFlag());
                holder.add(holderSpdt);
            }
            dataHash.put(index, holder);
        }

        /** 保存撤销/重做 */
        Runnable removeR = createStyleRunnable(null, entryData);
        Runnable addR = createStyleRunnable(null, dataHash);
        UndoRedoAction action = new UndoRedoAction("ChangingStyle", addR, removeR, addR);
        UndoRedoActionList actionList = new UndoRedoActionList("ChangingStyle", false, false, true);
        actionList.add(action);
        // Nothing in this method runs addR itself, so whether the new sizes appear at once depends
        // on how the editor handles the list it is given.
        mEditor.addActionList(actionList, true);

        return strokeSize;
    }

    /**
     * 设置文字、笔迹颜色
     * @param color
     */
    public void applyColor(int color) {
        // The same color goes to the text span and to both stroke color span types, which
        // getOriginStrokeColor later requires to agree.
        applyStyle(new ETextForegroundColorSpan(color), new EStrokeColorSpan(color),
                new EStrokeForegroundColorSpan(color));
    }

    /**
     * 设置文字、笔迹粗体
     * @param isBold
     */
    public void applyBold(boolean isBold) {
        applyStyle(new ETextBoldSpan(isBold), new EStrokeBoldSpan(isBold));
    }

    /**
     * 设置文字、笔迹斜体
     * @param isItalic
     */
    public void applyItalic(boolean isItalic) {
        applyStyle(new ETextItalicSpan(isItalic), new EStrokeItalicSpan(isItalic));
    }

    /**
     * 设置文字、笔迹的下划线
     * @param isUnderline
     */
    public void applyUnderline(boolean isUnderline) {
        applyStyle(new ETextUnderlineSpan(isUnderline), new EStrokeUnderlineSpan(isUnderline));
    }

    /**
     * 设置文字对齐方式
     * @param alignmentIndex
     */
    public void applyAlign(int alignmentIndex) {
        // Passing true widens the range to whole paragraphs, so even a selection inside one word
        // aligns its entire paragraph.
        applyStyle(true, new ETextParaAlignSpan(alignmentIndex),
                new EStrokeParaAlignSpan(alignmentIndex));
    }

    /**
     * <pre>
     * 返回首字符的文字字体颜色
     * </pre>
     * @return
     */
    public int getFirstWordTextColor() {
        // Reads the live text layer at the first selected character, not the snapshot; 0 when no
        // span of this type covers that character.
        ISpan span = getFirstWordSpan(ETextForegroundColorSpan.class, true);
        if (span == null) {
            return 0;
        }
        return ((ETextForegroundColorSpan) span).getForegroundColor();
    }

    /**
     * <pre>
     * 返回首字符的文字是否粗体
     * </pre>
     * @return true or false
     */
    public boolean isFirstWordTextBold() {
        ISpan span = getFirstWordSpan(ETextBoldSpan.class, true);
        if (span == null) {
            return false;
        }
        return ((ETextBoldSpan) span).isBold();
    }

    /**
     * <pre>
     * 首字符是否文字斜体
     * </pre>
     * @return true or false
     */
    public boolean isFirstWordTextItalic() {
        ISpan span = getFirstWordSpan(ETextItalicSpan.class, true);
        if (span == null) {
            return false;
        }
        return ((ETextItalicSpan) span).isItalic();
    }

    /**
     * <pre>
     * 首字符的文字是否下划线
     * </pre>
     * @return true or false
     */
    public boolean isFirstWordTextUnderline() {
        ISpan span = getFirstWordSpan(ETextUnderlineSpan.class, true);
        if (span == null) {
            return false;
        }
        return ((ETextUnderlineSpan) span).isUnderline();
    }

    /**
     * <pre>
     * 首字符的笔迹颜色
     * </pre>
     * @return
     */
    public int getFirstWordStrokeColor() {
        // Same lookup as the text getters but on the stroke editable; returns 0 when no stroke
        // color span covers the first character.
        ISpan span = getFirstWordSpan(EStrokeColorSpan.class, false);
        if (span == null) {
            return 0;
        }
        return ((EStrokeColorSpan) span).getStrokeColor();
    }

    /**
     * <pre>
     * 获取样式改变前，选择区域内应用的字体类型，若不是同一字体类型则返回null
     * </pre>
     * @return
     */
    public String getOriginTypeface() {
        // compareSpan returns a span only when the snapshot holds one equal value for this type id
        // covering the range, so a mixed selection gives null here.
        ISpan origin = compareSpan(101);
        if (origin == null) {
            return null;
        }
        return ((ETextTypefaceSpan) origin).getFamily();
    }

    /**
     * <pre>
     * 获取原来选中字体的文字字体大小
     * </pre>
     * @return TextSize
     */
    public int getOriginTextSize() {
        // Reads from the snapshot taken in initData, so it reports the style before any apply call
        // made through this instance.
        ISpan origin = compareSpan(104);
        if (origin == null) {
            return ILLEGAL_VALUE;
        }
        return ((ETextAbsoluteSizeSpan) origin).getSize();
    }

    /**
     * <pre>
     * 获取原来选中字体的文字字体颜色，若颜色不相同则返回默认值
     * </pre>
     * @return 默认ILLEGAL_VALUE
     */
    public int getOriginTextColor() {
        ISpan origin = compareSpan(105);
        if (origin == null) {
            return ILLEGAL_VALUE;
        }
        return ((ETextForegroundColorSpan) origin).getForegroundColor();
    }

    /**
     * <pre>
     * 原来选择区域里的字体是否粗体，若不相同则返回默认值
     * </pre>
     * @return 默认false
     */
    public boolean isOriginTextBold() {
        ISpan origin = compareSpan(111);
        if (origin == null) {
            return false;
        }
        return ((ETextBoldSpan) origin).isBold();
    }

    /**
     * <pre>
     * 原来选择区域内的文字是否斜体，若不相同则返回默认值（注意，如果其中一部分字体是斜体，一部分不是则返回默认值）
     * </pre>
     * @return 默认false
     */
    public boolean isOriginTextItalic() {
        ISpan origin = compareSpan(112);
        if (origin == null) {
            return false;
        }
        return ((ETextItalicSpan) origin).isItalic();
    }

    /**
     * <pre>
     * 原来选择区域内的文字是否下划线，若不相同则返回默认值
     * </pre>
     * @return 默认false
     */
    public boolean isOriginTextUnderline() {
        ISpan origin = compareSpan(113);
        if (origin == null) {
            return false;
        }
        return ((ETextUnderlineSpan) origin).isUnderline();
    }

    /**
     * <pre>
     * 原来文字对齐方式，若与预期不符则返回默认值
     * </pre>
     * @return 默认ILLEGAL_VALUE
     */
    public int getOriginTextAlign() {
        ISpan origin = compareSpan(107);
        if (origin == null) {
            return ILLEGAL_VALUE;
        }
        return ((ETextParaAlignSpan) origin).getAlignmentIndex();
    }

    /**
     * <pre>
     * 获取原来选中字体的笔迹字体大小
     * </pre>
     * @return strokeSize
     */
    public int getOriginStrokeSize() {
        ISpan origin = compareSpan(204);
        if (origin == null) {
            return ILLEGAL_VALUE;
        }
        return ((AbsAbsoluteSizeSpan) origin).getSize();
    }

    /**
     * <pre>
     * 获取原来选中字体的笔迹字体颜色
     * </pre>
     * @return 默认ILLEGAL_VALUE
     */
    public int getOriginStrokeColor() {
        // Stroke color counts as uniform only when both stroke color span types are uniform across
        // the selection and carry the same color; if one is red and the other blue, ILLEGAL_VALUE
        // is returned.
        ISpan origin = compareSpan(210);
        if (origin == null) {
            return ILLEGAL_VALUE;
        }
        ISpan modiOrigin = compareSpan(205);
        if (modiOrigin == null) {
            return ILLEGAL_VALUE;
        }
        int colorA = ((EStrokeColorSpan) origin).getStrokeColor();
        int colorB = ((EStrokeForegroundColorSpan) modiOrigin).getForegroundColor();

        if (colorA != colorB) {
            return ILLEGAL_VALUE;
        }

        return colorA;
    }

    /**
     * <pre>
     * 原来选择区域内的笔迹是否粗体
     * </pre>
     * @return 默认false
     */
    public boolean isOriginStrokeBold() {
        ISpan origin = compareSpan(211);
        if (origin == null) {
            return false;
        }
        return ((AbsBoldSpan) origin).isBold();
    }

    /**
     * <pre>
     * 原来选择区域内的笔迹是否斜体
     * </pre>
     * @return 默认false
     */
    public boolean isOriginStrokeItalic() {
        ISpan origin = compareSpan(212);
        if (origin == null) {
            return false;
        }
        return ((AbsItalicSpan) origin).isItalic();
    }

    /**
     * <pre>
     * 原来选择区域内的笔迹是否有下划线
     * </pre>
     * @return 默认false
     */
    public boolean isOriginStrokeUnderline() {
        ISpan origin = compareSpan(213);
        if (origin == null) {
            return false;
        }
        return ((AbsUnderlineSpan) origin).isUnderline();
    }

    /**
     * <pre>
     * 获取原来选中字体的笔迹对齐方式
     * </pre>
     * @return 默认ILLEGAL_VALUE
     */
    public int getOriginStrokeAlign() {
        ISpan origin = compareSpan(207);
        if (origin == null) {
            return ILLEGAL_VALUE;
        }
        return ((EStrokeParaAlignSpan) origin).getAlignmentIndex();
    }

    /**
     * Character styles: ranges follow the selection offsets rather than paragraph bounds.
     */
    private void applyStyle(ISpan... spans) {
        applyStyle(false, spans);
    }

    /**
     * <pre>
     * 设置选择区域的风格属性
     * </pre>
     * @param isParaStyle
     */
    private <T extends ISpan> void applyStyle(boolean isParaStyle, ISpan... spans) {
        // Bails out without marking the document modified or registering any undo entry.
        if (mSelection == null || mSelection.getStartPoint() == null || mEditor == null) {
            Log.e(TAG, "[applyStyle] NullPointerException");
            return;
        }
        mEditor.setModified(true);

        /** 获取需要设置风格的EnoteSpan */
        HashMap<Integer, ParagraphSpans> dataHash = new HashMap<Integer, ParagraphSpans>();
        int startIndex = mSelection.getStartPosition().getIndex();
        int endIndex = mSelection.getEndPosition().getIndex();
        // For paragraph styles the first paragraph starts at 0 and the last ends at its length, so
        // a single-paragraph selection covers that whole paragraph.
        int startOffset = isParaStyle ? 0 : mSelection.getStartPosition().getOffset();
        int endOffset = isParaStyle ? mEditor.getParagraph(endIndex).length() : mSelection.getEndPosition()
                .getOffset();

        // Example: a selection from paragraph 2 offset 3 to paragraph 4 offset 5 yields paragraph
        // 2 as 3..its length, paragraph 3 as 0..its length and paragraph 4 as 0..5.
        int paraNum = endIndex - startIndex + 1;
        // When paraNum is 1 this is also the last paragraph, so both startOffset and endOffset
        // bound its single range.
        ParagraphNode paragraph = (ParagraphNode) mEditor.getParagraph(startIndex);
        if (paraNum == 1) {
            ParagraphSpans pSpans = createParagraphSpans(spans, startOffset, endOffset,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            dataHash.put(startIndex, pSpans);

        } else {
            ParagraphSpans pSpans = createParagraphSpans(spans, startOffset, paragraph.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            dataHash.put(startIndex, pSpans);
        }

        // Runs zero times when the selection spans one or two paragraphs.
        for (int i = startIndex + 1; i < endIndex; i++) {
            ParagraphSpans pSpans = createParagraphSpans(spans, 0,
                    ((ParagraphNode) mEditor.getParagraph(i)).length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            dataHash.put(i, pSpans);
        }
        if (paraNum > 1) {
            ParagraphSpans pSpans = createParagraphSpans(spans, 0, endOffset,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            dataHash.put(endIndex, pSpans);
        }

        /** 保存撤销/重做 */
        Runnable addR = createStyleRunnable(null, dataHash);
        HashMap<Integer, ParagraphSpans> orHashMap = new HashMap<Integer, ParagraphSpans>();
        // Read afresh instead of taken from mOriginData, so each of several apply calls on one
        // instance undoes back to the state just before that call.
        HashMap<Integer, ParagraphSpans> toDataHash = getParagraphSpansHash();
        for (int i : toDataHash.keySet()) {
            ParagraphSpans holderP = toDataHash.get(i);
            ParagraphSpans originP = new ParagraphSpans();

            // Only spans whose type id matches one of the applied styles are kept, so the undo map
            // holds exactly the style types this call changes.
            for (ISpan cSpan : spans) {
                originP.addAll(holderP.getSpanDataArr(cSpan.getTypeId()));
            }

            orHashMap.put(i, originP);
        }
        Runnable removeR = createStyleRunnable(null, orHashMap);

        UndoRedoAction action = new UndoRedoAction("ChangingStyle", addR, removeR, addR);
        UndoRedoActionList actionList = new UndoRedoActionList("ChangingStyle", false, false, true);
        actionList.add(action);
        mEditor.addActionList(actionList, true);
    }

    /**
     * <pre>
     * 创建段落的spans
     * </pre>
     * @param spans 风格类
     * @param start 风格类加载到段落中的起始位置
     * @param end 风格类加载到段落中的结束位置
     * @param flag <> Spanned.SPAN_INCLUSIVE_INCLUSIVE:从起始位置加载，到结束位置为止。<br>
     *            Spanned.SPAN_INCLUSIVE_EXCLUSIVE:从起始位置加载，到结束位置前一位为止。<br>
     *            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE:从起始位置前一位加载，到结束位置前一位为止。<br>
     *            Spanned.SPAN_EXCLUSIVE_INCLUSIVE:从起始位置前一位加载，到结束位置时止
     * @return
     */
    private ParagraphSpans createParagraphSpans(ISpan[] spans, int start, int end, int flag) {
        // Each style gets its own SpanData with the same range and flag, while the span objects
        // themselves are the ones passed in, shared by every paragraph of one applyStyle call.
        ParagraphSpans pSpans = new ParagraphSpans();
        for (ISpan span : spans) {
            pSpans.add(new SpanData(span, start, end, flag));
        }
        return pSpans;
    }

    /**
     * <pre>
     * 选择区域的陈列式spanData
     * </pre>
     * @return
     */
    private <T extends ISpan> HashMap<Integer, ParagraphSpans> getParagraphSpansHash() {
        // Uses the same per-paragraph ranges as applyStyle in character mode, but ends the first
        // paragraph at its text editable length and reads middle paragraphs through the
        // no-argument getParagraphSpans.
        HashMap<Integer, ParagraphSpans> dataHash = new HashMap<Integer, ParagraphSpans>();

        int startIndex = mSelection.getStartPosition().getIndex();
        int endIndex = mSelection.getEndPosition().getIndex();

        int startOffset = mSelection.getStartPosition().getOffset();
        int endOffset = mSelection.getEndPosition().getOffset();

        int paraNum = endIndex - startIndex + 1;
        ParagraphNode paragraph = (ParagraphNode) mEditor.getParagraph(startIndex);
        if (paraNum == 1) {
            dataHash.put(startIndex, paragraph.getParagraphSpans(startOffset, endOffset));

        } else {
            dataHash.put(startIndex,
                    paragraph.getParagraphSpans(startOffset, paragraph.getTextEditable().length()));

        }

        for (int i = startIndex + 1; i < endIndex; i++) {
            ParagraphNode holderP = (ParagraphNode) mEditor.getParagraph(i);
            dataHash.put(i, holderP.getParagraphSpans());
        }
        if (paraNum > 1) {
            ParagraphNode holderP = (ParagraphNode) mEditor.getParagraph(endIndex);
            dataHash.put(endIndex, holderP.getParagraphSpans(0, endOffset));
        }

        return dataHash;
    }

    /**
     * <pre>
     * 比较选择区域的spanData，当区域内所有的data class和value相同时提取值
     * </pre>
     * @return
     */
    private ISpan compareSpan(int typeID) {
        // Across every snapshot paragraph, each non-null span of typeID must equal the first one
        // found, and the spans must reach both ends of that paragraph's range; otherwise null is
        // returned.
        if (mEditor == null) {
            Log.e(TAG, "[compareSpan]NullPointerException");
            return null;
        }
        ISpan compareOrigin = null;
        for (int index : mOriginData.keySet()) {
            // Indexes whose paragraph no longer exists are skipped instead of failing the
            // comparison.
            Paragraph holderP = mEditor.getParagraph(index);
            if (holderP == null) {
                continue;
            }
            ParagraphSpans ps = mOriginData.get(index);
            ArrayList<SpanData> dataArr = ps.getSpanDataArr(typeID);

            boolean isStart = false;
            boolean isEnd = false;

            int startRange = 0;
            int endRange = holderP.length();

            // The first selected paragraph is checked from mStartOffset, the last up to
            // mEndOffset, and any other from 0 to its full length.
            startRange = (mStartParagraph == holderP) ? mStartOffset : 0;
            endRange = (mEndParagraph == holderP) ? mEndOffset : holderP.length();

            for (SpanData data : dataArr) {
                if (data == null)
                    continue;

                // isStart becomes true once any span starts at or before the range start, isEnd
                // once any span ends at or after the range end, and the two may come from
                // different spans: for range 5..20, spans 0..10 and 10..25 pass, while a lone span
                // 6..20 fails the start test.
                isStart = (data.getStart() > startRange) ? isStart : true;
                isEnd = (data.getEnd() < endRange) ? isEnd : true;

                if (compareOrigin == null) {
                    compareOrigin = data.getSpan();
                    continue;
                }

                if (!compareOrigin.equals(data.getSpan())) {
                    return null;
                }
            }

            // A paragraph with no span of this type fails here as well, since both flags stay
            // false.
            if (!isStart || !isEnd) {
                return null;
            }
        }
        // Also null when the snapshot is empty, because the loop never runs.
        return compareOrigin;
    }

    /**
     * <pre>
     * 获取首字符的spannable数据
     * </pre>
     * @return
     */
    private <T extends ISpan> ISpan getFirstWordSpan(Class<T> type, boolean isText) {
        // Reads the live editables rather than mOriginData, at the selection start position.
        ISpan span = null;
        int startIndex = mSelection.getStartPosition().getIndex();
        int startOffset = mSelection.getStartPosition().getOffset();

        ParagraphNode paragraph = (ParagraphNode) mEditor.getParagraph(startIndex);
        ISpan[] spans;
        if (isText) {
            // The query range is offset..offset+1, so at offset 7 the spans touching character 7
            // are candidates; the last element of the returned array is used.
            spans = paragraph.getTextEditable().getSpans(startOffset, startOffset + 1, type);
        } else {
            spans = paragraph.getStrokeEditable().getSpans(startOffset, startOffset + 1, type);
        }

        if (spans.length > 0) {
            span = spans[spans.length - 1];
        }

        return span;
    }

    /**
     * Builds the runnable used for both redo and undo: for each paragraph index in the add map it
     * can first remove listed spans, then installs the add map's spans and refreshes the views.
     */
    private Runnable createStyleRunnable(final HashMap<Integer, ParagraphSpans> toRemParaSpansHash,
            final HashMap<Integer, ParagraphSpans> toAddParaSpansHash) {
        return new Runnable() {
            public void run() {
                synchronized (SEMAPHORE_INVALIDATE) {
                    if (mStyleListener != null) {
                        mEditor.post(new Runnable() {

                            public void run() {
                                mStyleListener.onPreStyleSet();
                            }
                        });
                    }

                    try {
                        // Pauses 10 ms after posting onPreStyleSet while holding the lock; an
                        // interrupt only prints a stack trace and the update goes on.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Every caller in this class passes null as the remove map, so this branch is
                    // skipped and only setParagraphSpans below changes spans.
                    if (toRemParaSpansHash != null && mEditor != null) {

                        // Iterates the add map's keys and looks each one up in the remove map, so
                        // a non-null remove map needs an entry for every key of the add map.
                        Iterator<Integer> iterator = toAddParaSpansHash.keySet().iterator();
                        while (iterator.hasNext()) {
                            int paraIndex = iterator.next();
                            ParagraphNode holder = (ParagraphNode) mEditor.getParagraph(paraIndex);
                            if (holder == null)
                                continue;
                            ParagraphSpans toRemoveSpans = toRemParaSpansHash.get(paraIndex);

                            for (SpanData removeData : toRemoveSpans) {
                                if (removeData == null)
                                    continue;
                                // Spans implementing ISpan.ITextSpan are removed from the text
                                // editable, all others from the stroke editable.
                                if (removeData.getSpan() instanceof ISpan.ITextSpan) {
                                    holder.getTextEditable().removeSpan(removeData.getSpan());
                                } else {
                                    holder.getStrokeEditable().removeSpan(removeData.getSpan());
                                }
                            }

                        }
                    }

                    Iterator<Integer> iterator = toAddParaSpansHash.keySet().iterator();
                    while (iterator.hasNext()) {
                        int paraIndex = iterator.next();
                        ParagraphNode holder = (ParagraphNode) mEditor.getParagraph(paraIndex);
                        if (holder == null)
                            continue;

                        // Each paragraph gets its new spans, then redraws and recomputes its
                        // bounds before the next index is handled.
                        holder.setParagraphSpans(toAddParaSpansHash.get(paraIndex));
                        holder.invalidate();
                        holder.updateBound();
                    }

                    // After all paragraphs are updated, the paragraph list, cursor position and
                    // editor view are refreshed once for the whole step.
                    mEditor.getEnoteLayout().getParagraphs().invalidate();
                    mEditor.getEditorCursor().updateCursorPosition();

                    mEditor.postInvalidate();

                    // Posted after the refresh calls, so the listener is notified only once the
                    // new spans are in place.
                    if (mStyleListener != null) {
                        mEditor.post(new Runnable() {

                            public void run() {
                                mStyleListener.onPostStyleSet();
                            }
                        });
                    }
                }
            }
        };
    }
}
