/*
 * Abstract drawable that keeps the four corner points of a selection frame and derives its bounds
 * and touch region from them. init stores a base rectangle and base matrix, and setActionTransform
 * and setViewTransform store the action and view matrices; each of them ends in updateTransform.
 * updateTransform maps the rectangle's corners through the base and action matrices and may push
 * the corners outward. It then computes integer bounds in view space and asks the subclass to
 * build its path. Subclasses read the corner fields in buildPath, draw the result, and may replace
 * updateRegion.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import com.elnovex.eink.util.Helper;
import com.elnovex.widget.ui.shape.SelectionItem;

/** 
 * 选择视图操作绘制器。
 */
public abstract class ActionPainter extends Drawable {
    
    private static final int DEFAULT_PADDING = 16;
    
    /**
     * Outward corner offset used by the two-argument init.
     */
    private static final int DEFAULT_DIVISIONS = 10;
    
    private static final int DEFAULT_MARGIN = 2;
    
    /** 坐标信息。 */
    protected PointF leftTopPoint = new PointF();
    protected PointF rightTopPoint = new PointF();
    protected PointF leftBottomPoint = new PointF();
    protected PointF rightBottomPoint = new PointF();
    /**
     * Touch region tested by contains, rebuilt on every transform update from the view-space
     * bounds.
     */
    protected Region region = new Region();

    /**
     * 基本矩阵。
     */
    protected Matrix baseMatrix = new Matrix();
    /**
     * Rectangle whose corners updateTransform maps; only init sets it, so before init it is empty
     * at the origin.
     */
    protected RectF baseRect = new RectF();
    
    /**
     * 视图矩阵。
     */
    protected Matrix viewMatrix = new Matrix();

    /**
     * 动作矩阵。
     */
    protected Matrix actionMatrix = new Matrix();
    
    /** 角点内移的距离，大于 1 时生效。 */
    protected int divisions = 0;

    /**
     * Hit test in view coordinates, because the region is built from the view-mapped bounds.
     */
    public boolean contains(int x, int y) {
        if (region == null) {
            return false;
        }
        return region.contains(x, y);
    }

    /**
     * Copies into the caller's object, so the internal corner cannot be changed through the
     * result.
     */
    public void getLeftBottomPoint(PointF result) {
        result.set(leftBottomPoint);
    }

    public void getLeftTopPoint(PointF result) {
        result.set(leftTopPoint);
    }

    public void getRightBottomPoint(PointF result) {
        result.set(rightBottomPoint);
    }

    public void getRightTopPoint(PointF result) {
        result.set(rightTopPoint);
    }

    /**
     * With DEFAULT_DIVISIONS every corner is pushed 10 units outward; pass 0 or 1 to the
     * three-argument init to keep the corners on the rectangle.
     */
    public void init(RectF rect, Matrix matrix) {
        init(rect, matrix, DEFAULT_DIVISIONS);
    }

    /**
     * With useMatrixFirst true the action matrix acts on points before the base matrix
     * (preConcat); with false it acts after (postConcat). The choice is not stored, so a later
     * setViewTransform recomputes with postConcat.
     */
    public void setActionTransform(SelectionItem selectionItem,
            Matrix matrix,
            boolean useMatrixFirst) {
        if (matrix == null) {
            actionMatrix.reset();
        } else {
            actionMatrix.set(matrix);
        }
        updateTransform(useMatrixFirst);
    }

    /**
     * Only bounds and region go through the view matrix; the corners stay in base-plus-action
     * coordinates.
     */
    public void setViewTransform(Matrix matrix) {
        if (matrix == null) {
            viewMatrix.reset();
        } else {
            viewMatrix.set(matrix);
        }
        updateTransform(false);
    }

