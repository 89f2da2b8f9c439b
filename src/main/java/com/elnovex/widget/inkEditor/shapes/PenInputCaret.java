/*
 * Draws an editing caret on the ink canvas as one or two dashed gray segments held in canvas
 * coordinates, the second segment wrapping to the next row at the bounding box's left edge. Screen
 * positions are mapped back through the canvas inverse matrix, then laid out against boundingBox,
 * lineHeight and caretLength. updateBounds maps the segments through the view matrix to invalidate
 * that screen area and set the drawable bounds. Each move or clear invalidates the previous area
 * first, so the old caret is repainted away, and visibility changes register or unregister the
 * caret as a paint listener on canvas layer 3.
 */
package com.elnovex.widget.inkEditor.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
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

import com.elnovex.util.Helper;
import com.elnovex.widget.inkEditor.canvas.InkCanvas;

public class PenInputCaret extends Drawable {   
    
    public static final float INPUT_CARET_WIDTH = 2f;
    private static final int caretColor = Color.GRAY;
    private InkCanvas inkCanvas;
    Paint paint;
    /**
     * Padding for the dirty rectangle and the tolerance passed to Helper for the row and column
     * comparisons in setPosition(PointF, PointF, boolean).
     */
    private static final float tolerance = 3.1f;
    /**
     * Null when no caret is placed; otherwise two points for one segment, or four points with
     * segment 0–1 on the first row and segment 2–3 on the next row.
     */
    private PointF[] points;
    /**
     * Starts at 50 and becomes twice the line height only once setLineHeight or
     * setDefaultCaretLength runs.
     */
    private float caretLength = 50;
    private float lineHeight = 20;   
    /**
     * Screen-space area covered by the current segments, invalidated again before each move or
     * clear.
     */
    private RectF dirtyBounds = new RectF();    // for invalidate in window
    private PointF scratchPoint = new PointF();  // invertMatrix 
    /**
     * Reused copies of the range passed to setPosition(PointF, PointF, boolean), mapped in place
     * to canvas coordinates.
     */
    private PointF startPoint = new PointF();
    /**
     * Also returned by getEndPointF, so a value held from there changes on the next range-based
     * setPosition.
     */
    private PointF endPoint = new PointF();
    /**
     * Canvas-space box the caret wraps within; changing it does not re-lay out a caret already
     * placed.
     */
    private RectF boundingBox = new RectF();
      
    public PenInputCaret(InkCanvas inkCanvas) {
        this.inkCanvas = inkCanvas;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(INPUT_CARET_WIDTH);
        paint.setColor(caretColor);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // inkCanvas must already be set here, because setVisible(false) unregisters the caret from
        // layer 3 of the canvas.
        setVisible(false);
        
        // Dashes the caret with 10 on, 5 off, 5 on, 5 off, starting one unit into the pattern.
        PathEffect pe = new DashPathEffect(
                new float[] {10, 5, 5, 5}, 1);
        paint.setPathEffect(pe);
    }
    
    /**
     * Sets the box the caret is laid out in.
     */
    public void setBoundingBox(float x0, float y0, float x1, float y1) {
        boundingBox.set(x0, y0, x1, y1);
    }
    
    public void setLineHeight(float h) {
        // Also resets the length to twice the new height, which re-lays out a placed caret from
        // its first point when that length changes.
        lineHeight = h;
        setDefaultCaretLength();
    }
    
    public float getLineHeight() {
        return lineHeight;
    }
    
    public PointF getEndPointF() {
        // Requires a placed caret; with four points the last one is the end of the lower row.
        endPoint.set(points[points.length-1]);
        return endPoint;
    }
    
    public void setNullPostion() {
        if (points != null) {
            // Repaints the area the caret last covered before dropping the points; with no caret
            // there is nothing to repaint.
            inkCanvas.invalidate(dirtyBounds);
            dirtyBounds.setEmpty();
        }
        points = null;
    }
    
