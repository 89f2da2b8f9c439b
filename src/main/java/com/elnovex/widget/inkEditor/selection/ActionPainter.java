/*
 * Keeps the four corners of a selection outline and recomputes them whenever a transform changes,
 * as a Drawable that subclasses paint. init stores the original rectangle, its matrix and an
 * inset. setViewTransform and setActionTransform store a matrix and call update. update maps the
 * rectangle's corners through origin, action and view matrices and pushes each corner outward by
 * the inset. It then takes their axis-aligned box, lets the subclass rebuild its shape through
 * updateDrawable, refreshes the hit region used by contains, and sets the drawable's bounds. The
 * corner fields are shared state that subclasses and the getters read.
 */
package com.elnovex.widget.inkEditor.selection;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.elnovex.util.Helper;

public abstract class ActionPainter extends Drawable {
    /** Default inset for painter */
    public static final int DEFAULT_INSET = 8;
    /** 
     * Minimum size (width / height) of painter, 
     * used to determine whether the selection could be moved or not.
     */
    public static final int MIN_SIZE = 16;

    private static final int MIN_INSET = 2;
    
    /**
     * Corner points after the last update, already transformed and inset. Each update overwrites
     * them, and subclasses read them in updateDrawable.
     */
    protected PointF mLeftTop = new PointF();
    protected PointF mRightTop = new PointF();
    protected PointF mLeftBottom = new PointF();
    protected PointF mRightBottom = new PointF();
    
    /**
     * Hit-test area. The base class makes it the rounded-out bounding box; subclasses may narrow
     * it.
     */
    protected Region mRegion = new Region();
    
    /** Transform which identify the origin transform of original set bounds */
    protected Matrix mOriginMarix = new Matrix();
    
    /** Bounds of original */
    protected RectF mOriginRectF = new RectF();
    
    /** View transform, applied after the origin and action transforms. */
    protected Matrix mViewMatrix = new Matrix();
    /**
     * Action transform. Depending on mActionPre it is applied to points before or after the origin
     * matrix.
     */
    protected Matrix mActionMatrix = new Matrix();
    /**
     * Remembers the last order passed to setActionTransform, so a view change recomputes with that
     * same order.
     */
    private boolean mActionPre = false;
    
    /**
     * Pixels to push each edge outward. It is 0 until init, and update only applies it when it is
     * greater than 1.
     */
    protected int mInset = 0;
    
    protected void updateRegion(Rect rect) {
        mRegion.set(rect);
    }
    
    public void init(RectF originRectF, Matrix originMatrix) {
        init(originRectF, originMatrix, DEFAULT_INSET);
    }
    
    /**
     * A null originMatrix keeps whatever origin matrix was set before, which is identity at first.
     * This method always recomputes with the action matrix applied after the origin.
     */
    public void init(RectF originRectF, Matrix originMatrix, int inset) {
        mOriginRectF.set(originRectF);
        if (originMatrix != null) {
            mOriginMarix.set(originMatrix);
        }
        mInset = inset;
        update(false);
    }
    
    public void setViewTransform(Matrix matrix) {
        if (matrix == null) {
            mViewMatrix.reset();
        }
        else {
            mViewMatrix.set(matrix);
        }
        update(mActionPre);
    }

    /**
     * Set transform to stroke bounds.
     */
    public void setActionTransform(Matrix matrix) {
        setActionTransform(matrix, false);
    }

    /**
     * pre true uses preConcat, so the action matrix acts on points before the origin matrix;
     * otherwise it acts after it. The view matrix is applied last in both cases.
     */
    public void setActionTransform(Matrix matrix, boolean pre) {
        if (matrix == null) {
            mActionMatrix.reset();
        }
        else {
            mActionMatrix.set(matrix);
        }
        mActionPre = pre;
        update(pre);
    }
    