    protected void updateTransform(boolean useMatrixFirst) {

        // 合成矩阵。
        Matrix matrix = new Matrix();
        
        // 计算视图的矩形。
        RectF rectF = new RectF();
        rectF.set(baseRect);
        
        matrix.set(baseMatrix);
        if (useMatrixFirst) {
            // preConcat sends points through actionMatrix first and then baseMatrix; postConcat
            // reverses that order.
            matrix.preConcat(actionMatrix);
        } else {
            matrix.postConcat(actionMatrix);
        }
        
        // 矩形切变后，构建出合理的边框点。
        leftTopPoint.x = rectF.left;
        leftTopPoint.y = rectF.top;
        leftBottomPoint.x = rectF.left;
        leftBottomPoint.y = rectF.bottom;
        rightTopPoint.x = rectF.right;
        rightTopPoint.y = rectF.top;
        rightBottomPoint.x = rectF.right;
        rightBottomPoint.y = rectF.bottom;

        // The corners start on the axis-aligned rectangle and are mapped in place, so after a
        // rotation or skew they form a general quadrilateral.
        Helper.transform(matrix, leftTopPoint, leftTopPoint);
        Helper.transform(matrix, leftBottomPoint, leftBottomPoint);
        Helper.transform(matrix, rightTopPoint, rightTopPoint);
        Helper.transform(matrix, rightBottomPoint, rightBottomPoint);
        
        // 克隆完整的动作信息。
        Matrix m = new Matrix();
        // buildPath receives this copy of the combined base and action matrix.
        m.set(matrix);

        // 角点处理。
        if (divisions > 1) {
            // All four corners are computed from the unmodified mapped points before any is
            // written back; writing leftTopPoint first would change the input of the other three.
            PointF lt = computeLeftTopCorner(divisions);
            PointF lb = computeLeftBottomCorner(divisions);
            PointF rt = computeRightTopCorner(divisions);
            PointF rb = computeRightBottomCorner(divisions);
            leftTopPoint.set(lt);
            leftBottomPoint.set(lb);
            rightTopPoint.set(rt);
            rightBottomPoint.set(rb);
        }

        // 调整操作、渲染区域。
        computeBounds(rectF);
        
        // rectF now holds the hull of the corners; mapping it through viewMatrix and rounding
        // outward gives integer bounds that cover every partly touched pixel.
        Rect rect = new Rect();
        viewMatrix.mapRect(rectF);
        rectF.roundOut(rect);
        
        // 设置路径对象。
        buildPath(m);
        
        // 设置触摸区域。
        updateRegion(rect);

        // 修正边界。
        rectF.inset(-DEFAULT_MARGIN, -DEFAULT_MARGIN);

        // Invalidating before and after setBounds requests a redraw of both the old area and the
        // new one.
        invalidateSelf();
        setBounds(rect);
        invalidateSelf();
    }
    
    public void init(
            RectF rect,
            Matrix matrix,
            int divisions) {
        // A null matrix keeps the previous baseMatrix instead of resetting it.
        baseRect.set(rect);
        if (matrix != null) {
            baseMatrix.set(matrix);
        }
        
        // updateTransform reads divisions, so it has to be stored before the call.
        this.divisions = divisions;
        
        updateTransform(false);
    }

    protected abstract void buildPath(Matrix matrix);

    /** 计算角点。 */
    private PointF computeLeftBottomCorner(float percent) {
        // Same construction as the left-top corner, pushing leftBottomPoint away from leftTopPoint
        // and from rightBottomPoint.
        PointF p1 = new PointF();
        PointF p2 = new PointF();
        offsetPoint(leftTopPoint, leftBottomPoint, percent, p1);
        offsetPoint(rightBottomPoint, leftBottomPoint, percent, p2);
        PointF result = new PointF();
        result.x = (p1.x + p2.x) / 2.0f;
        result.y = (p1.y + p2.y) / 2.0f;
        float dis = distance(leftBottomPoint, result);
        offsetPoint(leftBottomPoint, result, dis, result);
        return result;
    }

    /** 计算角点。 */
    private PointF computeLeftTopCorner(float percent) {
        // Example for an axis-aligned rectangle with percent 10: p1 = (lt.x-10, lt.y), p2 = (lt.x,
        // lt.y-10), and their midpoint is (lt.x-5, lt.y-5) at distance about 7.07. The second
        // offset moves it a further 7.07 along the same diagonal, giving (lt.x-10, lt.y-10).
        PointF p1 = new PointF();
        PointF p2 = new PointF();
        offsetPoint(rightTopPoint, leftTopPoint, percent, p1);
        offsetPoint(leftBottomPoint, leftTopPoint, percent, p2);
        PointF result = new PointF();
        result.x = (p1.x + p2.x) / 2.0f;
        result.y = (p1.y + p2.y) / 2.0f;
        // Moving again by the distance already covered doubles the offset along the diagonal from
        // the original corner.
        float dis = distance(leftTopPoint, result);
        offsetPoint(leftTopPoint, result, dis, result);
        return result;
    }

