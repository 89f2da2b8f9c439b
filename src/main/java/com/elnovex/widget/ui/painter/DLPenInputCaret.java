/*
 * Draws a dashed gray marker on a DLInkCanvas showing where pen input continues inside a text box.
 * The setPosition overloads lay out one or two horizontal segments in content coordinates and wrap
 * onto the next line at the box's right edge. flushBounds then maps the segments' area through the
 * canvas's mViewMatrix, invalidates it and sets the drawable bounds. A change of visibility calls
 * the canvas's addDrawable or removeDrawable with 3 as the first argument. mPoints holds the
 * current layout, and the methods that read it require a position that setNullPostion has not
 * cleared.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.eink.util.Helper;
import com.elnovex.widget.DLInkCanvas;

/**
 * 输入文本编辑对象编辑时，输入的Caret
 */
public class DLPenInputCaret extends Drawable {

    /**
     * Tolerance for treating two y values as the same line, and also the padding added around the
     * segments in the dirty rectangle.
     */
    private static final float TOLERATE = 3.1f;

    private DLInkCanvas mInkCanvas;

    private float mCaretLength = DEFAULT_CARET_LENGTH;
    private float mLineHeight = DEFAULT_LINE_HEIGHT;

    /** 起点、终点，用于缓存 */
    private PointF mStart;
    /**
     * Reused by getEndPointF, so the object it returns changes on the next call.
     */
    private PointF mEnd;

    /** 边界，文本输入框的左边界、右边界 **/
    private RectF mBound;

    private PointF mTmpPointF = new PointF();

    /**
     * Current layout: two points for one segment, or four for two segments (points 0-1 on the
     * first line, 2-3 on the next); null after setNullPostion.
     */
    private PointF[] mPoints;

    /** 输入Caret的显示颜色 **/
    private static final int INPUT_CARET_COLOR = 0xff888888;

    /** Caret的颜色宽度 **/
    public static final float INPUT_CARET_WIDTH = 2f;

    /** 画Caret的画笔 **/
    Paint mPaint;

    /** Caret的高度 **/
    private static final float DEFAULT_LINE_HEIGHT = 20f;

    private static final float DEFAULT_CARET_LENGTH = 50f;

    /** 绘制区域 **/
    private RectF mDirtyBounds = new RectF();

    public DLPenInputCaret(DLInkCanvas inkCanvas) {
        mStart = new PointF();
        mEnd = new PointF();
        mBound = new RectF();
        mInkCanvas = inkCanvas;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(INPUT_CARET_WIDTH);
        mPaint.setColor(INPUT_CARET_COLOR);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // mInkCanvas must be assigned before this call: a Drawable starts visible, so setting it
        // to false counts as a change and calls removeDrawable.
        setVisible(false);
        // Dash pattern of 10 on, 5 off, 5 on, 5 off, starting 1 unit into the pattern.
        PathEffect effect = new DashPathEffect(new float[] { 10, 5, 5, 5 }, 1);
        mPaint.setPathEffect(effect);
    }

    /**
     * 设置一个边界
     * 
     * @param l
     *            左
     * @param t
     *            上
     * @param r
     *            右
     * @param b
     *            下
     */
    public void setBoundingBox(float l, float t, float r, float b) {
        mBound.set(l, t, r, b);
    }

    /**
     * Returns the live rectangle, so changes the caller makes affect later layouts.
     */
    public RectF getBoundingBox() {
        return mBound;
    }