    protected void update(boolean pre) {
        final Matrix matrix = new Matrix();
        final RectF bounds = new RectF();
        bounds.set(mOriginRectF);
        
        matrix.set(mOriginMarix);
        if (pre) {
            matrix.preConcat(mActionMatrix);
        }
        else {
            matrix.postConcat(mActionMatrix);
        }
        matrix.postConcat(mViewMatrix);
        
        // Corners start from the untransformed original rectangle every time, so transforms never
        // build up across updates.
        mLeftTop.x= bounds.left;
        mLeftTop.y= bounds.top;
        mLeftBottom.x= bounds.left;
        mLeftBottom.y= bounds.bottom;
        mRightTop.x= bounds.right;
        mRightTop.y= bounds.top;
        mRightBottom.x= bounds.right;
        mRightBottom.y= bounds.bottom;
        
        Helper.transform(matrix, mLeftTop, mLeftTop);
        Helper.transform(matrix, mLeftBottom, mLeftBottom);
        Helper.transform(matrix, mRightTop, mRightTop);
        Helper.transform(matrix, mRightBottom, mRightBottom);
        
        // Copy of the combined matrix that is passed to the subclass.
        final Matrix rotateMatrix = new Matrix();
        rotateMatrix.set(matrix);
        
        // Offset the corners by the inset
        if (mInset > 1) {
            final PointF leftTop = insetLeftTop(mInset);
            final PointF leftBottom = insetLeftBottom(mInset);
            final PointF rightTop = insetRightTop(mInset);
            final PointF rightBottom = insetRightBottom(mInset);
            mLeftTop.set(leftTop);
            mLeftBottom.set(leftBottom);
            mRightTop.set(rightTop);
            mRightBottom.set(rightBottom);
        }
        // Axis-aligned box around the possibly rotated quadrilateral.
        calcBounds(bounds);
        
        final Rect rect = new Rect();
        bounds.roundOut(rect);
        
        // Must come before updateRegion, since a subclass may build its region from the shape it
        // makes here.
        updateDrawable(rotateMatrix);
        updateRegion(rect);
        
        // Paint inflate.
        bounds.inset(- 2, - 2);
        
        // Invalidating before and after setBounds repaints both the old and the new area.
        invalidateSelf();
        setBounds(rect);
        invalidateSelf();
    }
    
    /**
     * Extends the two edges that meet at this corner outward by inset, giving p1 and p2. It then
     * moves the corner away from their midpoint's side by twice the corner-to-midpoint vector.
     * Example: corners (0,0), (10,0), (0,10) and inset 8 give p1 (-8,0), p2 (0,-8) and midpoint
     * (-4,-4) at distance 5.66, so the result is (-8,-8). Each edge moves outward by 8.
     */
    private PointF insetLeftTop(float inset) {
        // Extend both adjacent edges by the inset.
        final PointF p1 = new PointF();
        final PointF p2 = new PointF();
        extendPoint(mRightTop, mLeftTop, inset, p1);
        extendPoint(mLeftBottom, mLeftTop, inset, p2);
        
        // Compute center line
        PointF ctnPoint = new PointF();
        ctnPoint.x = (p1.x + p2.x) / 2;
        ctnPoint.y = (p1.y + p2.y) / 2;
        float distance = distance(mLeftTop, ctnPoint);
        PointF ret = new PointF();
        extendPoint(mLeftTop, ctnPoint, distance, ret);
        
        return ret;
    }

    /**
     * Same construction for the top-right corner, using its top and right edges.
     */
    private PointF insetRightTop(float inset) {
        // Extend both adjacent edges by the inset.
        final PointF p1 = new PointF();
        final PointF p2 = new PointF();
        extendPoint(mLeftTop, mRightTop, inset, p1);
        extendPoint(mRightBottom, mRightTop, inset, p2);
        
        // Compute center line
        PointF ctnPoint = new PointF();
        ctnPoint.x = (p1.x + p2.x) / 2;
        ctnPoint.y = (p1.y + p2.y) / 2;
        float distance = distance(mRightTop, ctnPoint);
        PointF ret = new PointF();
        extendPoint(mRightTop, ctnPoint, distance, ret);
        
        return ret;
    }
    
