/*
 * Strokes a closed quadrilateral frame through the four corners kept by ActionPainter. buildPath
 * links the corners left-top, right-top, right-bottom, left-bottom; draw applies viewMatrix to the
 * canvas and strokes that path.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;

/**
 * 可拉伸矩形边框。
 */
public class DefaultActionPainter extends ActionPainter {
    
    private int color = Color.GRAY;
    
    private float strokeWidth = 2.0f;
    
    private Paint paint = null;

    private Path path = new Path();
    
    public DefaultActionPainter() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void buildPath(Matrix matrix) {
        path.reset();
        // The matrix argument is not used; the corners were already mapped by the base and action
        // matrices.
        path.moveTo(leftTopPoint.x, leftTopPoint.y);
        path.lineTo(rightTopPoint.x, rightTopPoint.y);
        path.lineTo(rightBottomPoint.x, rightBottomPoint.y);
        path.lineTo(leftBottomPoint.x, leftBottomPoint.y);
        path.lineTo(leftTopPoint.x, leftTopPoint.y);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(viewMatrix);
        if (path != null) {
            paint.setStyle(Style.STROKE);
            float[] values = new float[9];
            viewMatrix.getValues(values);
            // Dividing by the x scale of viewMatrix keeps the stroke about strokeWidth pixels wide
            // on screen: with scale 2 and width 2 the paint width is 1, and the canvas scales it
            // back to 2.
            float sx = strokeWidth / values[0];
            paint.setStrokeWidth(sx);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public void setWidth(float width) {
        // draw resets the paint width from this field every time, so this is the width before view
        // scaling.
        strokeWidth = width;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void updateRegion(Rect rect) {
        // The final set(rect) replaces the path-based region, so the touch area ends up as the
        // integer bounding rectangle.
        region.setPath(path, new Region(rect));
        region.set(rect);
    }
}