    /**
     * 设置输入Caret的高度
     */
    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
        // Resets the caret length to twice the line height; if a position exists, the caret is
        // laid out again.
        setDefaultCaretLength();
    }

    /**
     * 获得输入Caret的高度
     */
    public float getLineHeight() {
        return mLineHeight;
    }

    /**
     * 获得输入Caret的结束坐标
     */
    public PointF getEndPointF() {
        PointF end = mEnd;
        // Requires mPoints to be set; copies its last point into the shared mEnd.
        end.set(mPoints[mPoints.length - 1]);
        return end;
    }

    public void setNullPostion() {
        if (mPoints != null) {
            // The last drawn area is invalidated before the layout is dropped, because draw will
            // then paint nothing there.
            mInkCanvas.invalidate(mDirtyBounds);
            mDirtyBounds.setEmpty();
        }
        mPoints = null;
    }

    public void setPosition(PointF start, PointF end, boolean useInvertMatrix) {

        /**
         * 如果 start 在 end 下方,则不显示 首先根据y判断,如果y差距大,则判断在下方 如果y差距不大,则x小方全显示
         */

        if (Helper.larger(start.y, end.y, TOLERATE) // start在end下方
                        || (Helper.equals(start.y, end.y, TOLERATE) && Helper.larger(
                                start.x, end.x, TOLERATE))) {
            // A reversed range leaves the previous layout and bounds untouched; the checks use the
            // input coordinates, before any inverse mapping.
            return;
        }

        mStart.set(start);
        mEnd.set(end);

        if (mPoints != null) {
            // The old dirty area is invalidated before it is replaced, so a moved caret leaves no
            // trail.
            mInkCanvas.invalidate(mDirtyBounds);
        }

        if (useInvertMatrix) {
            Matrix m = mInkCanvas.mInvertMatrix;
            Helper.mapPoint(mStart.x, mStart.y, m, mStart);
            Helper.mapPoint(mEnd.x, mEnd.y, m, mEnd);
        }
        float right = mBound.right;
        // Within TOLERATE on the same line: one segment from start to end, clipped at the right
        // edge. Otherwise two segments: start to the right edge, then the left edge to end on
        // end's line, with nothing drawn on the lines between.
        if (Helper.equals(mStart.y, mEnd.y, TOLERATE)) {
            mPoints = new PointF[2];
            mPoints[0] = new PointF();
            mPoints[0].x = mStart.x;
            mPoints[0].y = mStart.y;
            mPoints[1] = new PointF();
            mPoints[1].x = Math.min(mEnd.x, right);
            mPoints[1].y = mEnd.y;
        } else {
            mPoints = new PointF[4];

            mPoints[0] = new PointF();
            mPoints[0].x = mStart.x;
            mPoints[0].y = mStart.y;

            mPoints[1] = new PointF();
            mPoints[1].x = right;
            mPoints[1].y = mStart.y;

            mPoints[2] = new PointF();
            mPoints[2].x = mBound.left;
            mPoints[2].y = mEnd.y;

            mPoints[3] = new PointF();
            mPoints[3].x = mEnd.x;
            mPoints[3].y = mEnd.y;
        }
        flushBounds();
    }

    /**
     * 根据输入的坐标，设置Caret的显示位置
     * 
     * @param x
     * @param y
     * @param useInvertMatrix
     *            是否需要转换
     */
    public void setPosition(float x, float y, boolean useInvertMatrix) {
        // Stored points are in content coordinates, so with useInvertMatrix the input point is
        // first mapped through mInvertMatrix.
        if (useInvertMatrix) {
            Helper.mapPoint(x, y, mInkCanvas.mInvertMatrix, mTmpPointF);
            x = mTmpPointF.x;
            y = mTmpPointF.y;
        }

        if (mPoints != null) {
            mInkCanvas.invalidate(mDirtyBounds);
        }

        final float lineHeight = getLineHeight();
        final float caretWidth = getCaretLength();
        final float boundWidth = mBound.right;
        final float length = x + caretWidth;

        // Example with lineHeight 20, caret length 40 and right edge 300. x=295 reaches 300-6.67,
        // so the caret wraps to (left, y+20)-(left+40, y+20). x=290 gives an overflow d=30 above
        // 10, so the segments are (290,y)-(300,y) and (left,y+20)-(left+30,y+20). x=200 gives
        // d=-60, so the single segment is (200,y)-(240,y).
        if (x >= boundWidth - lineHeight / 3) {

            mPoints = new PointF[2];
            mPoints[0] = new PointF(mBound.left, y + lineHeight);
            mPoints[1] = new PointF(mBound.left + caretWidth, y + lineHeight);

        } else {

            float d = length - boundWidth;
            if (d > lineHeight / 2) {
                mPoints = new PointF[4];

                mPoints[0] = new PointF(x, y);
                mPoints[1] = new PointF(boundWidth, y);
                mPoints[2] = new PointF(mBound.left, y + lineHeight);
                // d is already above lineHeight/2 here, so this only caps the second segment at
                // the caret length.
                d = Math.min(Math.max(lineHeight / 2, d), caretWidth);
                mPoints[3] = new PointF(mBound.left + d, y + lineHeight);

            } else {
                mPoints = new PointF[2];
                mPoints[0] = new PointF(x, y);
                mPoints[1] = new PointF(Math.min(length, boundWidth), y);
            }
        }
        flushBounds();
    }

    /**
     * 设置Caret显示位置
     * 
     * @see #setPosition(float, float, boolean)
     */
    public void setPosition(PointF pointF, boolean useInvertMatrix) {
        setPosition(pointF.x, pointF.y, useInvertMatrix);
    }

    /**
     * 获得Caret的起始坐标
     * 
     * @param useMatrix
     *            是否需要视图转换
     */
    public PointF getPoistion(boolean useMatrix) {
        // Returns a new point that callers may modify; with useMatrix the first point is mapped
        // through mViewMatrix into view coordinates.
        PointF point = new PointF();
        point.set(mPoints[0]);
        if (useMatrix) {
            Matrix matrix = mInkCanvas.mViewMatrix;
            Helper.transform(matrix, point, point);
        }
        return point;
    }

    /**
     * 设置Caret的长度。默认是Caret的高度2倍。
     * 
     * @param length
     *            长度
     */
    public void setCaretLength(float length) {
        // An equal length does nothing. Otherwise the layout is rerun from the first stored point
        // without inverse mapping, because stored points are already in content coordinates.
        if (length != mCaretLength) {
            mCaretLength = length;
            if (mPoints != null && mPoints.length > 0) {
                setPosition(mPoints[0].x, mPoints[0].y, false);
            }
        }
    }

    /**
     * 获得Caret的长度
     */
    public float getCaretLength() {
        return mCaretLength;
    }

    public void setDefaultCaretLength() {
        setCaretLength(getLineHeight() * 2);
    }

    public boolean inInputArea(PointF point) {
        float height = getLineHeight();
        // The hit box reaches lineHeight/4 past each end and below the segment, and 1.3 lineHeight
        // above it. With lineHeight 20, segment (100,200)-(140,200) accepts x 95..145 and y
        // 174..205.
        if (inArea(point, mPoints[0].x - height / 4, mPoints[0].y - height
                * 1.3f, mPoints[1].x + height / 4, mPoints[1].y + height / 4)) {
            return true;
        } else {
            if (mPoints.length == 4
                    && inArea(point, mPoints[2].x - height / 4, mPoints[2].y
                            - height * 1.3f, mPoints[3].x + height / 4,
                            mPoints[3].y + height / 4)) {
                return true;
            }
            return false;
        }
    }

    private static boolean inArea(PointF point, float l, float t, float r,
            float b) {
        return (l <= point.x && point.x <= r && t <= point.y && point.y <= b);
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.isVisible() && mPoints != null) {
            final float bottom = mBound.bottom;
            // Each segment is drawn only if its y is at or above the box bottom, so a wrap below
            // the last line is not shown.
            if (bottom >= mPoints[0].y) {
                canvas.drawLine(mPoints[0].x, mPoints[0].y, mPoints[1].x,
                        mPoints[1].y, mPaint);
            }
            if (mPoints.length == 4 && bottom >= mPoints[2].y) {
                canvas.drawLine(mPoints[2].x, mPoints[2].y, mPoints[3].x,
                        mPoints[3].y, mPaint);
            }
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        // The canvas is touched only when visibility actually changes, so repeated calls don't
        // register the drawable twice.
        if (changed) {
            if (visible)
                mInkCanvas.addDrawable(3, this);
            else
                mInkCanvas.removeDrawable(3, this);
        }
        return changed;
    }

    public void setVisible(boolean visible) {
        setVisible(visible, true);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    private void flushBounds() {
        // Each segment's box is padded by TOLERATE in content coordinates, then mapped to view
        // coordinates for invalidation and for the bounds.
        mDirtyBounds.set(mPoints[0].x - TOLERATE, mPoints[0].y - TOLERATE,
                mPoints[1].x + TOLERATE, mPoints[1].y + TOLERATE);
        if (mPoints.length == 4) {
            mDirtyBounds.union(mPoints[2].x - TOLERATE, mPoints[2].y
                    - TOLERATE, mPoints[3].x + TOLERATE, mPoints[3].y
                    + TOLERATE);
        }

        mInkCanvas.mViewMatrix.mapRect(mDirtyBounds);
        mInkCanvas.invalidate(mDirtyBounds);

        Rect dirtyBoundsRect = new Rect();
        mDirtyBounds.roundOut(dirtyBoundsRect);
        super.setBounds(dirtyBoundsRect);
    }
}