    /**
     * Same construction for the bottom-left corner, using its left and bottom edges.
     */
    private PointF insetLeftBottom(float inset) {
        // Extend both adjacent edges by the inset.
        final PointF p1 = new PointF();
        final PointF p2 = new PointF();
        extendPoint(mLeftTop, mLeftBottom, inset, p1);
        extendPoint(mRightBottom, mLeftBottom, inset, p2);
        
        // Compute center line
        PointF ctnPoint = new PointF();
        ctnPoint.x = (p1.x + p2.x) / 2;
        ctnPoint.y = (p1.y + p2.y) / 2;
        
        float distance = distance(mLeftBottom, ctnPoint);
        
        PointF ret = new PointF();
        extendPoint(mLeftBottom, ctnPoint, distance, ret);
        
        return ret;
    }

    /**
     * Same construction for the bottom-right corner, using its right and bottom edges.
     */
    private PointF insetRightBottom(float inset) {
        // Extend both adjacent edges by the inset.
        final PointF p1 = new PointF();
        final PointF p2 = new PointF();
        extendPoint(mRightTop, mRightBottom, inset, p1);
        extendPoint(mLeftBottom, mRightBottom, inset, p2);
        
        // Compute center line
        PointF ctnPoint = new PointF();
        ctnPoint.x = (p1.x + p2.x) / 2;
        ctnPoint.y = (p1.y + p2.y) / 2;
        
        float distance = distance(mRightBottom, ctnPoint);
        PointF ret = new PointF();
        extendPoint(mRightBottom, ctnPoint, distance, ret);
        
        return ret;
    }
    
    public void getLeftTopPoint(PointF point) {
        point.set(mLeftTop);
    }
    
    public void getRightBottomPoint(PointF point) {
        point.set(mRightBottom);
    }
    
    public void getRightTopPoint(PointF point) {
        point.set(mRightTop);
    }
    
    public void getLeftBottomPoint(PointF point) {
        point.set(mLeftBottom);
    }
    
    /**
     * Tests against the region from the last update, in the same coordinates as the corners.
     */
    public boolean contains(int x, int y) {
        if (mRegion == null) {
            return false;
        }
        return mRegion.contains(x, y);
    }

    /**
     * Subclasses rebuild their drawing from the current corner fields. The matrix is the combined
     * origin, action and view transform.
     */
    protected abstract void updateDrawable(Matrix matrix);
    
    /**
     * Get min size of painter
     */
    protected int getMinSize() {
        return MIN_SIZE;
    }

    /**
     * Writes the smallest and largest x and y of the four corners into bounds.
     */
    private void calcBounds(RectF bounds) {
        bounds.left = minOfFour(mLeftTop.x, mLeftBottom.x, mRightTop.x, mRightBottom.x);
        bounds.top = minOfFour(mLeftTop.y, mLeftBottom.y, mRightTop.y, mRightBottom.y);
        bounds.right = maxOfFour(mLeftTop.x, mLeftBottom.x, mRightTop.x, mRightBottom.x);
        bounds.bottom = maxOfFour(mLeftTop.y, mLeftBottom.y, mRightTop.y, mRightBottom.y);
    }
    
    private static float minOfFour(float a, float b, float c, float d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }
    
    private static float maxOfFour(float a, float b, float c, float d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    private static float distance(PointF point, PointF ctnPoint) {
        return (float) Math.sqrt((point.x - ctnPoint.x) * (point.x - ctnPoint.x) + 
                (point.y - ctnPoint.y) * (point.y - ctnPoint.y));
    }

    /**
     * Returns the point past p2 on the line from p1 through p2, at distance inset from p2. atan of
     * the slope gives only the magnitudes, and the signs come from comparing coordinates. A
     * vertical segment has infinite slope, so atan gives ±π/2 and the whole offset goes to y. For
     * example, p1 (0,10) and p2 (0,0) with inset 8 give (0,-8).
     */
    private static PointF extendPoint(PointF p1, PointF p2, float inset, PointF ret) {
        double angle = Math.atan((p2.y - p1.y) / (p2.x - p1.x));
        float offsetX = (float) Math.abs(inset * Math.cos(angle));
        float offsetY = (float) Math.abs(inset * Math.sin(angle));
        if (p2.x < p1.x) {
            offsetX = - offsetX;
        }
        if (p2.y < p1.y) {
            offsetY = - offsetY;
        }
        ret.x = p2.x + offsetX;
        ret.y = p2.y + offsetY;
        return ret;
    }
}
