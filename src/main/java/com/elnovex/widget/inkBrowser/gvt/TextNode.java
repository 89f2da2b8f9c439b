/*
 * Lays out, measures and draws an editable block of text as a filled shape node. TextNode keeps a
 * private clone of a TextContent, compares each new content with the stored one attribute by
 * attribute, and fires one or two change events for every attribute that differs. It also caches a
 * global edit rectangle and a rectangular outline behind dirty bits that invalidateGlobleCache
 * sets. TextContent holds the string, a per-character list of candidate counts with a flat
 * candidate string, and the line layout. Per-line character widths are measured lazily and feed
 * hit testing, caret points, search-highlight rectangles and glyph outlines.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import com.elnovex.util.Helper;
import com.elnovex.util.TypefaceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 文本节点
 */
public class TextNode extends ShapeNode {
    /**
     * setEditArea uses this to clamp the area's width and height, so an area is never narrower or
     * shorter than 16 pixels.
     */
    public static final float MIN_SIZE = 16f;//达到16像素后不再缩小

    /**
     * 编辑区域需要刷新
     */
    static final int DIRTY_EDIT_AREA = 1;
    /**
     * These bits share mDirtyFlags with DIRTY_EDIT_AREA and with any bits the superclass keeps
     * there, so they must not collide with them.
     */
    private static final int DIRTY_GEOMETRY = 1 << 2;
    private static final int DIRTY_OUTLINE = 1 << 3;
    /** mask of all needRefreshTypes */
    private static final int DIRTY_ALL2 = DIRTY_EDIT_AREA | DIRTY_GEOMETRY | DIRTY_OUTLINE;

    /**
     * One static fill paint serves every TextNode; primitivePaint locks it because the color is
     * set and then used in two separate steps.
     */
    private static Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    static {
        p.setStyle(Paint.Style.FILL);
    }
    /**
     * getPrimitiveBounds returns this same instance on every call and overwrites it, so callers
     * must copy it before keeping it.
     */
    private RectF primitiveBounds2 = new RectF();
    /**
     * The node owns this clone, but getTextContent hands it out directly, and edits made through
     * that reference fire no change events.
     */
    private TextContent textContent;
    private RectF globalEditArea;
    private Path outline;

    public TextNode() {
        super();
        mStatus = 0;
    }

    public TextNode(Path path) {
        super(path);
        mStatus = 0;
    }

