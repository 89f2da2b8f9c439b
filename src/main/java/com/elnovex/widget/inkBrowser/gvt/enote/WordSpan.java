/*
 * Renders a handwritten word inside Android text layout as a span that replaces its characters
 * with an ink outline. The outline is built from the stroke data by StrokesFactory, shifted so the
 * line start sits at y 0, scaled to the line height and stroke size, and skewed when italic is
 * set. The outline's bounds give the width reported to layout. Setters that change the shape mark
 * the span dirty, and the next invalidate or getSize rebuilds the outline under a lock. draw then
 * moves the cached outline to the layout position and adds an underline bar when one is requested.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.util.Log;

import com.elnovex.epen.Strokes;
import com.elnovex.epen.StrokesFactory;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;

public class WordSpan extends ReplacementSpan {

    public static final int ALIGN_BOTTOM = 0;
    public static final int ALIGN_TOP = 1;

    private static final String LOG_TAG = "WordSpan";
    private static final int MIN_STROKE_SIZE_UNUSED = 4;

    private static final float BOLD_WIDTH_SCALE = 1.5f;

    private static final float ITALIC_SKEW_ANGLE = 0.2617994F;
    private static final float UNDERLINE_TOP_OFFSET = 5.3f;
    private static final float UNDERLINE_BOTTOM_OFFSET = 3.9f;

    private static final int DEFAULT_STROKE_SIZE = 44;

    private static final float SCALE_BASE = 53f;

    /**
     * Autoboxing (byte) 1 yields the cached Byte instance, so every WordSpan synchronizes on the
     * same object and outline rebuilds of different spans never run at the same time.
     */
    private final Byte lock = (byte) 1;
    private boolean bold;
    private RectF bound = new RectF();
    /**
     * Set when a property that affects the outline's shape changes; rebuildOutline clears it.
     */
    private boolean dirty;
    private boolean italic;
    private float lineEnd = 0f;

    private float lineOffset = 0f;
    /**
     * Stored in density-independent units by setLineParam; lineEnd minus lineStart is the line
     * height that computeScale and the bound height both use.
     */
    private float lineStart = 0f;
    private int verticalAlignment = 0;
    private Path outline;
    private Strokes strokes;
    private float strokeWidth = 3;
    private int strokeColor = 0xFF000000;
    /**
     * At the default of 44, the size factor in computeScale equals the display density.
     */
    private int strokeSize = DEFAULT_STROKE_SIZE;
    private boolean tempInput;
    private boolean underline;
    private StrokeNode strokeNode;

    /**
     * Construct a WordSpan from strokes.
     *
     * @param strokes
     *            Strokes data.
     */
    public WordSpan(Strokes strokes) {
        this.strokes = strokes;
        dirty = true;
    }

    /**
     * Shares the stroke data, node and outline reference with the source and copies the line and
     * stroke parameters; dirty is set so that the first invalidate builds an outline for this
     * span.
     */
    public WordSpan(WordSpan other) {
        this.strokeNode = other.strokeNode;
        this.strokeSize = other.strokeSize;
        this.dirty = true;
        this.strokes = other.strokes;
        this.lineStart = other.lineStart;
        this.lineEnd = other.lineEnd;
        this.lineOffset = other.lineOffset;
        this.strokeWidth = other.strokeWidth;
        this.outline = other.outline;
        this.bound.set(other.bound);
        this.strokeColor = other.getStrokeColor();
    }

    public WordSpan(StrokeNode strokeNode) {
        this(strokeNode.getStrokeData());
        this.strokeNode = strokeNode;
    }

    /**
     * <p>
     * 调整笔迹和下划线的位置
     * </p>
     *
     * @param verticalAlignment
     *            对齐方式，0代表底部对齐
     * @see #ALIGN_BOTTOM
     * @see #ALIGN_TOP
     */
    public void setVerticalAlignment(int verticalAlignment) {
        if (this.verticalAlignment != verticalAlignment) {
            this.verticalAlignment = verticalAlignment;
            markDirty(true);
        }
    }

    /**
     * Convenient function to set line start and end pixel coordinate.
     *
     * @param lineStart
     *            line start.
     * @param lineEnd
     *            line end.
     */
    public void setLineParam(float lineStart, float lineEnd) {
        // Pixel inputs are divided by density here, and computeScale multiplies density back in,
        // so the final scale maps to pixels. For example, at density 2 a lineStart of 0 and a
        // lineEnd of 106 are stored as 0 and 53.
        float density = Resources.getSystem().getDisplayMetrics().density;
        this.lineStart = lineStart / density;
        this.lineEnd = lineEnd / density;
        markDirty(true);
        // Rebuilds at once, because dirty was just set.
        invalidate();
    }

    /**
     * Get line data.
     *
     * @return the line data.
     */
    public Strokes getStrokeData() {
        return strokes;
    }

    public void setStrokeWidth(float strokeWidth) {
        if (this.strokeWidth != strokeWidth) {
            this.strokeWidth = strokeWidth;
            markDirty(true);
        }
    }

    /**
     * 加粗
     *
     * @param bold
     *            传入true进行加粗,否则清除加粗
     */
    public void setBold(boolean bold) {
        if (this.bold != bold) {
            this.bold = bold;
            markDirty(true);
        }
    }

    /**
     * 设置斜体显示
     *
     * @param italic
     *            值为true时提供斜体显示，否则清除斜体
     */
    public void setItalic(boolean italic) {
        if (this.italic != italic) {
            this.italic = italic;
            markDirty(true);
        }

    }

    /**
     * 设置底线
     *
     * @param underline
     *            传入true时添加底线，否则清除底线
     */

    public void setUnderline(boolean underline) {
        // Underline, temp input and colour are applied only in draw, so these setters leave the
        // outline as it is and do not mark it dirty.
        this.underline = underline;
    }

    /**
     * 是否是草稿笔迹输入 草稿笔迹输入时给笔迹添加底线.在绘制笔迹的底线时，底线的颜色为红色
     *
     * @param tempInput
     *            值为ture时提供草稿展示，否则取消
     */
    public void setTempInput(boolean tempInput) {
        this.tempInput = tempInput;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeSize(int strokeSize) {
        if (this.strokeSize != strokeSize) {
            this.strokeSize = strokeSize;
            markDirty(true);
        }
    }

    public RectF getBound() {
        return bound;
    }

    /**
     * 重新生成笔迹轮廓
     */
    public void invalidate() {
        synchronized (lock) {
            // Rebuilds only when no outline exists yet or a setter has marked it dirty; otherwise
            // the cached path is kept.
            if (outline == null || dirty) {
                rebuildOutline();
            }
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        // Makes the bound current before its width is returned, truncated to int. Font metrics
        // come from the paint, so the line height follows the text font rather than the ink.
        invalidate();
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return (int) (bound.width());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {

        // Uses the bound and outline as last built. draw rebuilds only when no outline exists, so
        // pending changes take effect once getSize or invalidate has run.
        RectF bound = getBound();
        // The shared paint's colour is overwritten with the stroke colour and stays that way after
        // drawing.
        paint.setColor(strokeColor);

        // 笔迹平移
        canvas.save();
        // The translation puts bound.left at x. For top alignment the bound top (y 0) lands on the
        // line top. Otherwise the bound bottom lands on the line bottom: with bottom 200 and a
        // bound height of 106, the outline shifts down by 94.
        if (verticalAlignment == ALIGN_TOP) {
            canvas.translate(x - bound.left, top);
        } else {
            canvas.translate(x - bound.left, bottom - bound.height());
        }

        canvas.drawPath(getOutline(), paint);

        // Temp input takes precedence over underline. Both draw a 1.4-unit bar between 5.3 and 3.9
        // units above the bound bottom, but temp input draws it in red and then restores the
        // previous paint colour.
        if (tempInput) {
            // 笔迹底下添加底线
            int oldColor = paint.getColor();
            paint.setColor(0xFFFF0000);// 红色底线
            canvas.drawRect(bound.left, bound.bottom - UNDERLINE_TOP_OFFSET,
                    bound.right, bound.bottom - UNDERLINE_BOTTOM_OFFSET,
                    paint);
            paint.setColor(oldColor);
        } else if (underline) {
            // 笔迹底下添加底线
            canvas.drawRect(bound.left, bound.bottom - UNDERLINE_TOP_OFFSET,
                    bound.right, bound.bottom - UNDERLINE_BOTTOM_OFFSET,
                    paint);
        }
        canvas.restore();
    }

    private void markDirty(boolean dirty) {
        synchronized (lock) {
            this.dirty = dirty;
        }
    }

    private float computeScale() {
        // The scale is 53 divided by the stored line height, times strokeSize × density / 44. For
        // a 106 px line at density 2 with size 44, the stored height is 53, so 53/53 = 1, times 44
        // × 2 / 44 = 2. The bound height is then 2 × 53 = 106 px again.
        float scale = SCALE_BASE / (lineEnd - lineStart);
        float sclaeSize = strokeSize
                * Resources.getSystem().getDisplayMetrics().density
                / DEFAULT_STROKE_SIZE;
        scale *= sclaeSize;
        return scale;
    }

    private Path getOutline() {
        if (outline == null) {
            invalidate();// 使笔迹重绘
        }
        return outline;
    }

    private void rebuildOutline() {
        float strokeWidth = this.strokeWidth;
        // Bold widens only the pen width passed to StrokesFactory, so 3 becomes 4.5; the field
        // keeps its plain value, which is what the log prints.
        if (bold) {
            strokeWidth *= BOLD_WIDTH_SCALE;
        }

        Log.v(getClass().getSimpleName(), "mStrokeWidth:" + this.strokeWidth);
        float scale = computeScale();

        StrokesFactory f = new StrokesFactory();
        f.setWidth(strokeWidth);
        Path outline = f.getOutline(strokes);

        // Moves the line start to y 0 so that, after scaling, the bound can run from 0 to the
        // scaled line height.
        outline.offset(0f, -lineStart);

        // scale
        if (scale != 0f) {
            Matrix sm = new Matrix();
            sm.setScale(scale, scale);
            outline.transform(sm);
        }

        // italic
        if (italic) {
            RectF boundsRectF = new RectF();
            outline.computeBounds(boundsRectF, true);

            float dx = (float) Math.tan(ITALIC_SKEW_ANGLE);
            dx *= boundsRectF.height();
            dx *= scale;
            Matrix skewPreferMatrix = new Matrix();
            skewPreferMatrix.setTranslate(dx, 0f);
            skewPreferMatrix.setSkew(-ITALIC_SKEW_ANGLE, 0f);
            outline.transform(skewPreferMatrix);
        }

        RectF boundsRectF = new RectF();
        outline.computeBounds(boundsRectF, true);

        // The bound pads the ink's horizontal extent by 4 on each side and spans vertically from 0
        // to the scaled line height, whatever the ink's own top and bottom are. When the scale is
        // 0, the previous bound is kept.
        if (scale != 0f) {
            bound.set(boundsRectF.left - MIN_STROKE_SIZE_UNUSED, 0f,
                    boundsRectF.right + MIN_STROKE_SIZE_UNUSED,
                    scale * (lineEnd - lineStart));
        }
        this.outline = outline;
        // Cleared while invalidate still holds the lock, so a markDirty call waits until the
        // rebuild is done and its flag is not lost.
        dirty = false;
    }

}
