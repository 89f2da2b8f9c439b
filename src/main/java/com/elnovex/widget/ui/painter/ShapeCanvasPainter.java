/*
 * Draws a stroked path that can be moved, resized and transformed, mapping it into view
 * coordinates for display. The shape keeps a base origin and size from setShape, plus a current
 * size and a translation. setPosition, setShapeBounds and setTransform each rebuild
 * transformedShape by chaining a translation or scale, the shape's own matrix, any extra transform
 * and finally the view matrix. Each of them invalidates the old area, moves or resets the drawable
 * bounds, and invalidates again. setViewTransform must follow any view change, because the paint
 * width and the transformed path depend on the view matrix.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.eink.util.Helper;

public class ShapeCanvasPainter extends Drawable {

    /**
     * The smallest change, in document units, that setPosition and setShapeBounds act on; it is
     * also added to the stroke width when padding bounds.
     */
    static final float unitScale = 1f;

    private Path shape;
    private float shapeLeft;
    private float shapeTop;
    private float shapeWidth;
    private float shapeHeight;

    /**
     * Size captured by setShape; setShapeBounds scales relative to it.
     */
    private float baseWidth;
    private float baseHeight;
    /**
     * Offset of the shape from its base origin, set by setPosition and setShapeBounds.
     */
    private float translateX;

    private float translateY;

    private int intrinsicWidth;
    private int intrinsicHeight;

    private Matrix viewMatrix = new Matrix();

    private Matrix shapeMatrix = new Matrix();
    private Path transformedShape = new Path();

    private int color = Color.GRAY;
    private float strokeWidth = 2;

    private RectF shapeBounds = new RectF();
    private Rect dirtyBounds = new Rect();

    private Matrix scaleMatrix = new Matrix();
    private float []pointBuffer = new float[2];
    private Matrix transformMatrix = new Matrix();
    /**
     * Bottom-left corner of the base shape after setTransform's matrix.
     */
    private PointF southWestPoint = new PointF();

    private Paint paint;

    public ShapeCanvasPainter() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        if(shape!=null){
            canvas.save();
            canvas.drawPath(transformedShape, paint);
            canvas.restore();
        }else{
            // Without a shape, the current bounds are outlined instead.
            canvas.drawRect(getBounds(), paint);
        }
    }

    public int getColor() {
        return color;
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    public Paint getPaint() {
        return paint;
    }
    /**
     * Writes the current document-space rectangle: the base origin plus the translation, with the
     * current size.
     */
    public void getShapeBounds(RectF rect){
        final float left = translateX + shapeLeft;
        final float top = translateY + shapeTop;
        rect.set(left, top, left+shapeWidth, top+shapeHeight);
    }

    public PointF getSouthWestPointF() {
        return southWestPoint;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
    /**
     * Maps in place through the matrix from the last setTransform call.
     */
    public void mapPoint(PointF pointF){
        Helper.transform(transformMatrix, pointF, pointF);
    }
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColor(int color){
        this.color = color;
        paint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public void setIntrinsicHeight(int height) {
        intrinsicHeight = height;
    }

    public void setIntrinsicWidth(int width) {
        this.intrinsicWidth = width;
    }

    /**
     * Moves the shape so that its top-left corner lies at the given point.
     */
    public void setPosition(float x, float y) {
        // Moves of less than one unit on both axes are ignored. With shapeLeft 100 and translateX
        // 0, x = 100.5 gives an offset of 0.5, so nothing changes. A shape must be set before
        // calling.
        final float lastTX = translateX;
        final float lastTY = translateY;
        final float lastSX = x-shapeLeft;
        final float lastSY = y-shapeTop;

        if(Math.abs(lastSX - lastTX) >= unitScale
                || Math.abs(lastSY - lastTY) >= unitScale){
            invalidateSelf();

            scaleMatrix.setTranslate(lastSX, lastSY);
            scaleMatrix.postConcat(shapeMatrix);
            scaleMatrix.postConcat(viewMatrix);
            shape.transform(scaleMatrix, transformedShape);

            translateX = lastSX;
            translateY = lastSY;

            // The bounds keep their current size; only their top-left corner moves, to the
            // view-mapped point less the stroke padding.
            final Rect oldBounds = dirtyBounds;

            copyBounds(oldBounds);

            final float expand = strokeWidth+unitScale;
            pointBuffer[0] = x;
            pointBuffer[1] = y;

            viewMatrix.mapPoints(pointBuffer);

            dirtyBounds.offsetTo((int)(pointBuffer[0]-expand), (int)(pointBuffer[1]-expand));

            super.setBounds(dirtyBounds);

            invalidateSelf();
        }
    }


    /**
     * Stores the path untransformed and resets the shape matrix; the translation and drawable
     * bounds are left as they were.
     */
    public void setShape(Path path, float baseLeft, float baseTop, float baseWidth, float baseHeight){

        shape = path;
        shapeLeft = baseLeft;
        shapeTop = baseTop;

        shapeWidth = baseWidth;
        this.baseWidth = baseWidth;

        shapeHeight = baseHeight;
        this.baseHeight = baseHeight;

        transformedShape.set(shape);
        shapeMatrix.reset();

    }

    /**
     * Takes the base origin and size from the path's bounds and applies transform as the shape
     * matrix. It then calls setPosition with the base origin, which resets the translation to zero
     * only when it was at least one unit away.
     */
    public void setShape(Path path, Matrix transform){
        shape = path;
        shape.computeBounds(shapeBounds, true);

        shapeLeft = shapeBounds.left;
        shapeTop = shapeBounds.top;

        shapeWidth = shapeBounds.width();
        this.baseWidth = shapeBounds.width();

        shapeHeight = shapeBounds.height();
        this.baseHeight = shapeBounds.height();

        shapeMatrix.set(transform);
        shape.transform(shapeMatrix, transformedShape);

        setPosition(shapeLeft, shapeTop);
    }

    public void setShape(Path shape){
        if(shape != null){
            shape.computeBounds(shapeBounds, true);

            setShape(shape, shapeBounds);
        }else{
            this.shape = null;
        }
    }
    public void setShape(Path path, RectF rectF){
        setShape(path, rectF.left, rectF.top, rectF.width(), rectF.height());
    }

    /**
     * Fits the shape to a rectangle in document coordinates by scaling about the base origin by
     * the ratio of new to base size, then applying the shape matrix, the offset and the view
     * matrix. A 100 by 50 base resized to 200 by 50 gives factors of 2 and 1. Changes under one
     * unit in size and offset are ignored.
     */
    public void setShapeBounds(float left, float top, float right, float bottom){
        final float lastW = right - left;
        final float lastH = bottom - top;
        final float lastS = left-shapeLeft;
        final float lastT = top-shapeTop;

        boolean needUpdateBounds = false;
        if(Math.abs(lastW - shapeWidth) >= unitScale ){
            needUpdateBounds = true;
        }

        if(Math.abs(lastH - shapeHeight) >= unitScale){
            needUpdateBounds = true;
        }

        if(needUpdateBounds || Math.abs(lastS - translateX) >= unitScale || Math.abs(lastT - translateY) >= unitScale){
            invalidateSelf();

            shapeWidth = lastW;
            shapeHeight = lastH;

            final float sx = lastW/baseWidth;
            final float sy = lastH/baseHeight;
            scaleMatrix.setScale(sx, sy, shapeLeft, shapeTop);
            scaleMatrix.postConcat(shapeMatrix);
            scaleMatrix.postTranslate(lastS, lastT);
            scaleMatrix.postConcat(viewMatrix);

            shape.transform(scaleMatrix, transformedShape);

            translateX = lastS;
            translateY = lastT;

            final float expand = strokeWidth+unitScale;
            // The bounds are the given rectangle grown by the stroke padding and rounded outward.
            super.setBounds((int)Math.floor(left-expand), (int)Math.floor(top-expand), (int) Math.ceil(right+expand), (int)Math.ceil(bottom+expand));

            invalidateSelf();
        }
    }
    public void setShapeBounds(RectF rectF){
        setShapeBounds(rectF.left, rectF.top, rectF.right, rectF.bottom);
    }
    /**
     * Keeps the document width and gives the paint the width scaled by the view matrix, so a width
     * of 2 under a 2x view draws 4 pixels wide.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        final float width = viewMatrix.mapRadius(strokeWidth);
        paint.setStrokeWidth(width);
    }
    public void setTransform(Matrix transform){
        setTransform(transform, false);
    }
    /**
     * Rebuilds the path from the current translation and shape matrix plus transform, then the
     * view matrix. The transform goes after the shape matrix when pre is false, or before
     * everything when it is true. The drawable bounds become the result's bounds grown by the
     * stroke width plus one and rounded outward. A shape must be set.
     */
    public void setTransform(Matrix transform, boolean pre){
        final float tx = translateX;
        final float ty = translateY;
        final Matrix tm = transformMatrix;
        final PointF southWestPoint = this.southWestPoint;
        southWestPoint.x = shapeLeft;
        southWestPoint.y = shapeTop+baseHeight;
        tm.setTranslate(tx, ty);
        tm.postConcat(shapeMatrix);
        if(transform != null){
            if(! pre){
                tm.postConcat(transform);
            }else{
                tm.preConcat(transform);
            }
        }
        tm.postConcat(viewMatrix);

        invalidateSelf();
        shape.transform(tm, transformedShape);

        Helper.transform(tm, southWestPoint, southWestPoint);

        final RectF rect = shapeBounds;
        transformedShape.computeBounds(rect, true);
        final float expand = (-(strokeWidth+unitScale));
        rect.inset(expand, expand);
        rect.roundOut(dirtyBounds);
        super.setBounds(dirtyBounds);
        invalidateSelf();
    }

    public void setViewTransform(Matrix transform){
        if(transform!= null)
            viewMatrix.set(transform);

        setStrokeWidth(strokeWidth);

        if(shape != null)
            setTransform(null);
    }

}