    /**
     * 设置文本内容
     * 
     * @see TextContent
     */
    public void setTextContent(TextContent textContent) {
        // Every flag starts false, so the first call, which only stores a clone, fires no events.
        boolean contentChanged = false, areaChanged = false, fontFamilyChanged = false, fontSizeChanged = false,
                ascentChanged = false, fontStyleChanged = false, spacingMultChanged = false,
                spacingAddChanged = false, linesStartChanged = false, linesLeftBottomChanged = false;
        // The argument must be non-null, because both branches dereference it. The first content
        // invalidates both the global and the geometry caches.
        if (this.textContent == null) {
            this.textContent = textContent.clone();

            this.invalidateGlobleCache();
            this.invalidateGeometryCache();
        } else {
            // The check is null-aware: if the new content is null, it counts as changed only when
            // the stored content was not null.
            contentChanged = (textContent.content == null) ? this.textContent.content != null : !textContent.content
                    .equals(this.textContent.content);
            // The area is compared through Helper.equals with a tolerance argument of 0.1f. A null
            // new area counts as changed only if the old area was non-null.
            areaChanged = (textContent.mArea == null) ? this.textContent.mArea != null : !Helper.equals(
                    textContent.mArea, this.textContent.mArea, 0.1f);
            fontFamilyChanged = (textContent.mFontFamily == null) ? this.textContent.mFontFamily != null
                    : !textContent.mFontFamily.equals(this.textContent.mFontFamily);
            fontSizeChanged = !Helper.equals(textContent.mFontSize, this.textContent.mFontSize, 0.1f);
            ascentChanged = !Helper.equals(textContent.mAscent, this.textContent.mAscent, 0.1f);
            fontStyleChanged = textContent.mFontStyle != this.textContent.mFontStyle;
            // Spacing values use Float.MIN_VALUE, the smallest positive float, as the tolerance
            // argument instead of 0.1f.
            spacingMultChanged = !Helper.equals(textContent.mSpacingMult, this.textContent.mSpacingMult,
                    Float.MIN_VALUE);
            spacingAddChanged = !Helper.equals(textContent.mSpacingAdd, this.textContent.mSpacingAdd,
                    Float.MIN_VALUE);
            //多行偏移
            boolean changed = false;
            // A null new array, or one of a different length, counts as changed without an element
            // check. The stored array is assumed non-null; its default is an empty array.
            if (textContent.mLinesStart == null || textContent.mLinesStart.length != this.textContent.mLinesStart.length) {
                changed = true;
            }
            if (!changed) {
                for (int i = 0; i < textContent.mLinesStart.length; i++) {
                    if (textContent.mLinesStart[i] != this.textContent.mLinesStart[i]) {
                        changed = true;
                        break;
                    }
                }
            }
            linesStartChanged = changed;
            //左下角
            changed = false;
            if (textContent.mLinesLeftBottom == null
                    || textContent.mLinesLeftBottom.length != this.textContent.mLinesLeftBottom.length) {
                changed = true;
            }
            if (!changed) {
                // The array holds (x, y) pairs. A pair counts as changed when either coordinate
                // differs beyond the 0.1f tolerance, and the loop stops at the first such pair.
                for (int i = 0; i < textContent.mLinesLeftBottom.length / 2; i++) {
                    if (Helper.equals(textContent.mLinesLeftBottom[i * 2], this.textContent.mLinesLeftBottom[i * 2],
                            0.1f)
                            && Helper.equals(textContent.mLinesLeftBottom[i * 2 + 1],
                                    this.textContent.mLinesLeftBottom[i * 2 + 1], 0.1f)) {
                    } else {
                        changed = true;
                        break;
                    }
                }
            }
            linesLeftBottomChanged = changed;
            // The clone copies the area and the text, but Object.clone leaves mLinesStart and
            // mLinesLeftBottom shared with the caller's object.
            this.textContent = textContent.clone();
            // Later updates invalidate only the global cache, which also sets this class's
            // edit-area, geometry and outline bits; the superclass geometry cache is left as it
            // is.
            this.invalidateGlobleCache();
        }
        // Events fire only after the new clone is stored, so listeners read the new values. A
        // content change fires two event codes.
        if (contentChanged) {
            this.fireAttrChangedEvent(576);
            this.fireAttrChangedEvent(2160);
        }
        if (areaChanged) {
            this.fireAttrChangedEvent(112);
        }
        if (fontFamilyChanged) {
            this.fireAttrChangedEvent(688);
        }
        if (fontSizeChanged) {
            this.fireAttrChangedEvent(704);
        }
        if (fontStyleChanged) {
            this.fireAttrChangedEvent(720);
        }
        if (spacingMultChanged) {
            this.fireAttrChangedEvent(432);
        }
        if (spacingAddChanged) {
            this.fireAttrChangedEvent(448);
        }
        if (linesStartChanged) {
            this.fireAttrChangedEvent(736);
        }
        if (linesLeftBottomChanged) {
            this.fireAttrChangedEvent(752);
        }
        if (ascentChanged) {
            this.fireAttrChangedEvent(464);
        }
    }

    public TextContent getTextContent() {
        return textContent;
    }

    @Override
    public boolean contains(PointF p) {
        // The region comes from the superclass, and the point is truncated to integers before the
        // test.
        Region region = super.getRegion();
        return (region == null) ? false : region.contains((int) p.x, (int) p.y);
    }

    @Override
    public RectF getPrimitiveBounds() {
        // The result is null when there is no content or no area; otherwise it is a copy of the
        // area held in the shared primitiveBounds2.
        if (textContent == null || textContent.mArea == null) {
            return null;
        } else {
            primitiveBounds2.set(textContent.mArea);
            return primitiveBounds2;
        }
    }

    @Override
    public RectF getGeometryBounds() {
        // Geometry bounds are the text area rectangle, not the extent of the glyphs.
        return getPrimitiveBounds();
    }

    @Override
    public Path getOutline() {
        if (textContent == null) {
            return null;
        }
        // The outline is rebuilt only while DIRTY_OUTLINE is set. Width and height are truncated
        // to int: for left 10.5 and right 111.2, w is 100, so the rectangle's right edge is 110.5.
        if ((mDirtyFlags & DIRTY_OUTLINE) != 0) {
            int w = (int) textContent.mArea.width();
            int h = (int) textContent.mArea.height();
            if (this.outline == null) {
                this.outline = new Path();
            } else {
                // rewind clears the path but keeps its storage for reuse.
                this.outline.rewind();
            }
            this.outline.addRect(textContent.mArea.left, textContent.mArea.top, textContent.mArea.left + w,
                    textContent.mArea.top + h, Path.Direction.CW);
            mDirtyFlags &= ~DIRTY_OUTLINE;
        }
        return this.outline;
    }

