/*
 * Draws one stroked line segment as a text caret and keeps the drawable's bounds around it. Either
 * setPosition rebuilds the path and invalidates the old and new bounds; draw only strokes the
 * stored path with the paint set up in the constructor.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * 文本编辑符，竖线。
 */
public class CaretDrawable extends Drawable {

    private int color = Color.BLACK;

    private float strokeWidth = 1.0f;

    private Paint paint = null;

    private Path path = new Path();

    /**
     * @param scale
     *            画笔宽度的缩放比。
     */
    public CaretDrawable(float scale) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        // The scale affects only the paint width; the strokeWidth field keeps 1.0.
        paint.setStrokeWidth(strokeWidth * scale);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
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
        paint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public void setPosition(float x, float y, float height) {
        path.reset();
        path.moveTo(x, y);
        // The line runs upward from the given point: y minus height is its top.
        path.lineTo(x, y - height);
        path.close();
        
        invalidateSelf();
        // Example: x=10, y=100, height=20 gives bounds (9, 79, 13, 102). The right and bottom
        // edges get extra room for the stroke and for the int truncation.
        setBounds(
                (int) (x - 1f), 
                (int) (y - height - 1f),
                (int) (x + 1f + strokeWidth + 1f), 
                (int) (y + 1f + 1f));
        invalidateSelf();
    }
    
    public void setPosition(PointF startPoint, PointF endPoint) {
        path.reset();
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(endPoint.x, endPoint.y);
        path.close();

        invalidateSelf();
        // Sorting the endpoints lets the segment run in any direction while the bounds stay well
        // ordered.
        float minX = (startPoint.x < endPoint.x) ? startPoint.x : endPoint.x;
        float maxX = (startPoint.x >= endPoint.x) ? startPoint.x : endPoint.x;
        float minY = (startPoint.y < endPoint.y) ? startPoint.y : endPoint.y;
        float maxY = (startPoint.y >= endPoint.y) ? startPoint.y : endPoint.y;
        setBounds((int) (minX - 1f), (int) (minY - 1f),
                (int) (maxX + 1f + strokeWidth + 1f), (int) (maxY + 1f + 1f));
        invalidateSelf();
    }
}