    /**
     * set caret position from a start and an end point
     * it may produce 2 or 4 points:
     * if 2 positions, both on one line: 0 --- 1
     * if 4 positions, over two lines:
     *   0 --- 1 (right of bounding box)
     *   2 (left of bounding box) --- 3
     */
    public void setPosition(PointF startPos, PointF endPos, boolean screen) {
    	// Rejects a reversed range, meaning an end above the start or left of it on the same row,
    	// judged on the raw input before any screen mapping; the old caret is left as it was.
    	if (Helper.larger(startPos.y, endPos.y, tolerance) ||
    			(Helper.equals(startPos.y, endPos.y, tolerance) 
    					&& Helper.larger(startPos.x, endPos.x, tolerance))) {
    		return;
    	}
    	startPoint.set(startPos);
    	endPoint.set(endPos);
    	// The old area is invalidated before points is replaced, and updateBounds then invalidates
    	// the new one.
    	if (points != null) {
            inkCanvas.invalidate(dirtyBounds);
        }
        if (screen) {
            Matrix invert = inkCanvas.mInvertMatrix;
            ShapeToolkit.mapPoint(startPoint.x, startPoint.y, invert, startPoint);
            ShapeToolkit.mapPoint(endPoint.x, endPoint.y, invert, endPoint);
        }
        

        float boundingBoxRight = boundingBox.right;
        
        // Same row within tolerance gives one segment with its end clamped to the right edge;
        // otherwise row one runs to the right edge and row two starts at the left edge, e.g. start
        // (120, 40) and end (60, 64) in a box spanning x 10 to 300 give 120–300 at y 40 and 10–60
        // at y 64.
        if (Helper.equals(startPoint.y, endPoint.y, tolerance)) {
        	points = new PointF[2];
        	points[0] = new PointF();
        	points[0].x = startPoint.x;
        	points[0].y = startPoint.y;
        	points[1] = new PointF();
        	points[1].x = Math.min(endPoint.x, boundingBoxRight);
        	points[1].y = endPoint.y;
        }
        else {
        	points = new PointF[4];
        	points[0] = new PointF();
        	points[0].x = startPoint.x;
        	points[0].y = startPoint.y;
        	
            points[1] = new PointF();
            points[1].x = boundingBoxRight;
            points[1].y = startPoint.y;
            
            points[2] = new PointF();
            points[2].x = boundingBox.left;
            points[2].y = endPoint.y;
            
            points[3] = new PointF();
            points[3].x = endPoint.x;
            points[3].y = endPoint.y;
        }
        
        updateBounds();
    }
    
    /**
     * set caret position
     * it may produce 2 or 4 points; with 4 points the caret
     * continues on the next line from the left of the bounding box.
     */
    public void setPosition(float x, float y, boolean screen) {
        // Unlike the range variant, nothing is validated; the point is mapped into canvas
        // coordinates through scratchPoint.
        if (screen) {
            ShapeToolkit.mapPoint(x, y, inkCanvas.mInvertMatrix, scratchPoint); 
            x = scratchPoint.x;
            y = scratchPoint.y;
        }
        if (points != null) {
            inkCanvas.invalidate(dirtyBounds);
        }
        float lineHeight = getLineHeight();       
        float length = getCaretLength();
        float boundingRight =  boundingBox.right;
        float boundingLeft = boundingBox.left;
        // Where a full-length caret would end if nothing wrapped or clipped it.
        float right = x + length;
        
        // next line
        if (x >= boundingRight - lineHeight / 3) {
            // Within a third of a line height of the right edge the whole caret moves down a row,
            // e.g. right edge 300, height 20 and length 40 give a threshold near 293.3, so x 295
            // yields left to left + 40 at y + 20.
            points = new PointF[2];
            float sy = y + lineHeight;
            points[0] = new PointF(boundingLeft, sy);
            // The end x is the box's left edge plus the caret length.
            points[1] = new PointF(boundingLeft + length, sy);
        } else {
            float distanceToBoundingBoxRight = right - boundingRight;
            
            // Overflow beyond half a line height wraps, with the wrapped part kept between half a
            // line height and the full length, e.g. x 280, length 40, right edge 300, height 20:
            // overflow 20 > 10, so row one is 280–300 and row two is left to left + 20.
            if (distanceToBoundingBoxRight > lineHeight / 2) {
                points = new PointF[4];
                points[0] = new PointF(x, y);
                points[1] = new PointF(boundingRight, y);
                float sy = y + lineHeight;
                points[2] = new PointF(boundingLeft, sy);
                float exLength = Math.min(Math.max(lineHeight / 2, 
                		distanceToBoundingBoxRight), length);
                points[3] = new PointF(boundingLeft + exLength, sy);
                
            } else {
                // A smaller overflow is clipped at the right edge instead, e.g. x 265 with the
                // numbers above ends at 300 rather than 305.
                points = new PointF[2];
                points[0] = new PointF(x, y);
                float pointX = Math.min(right, boundingRight);
                points[1] = new PointF(pointX, y);
            }
        }
        
        updateBounds();
    }
    