    public RectF getGlobalEditArea() {
        // The area is recomputed only when DIRTY_EDIT_AREA is set. A null area empties an existing
        // rectangle, and if no rectangle was ever built the method returns null.
        if ((mDirtyFlags & DIRTY_EDIT_AREA) != 0) {
            RectF editArea = textContent.mArea;
            if (editArea != null) {
                if (this.globalEditArea == null) {
                    this.globalEditArea = new RectF(editArea);
                } else {
                    this.globalEditArea.set(editArea);
                }
                // When no matrix is returned, the rectangle stays in local coordinates.
                Matrix matrix = getGlobalTransform(false);
                if (matrix != null) {
                    matrix.mapRect(this.globalEditArea);
                }
            } else if (this.globalEditArea != null) {
                this.globalEditArea.setEmpty();
            }

            mDirtyFlags &= ~DIRTY_EDIT_AREA;
        }
        return this.globalEditArea;
    }

    /**
     * 颜色设置直接调用super
     */

    public void setTextColor(int textColor) {
        // The call goes through super because this class overrides setStrokeColor to throw.
        super.setStrokeColor(textColor);
    }

    public int getTextColor() {
        return super.getStrokeColor();
    }

    /**
     * filled only
     */
    @Override
    public Paint.Style getStyle() {
        // A text node is always filled, and setStyle below ignores what it is given.
        return Paint.Style.FILL;
    }

    @Override
    public void setStyle(Paint.Style style) {
    }

    /**
     * 不可设置线宽
     */
    @Override
    public void setStrokeWidth(float width) {
        // A text node has no stroke, so its stroke width cannot be changed.
        throw new UnsupportedOperationException("Can't set stroke width for a TextNode at present");
    }

    /**
     * 不可设置颜色
     */
    @Override
    public void setStrokeColor(int color) {
        // Callers set the color through setTextColor, which bypasses this override.
        throw new UnsupportedOperationException("Can't set stroke color for a TextNode at present");
    }

    /**
     * This draws mPath, not the text, filled with the stroke color; when mPath is null nothing is
     * drawn. The lock guards the static paint shared by all nodes.
     */
    @Override
    protected void primitivePaint(Canvas canvas) {
        if (mPath != null) {
            synchronized (p) {
                p.setColor(mStrokeColor);
                canvas.drawPath(mPath, p);
            }
        }
    }

    @Override
    public int getNodeType() {
        return 7;
    }

    @Override
    protected void invalidateGlobleCache() {
        super.invalidateGlobleCache();
        // The node's own bits are set in addition to the superclass's, so the edit area, geometry
        // and outline are rebuilt lazily on their next read.
        mDirtyFlags |= DIRTY_ALL2;
    }

    /**
     * Data and layout of one text block. content has one candidateLengths entry per character, and
     * candidateText concatenates each character's candidates in order. For example, "ab" with
     * lengths [2,3] and candidate text "xyzuv" gives 'a' the candidates "xy" and 'b' the
     * candidates "zuv".
     */
    public static class TextContent implements Cloneable {
        public static final float DEFAULT_FONT_SIZE = 25;
        public static final int DEFAULT_FONT_STYLE = Typeface.NORMAL;
        public static final float DEFAULT_SPACE_MULT = 1.3f;
        public static final float DEFAULT_SPACE_ADD = 3;
        public static final float DEFAULT_FONT_ASCENT = 0;
        public static final float INVALIDE_SPACING = 888f;

        public RectF mArea;
        public String mFontFamily;
        public float mFontSize = DEFAULT_FONT_SIZE;
        public int mFontStyle = DEFAULT_FONT_STYLE;
        public float mSpacingMult = DEFAULT_SPACE_MULT;
        public float mSpacingAdd = DEFAULT_SPACE_ADD;
        /**
         * Start offset in content of each line, in ascending order; the last line runs to the end
         * of the content.
         */
        public int[] mLinesStart = new int[0];
        /**
         * Flattened (x, y) pairs, one per line, giving that line's left-bottom point relative to
         * the top-left corner of mArea.
         */
        public float[] mLinesLeftBottom = new float[0];
        public float mAscent = DEFAULT_FONT_ASCENT;

        /**
         * This paint is static and shared by all instances. getPaint sets the text size on every
         * call, and each constructor may change its typeface.
         */
        private static Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        private StringBuilder content;
        private StringBuilder candidateText = null;
        private List<Byte> candidateLengths = new ArrayList<Byte>();
        /**
         * One array of character widths per line; null means stale, and validateMeasaure rebuilds
         * it.
         */
        float[][] charWidths; //不需要太频繁计算，布局信息改变时才计算
        /**
         * Cached whole-text outline, cleared by measure and setEditArea.
         */
        Path textOutline;

        /**
         * 根据文字字号计算行高 默认字间距的文字
         */
        public static float measureLineHeight(float fontSize) {
            // With the defaults, 25 * 1.3 + 3 = 35.5.
            return measureLineHeight(fontSize, DEFAULT_SPACE_MULT, DEFAULT_SPACE_ADD);
        }