    /** 计算角点。 */
    private PointF computeRightBottomCorner(float percent) {
        // Same construction, pushing rightBottomPoint away from rightTopPoint and from
        // leftBottomPoint.
        PointF p1 = new PointF();
        PointF p2 = new PointF();
        offsetPoint(rightTopPoint, rightBottomPoint, percent, p1);
        offsetPoint(leftBottomPoint, rightBottomPoint, percent, p2);
        PointF result = new PointF();
        result.x = (p1.x + p2.x) / 2.0f;
        result.y = (p1.y + p2.y) / 2.0f;
        float dis = distance(rightBottomPoint, result);
        offsetPoint(rightBottomPoint, result, dis, result);
        return result;
    }

    /** 计算角点。 */
    private PointF computeRightTopCorner(float percent) {
        // Same construction, pushing rightTopPoint away from leftTopPoint and from
        // rightBottomPoint.
        PointF p1 = new PointF();
        PointF p2 = new PointF();
        offsetPoint(leftTopPoint, rightTopPoint, percent, p1);
        offsetPoint(rightBottomPoint, rightTopPoint, percent, p2);
        PointF result = new PointF();
        result.x = (p1.x + p2.x) / 2.0f;
        result.y = (p1.y + p2.y) / 2.0f;
        float dis = distance(rightTopPoint, result);
        offsetPoint(rightTopPoint, result, dis, result);
        return result;
    }

    private void computeBounds(RectF rect) {
        // Writes the axis-aligned hull of the four corners into the caller's rectangle.
        rect.left = minOf(
                leftTopPoint.x,
                leftBottomPoint.x,
                rightTopPoint.x,
                rightBottomPoint.x);
        rect.top = minOf(
                leftTopPoint.y,
                leftBottomPoint.y,
                rightTopPoint.y,
                rightBottomPoint.y);
        rect.right = maxOf(
                leftTopPoint.x,
                leftBottomPoint.x,
                rightTopPoint.x,
                rightBottomPoint.x);
        rect.bottom = maxOf(
                leftTopPoint.y,
                leftBottomPoint.y,
                rightTopPoint.y,
                rightBottomPoint.y);
    }
    
    /**
     * By default the region is the integer view bounds; subclasses may override.
     */
    protected void updateRegion(Rect rect) {
        region.set(rect);
    }

    /** 计算两点之间的距离。 */
    private static float distance(PointF from, PointF to) {
        float dx = from.x - to.x;
        float dy = from.y - to.y;
        return FloatMath.sqrt(dx * dx + dy * dy);
    }

    /** 获取四个点中，最大值。 */
    private static float maxOf(float a, float b, float c, float d) {
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    /** 获取四个点中，最小值。 */
    private static float minOf(float a, float b, float c, float d) {
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    /** 偏移点位置。 */
    private static PointF offsetPoint(
            PointF from,
            PointF to,
            float distance,
            PointF result) {
        // The result is `to` moved `distance` further along the direction from `from` to `to`.
        // atan only covers -90 to 90 degrees, so the magnitudes come from cos and sin and the
        // signs are restored from the coordinate comparisons below. A vertical segment gives an
        // infinite slope, which atan turns into ±90 degrees.
        double k = Math.atan((to.y - from.y) / (to.x - from.x));      //两点连线的角度。
        double cc = Math.cos(k) * distance;      //x方向的距离。 
        double ss = Math.sin(k) * distance;      //y方向的距离。 
        float x, y;

        if (to.x < from.x) {
            x = -Math.abs((float) cc);
        } else {
            x = Math.abs((float) cc);
        }

        if (to.y < from.y) {
            y = -Math.abs((float) ss);
        } else {
            y = Math.abs((float) ss);
        }
        result.x = to.x + x;
        result.y = to.y + y;
        
        return result;
    }
    
    /**
     * Fixed padding of 16; subclasses may return another value.
     */
    protected int getPadding() {
        return DEFAULT_PADDING;
    }
}