    public void setPosition(PointF position, boolean screen) {
    	setPosition(position.x, position.y, screen);
    }
    
    /**
     * Requires a placed caret and returns a new copy of the first point, which after a next-row
     * move is the box's left edge rather than the x passed in; it is transformed with the view
     * matrix when screen is true.
     */
    public PointF getPoistion(boolean screen) {
        PointF result = new PointF();
        result.set(points[0]);
        if (screen) {
            Helper.transform(inkCanvas.mViewMatrix, result, result);
        }
        return result;
    }
    
    /**
     * set caret length
     * it will change the position immediately, set the position by logic.
     * @param length
     */
    public void setCaretLength(float length) {
        // An unchanged length does nothing; otherwise a placed caret is laid out again from its
        // first point in canvas coordinates, so a caret set from a range becomes a length-based
        // one.
        if (length == this.caretLength) {
            return;
        }
        this.caretLength = length;
        if (points != null && points.length > 0) {
        	setPosition(points[0].x, points[0].y, false);
        }
    }
    
    /**
     * set caret length to lineheight * 2
     */
    public void setDefaultCaretLength() {
        setCaretLength(getLineHeight() * 2);
    }
    
    public float getCaretLength() {
        return caretLength;
    }
    
    /**
     * is point in input caret sketch area
     * @param point
     */
    public boolean inInputArea(PointF point) {
        float left, right, bottom, top;
        float lineHeight = getLineHeight();
        // first row
        left = points[0].x - lineHeight / 4;
        right = points[1].x + lineHeight / 4;
        bottom = points[1].y + lineHeight / 4;
        top = points[0].y - lineHeight * 1.3f;
        if (containsPoint(point, left, top, right, bottom)) {
            return true;
        }
        
        // contains second row
        if (points.length == 4) {
            left = points[2].x - lineHeight / 4;
            right = points[3].x + lineHeight / 4;
            top = points[2].y - lineHeight * 1.3f;
            bottom = points[3].y + lineHeight / 4;
            return containsPoint(point, left, top, right, bottom);
        }
        return false;
    }
    
    @Override
    public void draw(Canvas canvas) {
        if (!isVisible() || points == null) {
            return;
        }
        canvas.save();
        // draw caret
        Matrix viewMatrix = canvas.getMatrix();
        viewMatrix.preConcat(inkCanvas.mViewMatrix);
        canvas.setMatrix(viewMatrix);
        
        // A row whose y lies below the box's bottom is skipped, so a caret wrapped past the last
        // line is hidden on that row.
        float bottom = boundingBox.bottom;
        if (bottom >= points[0].y) {
        	canvas.drawLine(points[0].x, points[0].y, points[1].x, 
        			points[1].y, paint);
        }
        if (points.length == 4 && bottom >= points[2].y) {
        	canvas.drawLine(points[2].x, points[2].y, points[3].x, 
        			points[3].y, paint);
        }
        canvas.restore();
    }
    
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Only an actual visibility change touches the listener registry, so repeated calls do not
        // register the caret twice.
        if (super.setVisible(visible, restart)) {
            if (visible) {
                inkCanvas.addLayerPaintListener(3, this);
            } else {
                inkCanvas.removePaintListener(3, this);
            }
            return true;
        }
        return false;
    }

    public void setVisible(boolean visible) {
        setVisible(visible, true);
    }
    
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because the dashed stroke leaves gaps and setAlpha can lower the paint
        // alpha.
        return PixelFormat.TRANSLUCENT;
    }

    private void updateBounds() {
    	// to get a circumscribed rectangle here.
        dirtyBounds.set(points[0].x - tolerance, points[0].y - tolerance, 
        		points[1].x + tolerance, points[1].y + tolerance);
        if (points.length == 4) {
        	dirtyBounds.union(points[2].x - tolerance, points[2].y - tolerance, 
        			points[3].x + tolerance, points[3].y + tolerance);
        }
        inkCanvas.mViewMatrix.mapRect(dirtyBounds);
        inkCanvas.invalidate(dirtyBounds);
        Rect bounds = new Rect();
        dirtyBounds.roundOut(bounds);
        super.setBounds(bounds);
    }
    
    private static boolean containsPoint(PointF point, float left, float top,
            float right, float bottom) {
        // Inclusive on all four edges.
        return left <= point.x && point.x <= right && top <= point.y && point.y <= bottom;
    }
}