        /**
         * 根据行高计算文字字号 默认字间距的文字
         */
        public static float measureTextSize(float lineHeight) {
            // With the defaults, (35.5 - 3) / 1.3 = 25, the inverse of the line-height formula.
            return measureTextSize(lineHeight, DEFAULT_SPACE_MULT, DEFAULT_SPACE_ADD);
        }

        public TextContent() {
            super();
            // The typeface is set on the shared static paint, so it affects every instance.
            Typeface type = TypefaceUtils.getTypefaceFZKT();
            if (type != null) {
                sharedPaint.setTypeface(type);
            }
        }

        @Override
        public TextContent clone() {
            TextContent ret = null;
            try {
                // The shallow copy shares the arrays; the area and the text buffers are then
                // copied separately.
                ret = (TextContent) super.clone();
                if (mArea != null) {
                    ret.mArea = new RectF(mArea);
                }
                // setContent rebuilds fresh builders and a fresh lengths list, so the clone shares
                // no mutable text with the source.
                ret.setContent(content == null ? null : content.toString(),
                        candidateText == null ? null : candidateText.toString(), this.candidateLengths == null ? null
                                : new ArrayList<Byte>(this.candidateLengths));
            } catch (CloneNotSupportedException e) {
                // TextContent implements Cloneable, so this path is not expected; if it ran, null
                // would be returned.
                e.printStackTrace();
            }
            return ret;
        }

        public String getContent() {
            return (this.content == null) ? null : this.content.toString();
        }

        public String getCandidateText() {
            return (this.candidateText == null) ? null : this.candidateText.toString();
        }

        public byte[] getCandidateTextLenghts() {
            byte[] ret = new byte[this.candidateLengths.size()];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = this.candidateLengths.get(i).byteValue();
            }
            return ret;
        }

        /**
         * Returns the live list rather than a copy; mergeValue appends to it on a clone.
         */
        List<Byte> getCandidateLengthList() {
            return this.candidateLengths;
        }

        public boolean contains(PointF p) {
            // A point inside the area can still be outside the text: points left of the first
            // character at or above its bottom are rejected, and so are points right of the end
            // position within the last line's band.
            if (mArea.contains(p.x, p.y)) {
                PointF start = getStartCharLeftBottom();
                if (start != null && p.x < start.x && p.y <= start.y) {
                    return false;
                }
                PointF end = getEndCharLeftBottom();
                if (end != null && p.x > end.x && p.y >= (end.y - getLineHeight())) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }

        public void setContent(String content, String candidate, List<Byte> lengths) {
            this.charWidths = null;
            // Empty or null content sets both builders to null but leaves candidateLengths as it
            // was.
            if (content == null || (content.length() == 0)) {
                this.content = null;
                this.candidateText = null;
            } else {
                this.content = new StringBuilder(content);
                candidate = (candidate == null) ? "" : candidate;
                // The lengths list is padded or trimmed to one entry per character. Here the
                // candidate string is not checked against the sum of the lengths.
                lengths = normalizeLengths(lengths, content.length());
                this.candidateText = new StringBuilder(candidate);
                this.candidateLengths = lengths;
            }
        }

        /**
         * Sums the candidate counts of the characters before textOffset to get the index in
         * candidateText where that character's candidates begin. For lengths [2,3,1] and offset 2,
         * the result is 5.
         */
        private int getCandidateOffset(int textOffset) {
            int ret = 0;
            for (int i = 0; i < textOffset; i++) {
                ret += this.candidateLengths.get(i);
            }
            return ret;
        }

        /**
         * Replaces the characters in [startPos, deletePos). Any call with startPos greater than
         * deletePos is ignored, and a start at or past the end appends instead. this.content and
         * the content argument must both be non-null.
         */
        public void replaceText(int startPos, int deletePos, String content, String candidate, List<Byte> lengths) {
            if (startPos > deletePos) {
                return;
            }
            if (startPos >= this.content.length()) {
                appendText(content, candidate, lengths);
                return;
            }
            this.content.replace(startPos, deletePos, content);
            // Both candidate offsets are read before the lengths list is edited below, because
            // getCandidateOffset sums the old entries.
            if (candidate != null) {
                int candidateOffset = getCandidateOffset(startPos);
                int deleteOffset = getCandidateOffset(deletePos);
                this.candidateText.replace(candidateOffset, deleteOffset, candidate);
            }
            // Removing at startPos on each pass deletes deletePos - startPos consecutive entries.
            for (int i = startPos; i < deletePos; i++) {
                this.candidateLengths.remove(startPos);
            }
            lengths = normalizeLengths(lengths, content.length());
            this.candidateLengths.addAll(startPos, lengths);

            // After the splice, the sum of the lengths and the candidate string length can
            // disagree, and this call reconciles them.
            syncCandidateLengths();
            this.charWidths = null;
        }

        //同步候选区和候选区字数
        private void syncCandidateLengths() {
            // When the lengths add up to more than the candidate text length, the excess is taken
            // from the last entries backwards. When they add up to less, the candidate text is
            // cut. For example, lengths [2,3] with text length 4 give remain 1, and the last entry
            // becomes 2.
            int allCandidateLength = 0;
            for (int i = 0; i < this.candidateLengths.size(); i++) {
                allCandidateLength += this.candidateLengths.get(i);
            }
            int allActualLength = this.candidateText.length();
            if (allCandidateLength != allActualLength) {
                if (allCandidateLength > allActualLength) {
                    int remain = allCandidateLength - allActualLength;
                    for (int i = this.candidateLengths.size() - 1; i >= 0; i--) {
                        byte b = this.candidateLengths.get(i);
                        if (remain <= b) {
                            this.candidateLengths.set(i, (byte) (b - remain));
                            break;
                        } else {
                            this.candidateLengths.set(i, (byte) 0);
                            remain = remain - b;
                        }
                    }
                } else {
                    // This drops the trailing candidate characters that no entry covers.
                    this.candidateText.replace(allCandidateLength, allActualLength, "");
                }
            }
        }

        /**
         * This edits the passed list in place, unless it is null, in which case a new list of
         * zeros is returned. For size 5 and contentLen 3, index 3 is removed twice.
         */
        private List<Byte> normalizeLengths(List<Byte> lengths, int contentLen) {
            if (lengths == null) {
                lengths = new ArrayList<Byte>(contentLen);
                for (int i = 0; i < contentLen; i++) {
                    lengths.add(new Byte((byte) 0));
                }
                return lengths;
            }
            int diff = contentLen - lengths.size();
            if (diff > 0) {
                for (int i = 0; i < diff; i++) {
                    lengths.add(new Byte((byte) 0));
                }
            } else if (diff < 0) {
                for (int i = 0; i < -diff; i++) {
                    lengths.remove(contentLen);
                }
            }
            return lengths;
        }

        /**
         * The lengths are appended even when candidate is null, and no sync runs here, unlike in
         * replaceText. this.content must be non-null.
         */
        public void appendText(String content, String candidate, List<Byte> lengths) {
            if (content == null || (content.length() == 0)) {
                return;
            }
            this.content.append(content);
            if (candidate != null) {
                this.candidateText.append(candidate);
            }
            lengths = normalizeLengths(lengths, content.length());
            this.candidateLengths.addAll(lengths);
            this.charWidths = null;
        }

        public void insertText(int insertPos, String content, String candidate, List<Byte> lengths) {
            if (content == null || (content.length() == 0)) {
                return;
            }
            // An insert is a replace over an empty range, so an insertPos at or past the end
            // appends.
            replaceText(insertPos, insertPos, content, candidate, lengths);
        }

        public TextContent mergeValue(TextContent textContent) {
            // The clone's lengths list is a fresh list made by setContent, so the addAll below
            // does not touch this object's list.
            TextContent ret = this.clone();
            String content = ret.getContent() + textContent.getContent();
            String candidate = ret.getCandidateText() + textContent.getCandidateText();
            List<Byte> list = ret.getCandidateLengthList();
            list.addAll(textContent.getCandidateLengthList());
            ret.setContent(content, candidate, list);
            ret.charWidths = null;
            return ret;
        }

        // spacingAdd is not applied; the default addend is always used
        public static float measureLineHeight(float fontSize, float spacingMult, float spacingAdd) {
            return fontSize * spacingMult + DEFAULT_SPACE_ADD;
        }

        public static float measureTextSize(float lineHeight, float spacingMult, float spacingAdd) {
            // Unlike measureLineHeight, this uses the spacingAdd it is given.
            return (lineHeight - spacingAdd) / spacingMult;
        }

        /**
         * Returns the candidates for one character, with the character currently shown moved to
         * index 0 if present. For the shown char 'b' and candidates "abc", the result is "bac".
         */
        public char[] getCandidate(int contentOffset) {
            if (this.candidateText == null
                    || this.candidateLengths == null
                    || contentOffset >= this.candidateLengths.size()
                    || (getCandidateOffset(contentOffset) == -1)) {
                return null;
            }
            // A zero count means the character has no candidates.
            int len = this.candidateLengths.get(contentOffset);
            if (len <= 0) {
                return null;
            }

            int offset = getCandidateOffset(contentOffset);
            char[] chars = this.candidateText.substring(offset, offset + len).toCharArray();
            char first = content.charAt(contentOffset);
            int selectIndex = -1;
            for (int i = 0; i < chars.length; i++) {
                if (first == chars[i]) {
                    selectIndex = i;
                    break;
                }
            }
            if (selectIndex != -1) {
                char temp = chars[selectIndex];
                chars[selectIndex] = chars[0];
                chars[0] = temp;
            }
            return chars;
        }

        public void selectCandidate(int contentOffset, char res) {
            // content must be non-null and the offset in range. The char is replaced before the
            // lookup, so getCandidate already puts res first.
            this.content.setCharAt(contentOffset, res);
            char[] candidates = getCandidate(contentOffset);
            int index = -1;
            if (candidates != null) {
                for (int i = 0; i < candidates.length; i++) {
                    if (res == candidates[i]) {
                        index = i;
                        break;
                    }
                }
            }
            if (index != -1) {
                char temp = candidates[0];
                candidates[0] = res;
                candidates[index] = temp;
            }
            // The glyph changed, so the widths are cleared.
            this.charWidths = null;
        }

        /**
         * The area is copied, then clamped to MIN_SIZE: a width of 10 becomes right = left + 16.
         * The cached outline is dropped because its position depends on the area.
         */
        public void setEditArea(RectF area) {
            if (mArea == null) {
                mArea = new RectF(area);
            } else {
                mArea.set(area);
            }
            if (mArea.width() < MIN_SIZE) {
                mArea.right = mArea.left + MIN_SIZE;
            }
            if (mArea.height() < MIN_SIZE) {
                mArea.bottom = mArea.top + MIN_SIZE;
            }
            this.textOutline = null;
        }

        public Paint getPaint() {
            sharedPaint.setTextSize(mFontSize);
            return sharedPaint;
        }

        public float getLineHeight() {
            return measureLineHeight(mFontSize, mSpacingMult, mSpacingAdd);
        }

        public void validateMeasaure() {
            // Measures only when charWidths was cleared by an edit or was never built.
            if (this.charWidths == null) {
                this.measure();
            }
        }

        //编辑区域改变或 内容显示改变 需要重新进行布局
        public void measure() {
            // Splits content at mLinesStart and measures each line's character widths. For "hello
            // world" with lines [0,6], this gives arrays of 6 and 5 widths. With no lines,
            // charWidths stays null.
            int lineLen = mLinesStart.length;
            this.textOutline = null;

            if (lineLen > 0) {
                Paint p = getPaint();
                int textSize = this.content.length();

                int startIndex = 0;
                int endIndex;

                List<float[]> list = new ArrayList<float[]>();
                // The first slice begins at index 0 whatever mLinesStart[0] holds, so the loop
                // starts at 1.
                for (int i = 1; i < lineLen; i++) {
                    endIndex = mLinesStart[i];
                    float[] widths = new float[endIndex - startIndex];
                    p.getTextWidths(this.content, startIndex, endIndex, widths);
                    list.add(widths);
                    startIndex = endIndex;
                }

                // The last line runs to the end of the content.
                endIndex = textSize;
                float[] widths = new float[endIndex - startIndex];
                p.getTextWidths(this.content, startIndex, endIndex, widths);
                list.add(widths);

                this.charWidths = list.toArray(new float[list.size()][]);
            }
        }

        /**
         * 根据点的来偏移量
         */
        public int getOffset(PointF p, boolean defaultToNearest) {
            // Maps a point to a content offset. Returns -1 for points outside the text, unless
            // defaultToNearest clamps to the nearest line and character.
            PointF startPoint = p;
            RectF area = mArea;
            float[] leftBottoms = mLinesLeftBottom;

            float x = startPoint.x - area.left;
            float y = startPoint.y - area.top;
            int lineOffset = -1;
            int charOffset = -1;
            if (y > 0) {
                for (int i = 0; i < leftBottoms.length / 2; i++) {
                    // This is checked on the first pass, so lineOffset becomes -1 there, and with
                    // defaultToNearest it then falls to the last line below.
                    if (y > area.height()) {
                        if (defaultToNearest) {
                            lineOffset = i - 1;
                        } else {
                            lineOffset = -1;
                        }
                        break;
                    } else {
                        // The first line whose bottom lies below the relative y is the hit line.
                        if (y < leftBottoms[i * 2 + 1]) {
                            lineOffset = i;
                            break;
                        }
                    }
                }
                // A point below every line bottom but inside the area maps to the last line when
                // defaultToNearest is set.
                if (lineOffset == -1 && defaultToNearest) {
                    lineOffset = leftBottoms.length / 2 - 1;
                }
            } else {
                if (defaultToNearest) {
                    lineOffset = 0;
                }
            }
            if (lineOffset == -1) {
                return -1;
            }

            // The loop accumulates widths from the line's left offset and stops at the first
            // character whose right edge passes x. For a left offset of 5, widths [10,10] and x =
            // 18, the totals run 15 then 25, giving offset 1.
            if (x > 0) {
                validateMeasaure();
                charOffset = 0;
                float totalWidth = leftBottoms[lineOffset * 2];
                for (; charOffset < charWidths[lineOffset].length; charOffset++) {
                    totalWidth += charWidths[lineOffset][charOffset];
                    if (x < totalWidth) {
                        break;
                    }
                }
                // A point past the last character gives -1, or the last character with
                // defaultToNearest.
                if (charOffset == charWidths[lineOffset].length) {
                    charOffset = -1;
                }

                if (charOffset == -1 && defaultToNearest) {
                    charOffset = charWidths[lineOffset].length - 1;
                }
            } else {
                if (defaultToNearest) {
                    charOffset = 0;
                }
            }
            if (charOffset != -1) {
                return mLinesStart[lineOffset] + charOffset;
            }

            return -1;
        }

        /**
         * The point is relative to the area. For offset == content length, getLine returns the
         * last line, so the sum reaches the right edge of the final character.
         */
        private PointF getCharLeftBottom(int offset) {
            this.validateMeasaure();
            float[] leftBottoms = mLinesLeftBottom;
            int line = getLine(offset);
            float y = leftBottoms[line * 2 + 1];
            float x = leftBottoms[line * 2];
            int charOffset = offset - mLinesStart[line];
            for (int i = 0; i < charOffset; i++) {
                x += charWidths[line][i];
            }
            return new PointF(x, y);
        }

        /**
         * 获取指定字符的左下角坐标
         */
        public PointF getLineBottom(int offset) {
            // Adds the area origin to get absolute coordinates.
            PointF p = this.getCharLeftBottom(offset);
            p.x += mArea.left;
            p.y += mArea.top;
            return p;
        }

        /** 获取当前显示内容的下一个字符的左下角坐标 */
        public PointF getEndCharLeftBottom() {
            if (this.content == null || this.content.length() < 1) {
                return null;
            }
            PointF p = this.getCharLeftBottom(this.content.length());
            p.x += mArea.left;
            p.y += mArea.top;
            return p;
        }

        /** 获取当前显示内容的第一个字符的左下角坐标 */
        public PointF getStartCharLeftBottom() {
            if (this.content == null || this.content.length() < 1) {
                return null;
            }
            // The first line's pair is used; mLinesLeftBottom must hold at least one pair.
            PointF p = new PointF(mLinesLeftBottom[0], mLinesLeftBottom[1]);
            p.x += mArea.left;
            p.y += mArea.top;
            return p;
        }

        public void collectTextArea(String text, Collection<RectF> out) {
            // For every occurrence of text, adds one rectangle per line it spans, so a match that
            // wraps across two lines yields two rectangles.
            int l = text.length();
            if (this.content == null || l == 0) {
                return;
            }

            float lineHeight = getLineHeight();
            int start = 0;
            int end = 0;

            int len = this.content.length();
            validateMeasaure();
            while (true) { //收集文字区域可能存在多个， 适用于替换搜索
                start = this.content.indexOf(text, start);
                if (start < 0) {
                    break;
                }
                end = start + l;
                int i = start;
                int lastLine = -1;
                int s = start;
                // Walks the match one character at a time. When the line changes, the segment from
                // s up to i is flushed as a rectangle on the previous line.
                while (i < end) {
                    int line = getLine(i);
                    if (lastLine != line && lastLine != -1) {
                        float x = 0f;
                        int startOffset = s - mLinesStart[lastLine];
                        int endOffset = i - mLinesStart[lastLine];
                        float y = mArea.top + mLinesLeftBottom[lastLine * 2 + 1];
                        x = mArea.left + mLinesLeftBottom[lastLine * 2];
                        int j = 0;
                        for (; j < startOffset; j++) {
                            x += charWidths[lastLine][j];
                        }

                        float x1 = x;
                        j = startOffset;
                        for (; j < endOffset; j++) {
                            x1 += charWidths[lastLine][j];
                        }
                        // The rectangle spans one line height upward from the line's bottom.
                        RectF r = new RectF(x, y - lineHeight, x1, y);
                        out.add(r);
                        s = i;
                    }
                    lastLine = line;
                    i++;
                }

                // Flushes the segment left on the final line of the match.
                if (s < end) {
                    float x = 0f;
                    int startOffset = s - mLinesStart[lastLine];
                    int endOffset = end - mLinesStart[lastLine];
                    float y = mArea.top + mLinesLeftBottom[lastLine * 2 + 1];
                    x = mArea.left + mLinesLeftBottom[lastLine * 2];
                    int j = 0;
                    for (; j < startOffset; j++) {
                        x += charWidths[lastLine][j];
                    }

                    float x1 = x;
                    j = startOffset;
                    for (; j < endOffset; j++) {
                        x1 += charWidths[lastLine][j];
                    }
                    RectF r = new RectF(x, y - lineHeight, x1, y);
                    out.add(r);
                }

                // The search resumes after the whole match, so overlapping matches are skipped:
                // "aa" is found once in "aaa".
                start = end;
                if (start >= len) {
                    break;
                }
            }
        }

        //获取字符区域坐标
        public RectF getTextArea(int charOffset) {
            // getLine returns -1 for an offset before the first line start, and that case yields
            // null.
            int line = getLine(charOffset);

            if (line >= 0) {
                validateMeasaure();
                int offsetInLine = charOffset - mLinesStart[line];
                int i;
                float y = mArea.top + mLinesLeftBottom[line * 2 + 1];
                float x = mArea.left + mLinesLeftBottom[line * 2];
                for (i = 0; i < offsetInLine; i++) {
                    x += charWidths[line][i];
                }
                float x1 = x + charWidths[line][offsetInLine];
                float lineHeight = getLineHeight();
                return new RectF(x, y - lineHeight, x1, y);
            }
            return null;
        }

        /**
         * 获取文字的轮廓
         */
        public Path getTextOutline() {
            // The cached path is returned if present; the path built below is not stored in the
            // field.
            if (this.textOutline != null) {
                return this.textOutline;
            }
            Path ret = new Path();
            int lineLen = this.mLinesStart.length;
            if (lineLen > 0) {
                int textLen = this.content.length();
                Path temp = new Path();
                Paint p = this.getPaint();

                String content = this.getContent();
                int start = 0;
                int end = 0;
                float tx = mArea.left;
                // The baseline lands at top + bottom - lineHeight + fontSize + ascent. With the
                // defaults and a first-line bottom of 35.5, that is top + 25.
                float ty = mArea.top - getLineHeight();
                for (int i = 0; i < lineLen; i++) {
                    start = this.mLinesStart[i];
                    end = (i == lineLen - 1) ? textLen : this.mLinesStart[i + 1];
                    float x = mLinesLeftBottom[i * 2];
                    float y = mLinesLeftBottom[i * 2 + 1];

                    // Drawing stops at the first line whose bottom lies below the area's height,
                    // so later lines are dropped too.
                    if (y > mArea.height()) {
                        break;
                    }

                    // getTextPath overwrites temp on each call, and its contents are then appended
                    // to the result.
                    p.getTextPath(content, start, end, x + tx, y + ty + (mFontSize + mAscent), temp);
                    ret.addPath(temp);
                }
            }
            return ret;
        }

        /**
         * 获取指定文字的轮廓
         */
        public Path getTextOutline(int start, int end) {
            // Like getTextOutline(), but each line is clipped to the range [start, end).
            Path ret = new Path();
            int lineLen = this.mLinesStart.length;
            int s = getLine(start);
            // e is exclusive, so the line that holds end is included.
            int e = getLine(end) + 1;
            float h = this.getLineHeight();
            if (e > s) {
                int textLen = this.content.length();
                Path t = new Path();
                Paint p = this.getPaint();

                String content = this.getContent();
                int startOffset;
                int endOffset;
                float tx = mArea.left;
                float ty = mArea.top - h;
                for (int i = s; i < e; i++) {
                    startOffset = this.mLinesStart[i];
                    startOffset = startOffset < start ? start : startOffset;
                    endOffset = i == lineLen - 1 ? textLen : this.mLinesStart[i + 1];
                    endOffset = endOffset > end ? end : endOffset;

                    // The start point comes from the measured widths, so a partial first line
                    // begins at the right x.
                    PointF p1 = getCharLeftBottom(startOffset);
                    if (p1.y > mArea.height()) {
                        break;
                    }

                    p.getTextPath(content, startOffset, endOffset, tx + p1.x, ty + p1.y + (mFontSize + mAscent), t);
                    ret.addPath(t);
                }
            }
            return ret;
        }

        public int getLine(int offset) {
            // Returns the last line whose start is at or before offset, or -1 before the first
            // start. For lines [0,6,12], offset 6 gives 1 and offset 20 gives 2; with no lines the
            // result is -1.
            int l = this.mLinesStart.length;
            int[] lines = this.mLinesStart;
            for (int i = 0; i < l; i++) {
                if (offset < lines[i]) {
                    return i - 1;
                }
            }
            return lines.length - 1;
        }
    }
}
