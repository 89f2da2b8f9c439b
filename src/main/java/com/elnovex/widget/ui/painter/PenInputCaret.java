/*
 * Draws a dashed gray text-input caret on an InkCanvas as one horizontal segment, or as two
 * segments when it wraps past the right edge of a bounding box. The caret's points are kept in
 * document coordinates. The setPosition overloads lay them out, first mapping view input through
 * the canvas's inverse matrix when asked. updateBounds then maps the points forward through the
 * view matrix to invalidate the canvas and set the drawable bounds. Layout reads the bounding box
 * edges and line height at positioning time, so changing the box later does not move points
 * already laid out. Showing or hiding the caret adds it to or removes it from the canvas's
 * drawable list.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elnovex.eink.util.Helper;
import com.elnovex.widget.InkCanvas;

public class PenInputCaret extends Drawable {
    public static final float INPUT_CARET_WIDTH = 2f;
    private static final int defaultColor = Color.GRAY;
    /**
     * Padding in document units added around each segment for invalidation and bounds, and the
     * slack used when comparing start and end points in setPosition(PointF, PointF).
     */
    private static final float tolerance = 3.1f;

    private static final float defaultCaretLength = 50;
    private static final float defaultLineHeight = 20;
    private InkCanvas inkCanvas;
    private float caretLength = defaultCaretLength;
    private float lineHeight = defaultLineHeight;
    /**
     * Segment endpoints in document coordinates: null when no position is set, two entries for one
     * segment, or four for a wrapped caret whose second segment runs from points[2] to points[3].
     * Methods that read points[0] need a position to have been set.
     */
    private PointF points[];

    Paint paint;
    private RectF caretBounds = new RectF();
    private PointF mappedPoint = new PointF();
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();
    private RectF boundingBox = new RectF();
    public PenInputCaret(InkCanvas view) {
        inkCanvas = view;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(INPUT_CARET_WIDTH);
        paint.setColor(defaultColor);

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A Drawable starts visible, so this call changes visibility and keeps the caret off the
        // canvas's drawable list until it is shown.
        setVisible(false);


        // Dash pattern of 10 drawn, 5 gap, 5 drawn, 5 gap, started 1 unit into the pattern.
        float intervals[] = {10,5,5,5};
        paint.setPathEffect(new DashPathEffect(intervals, 1));
    }


    /**
     * Builds the padded box around both segments in document coordinates, maps it to view
     * coordinates and invalidates that area so the new caret is drawn. For points (10,50) to
     * (60,50) the box is (6.9, 46.9, 63.1, 53.1) before mapping.
     */
    private void updateBounds(){

        caretBounds.set(points[0].x - tolerance, points[0].y - tolerance, points[1].x + tolerance, points[1].y + tolerance);

        if(points.length == 4){
            caretBounds.union(points[2].x - tolerance, points[2].y - tolerance, points[3].x + tolerance, points[3].y + tolerance);
        }

        inkCanvas.mViewMatrix.mapRect(caretBounds);
        inkCanvas.invalidate(caretBounds);

        Rect bounds = new Rect();
        caretBounds.roundOut(bounds);

        super.setBounds(bounds);
    }
    @Override
    public void draw(Canvas canvas) {
        if(!isVisible()){
            return;
        }

        if(points != null){
            final float boundBottom = boundingBox.bottom;

            // A segment lying below the bounding box bottom is skipped, so a caret wrapped past
            // the last line shows only its first segment.
            if(boundBottom >= points[0].y){
                canvas.drawLine(points[0].x, points[0].y, points[1].x, points[1].y, paint);
            }
            if(points.length == 4 && boundBottom >= points[2].y){
                canvas.drawLine(points[2].x, points[2].y, points[3].x, points[3].y, paint);
            }
        }

    }

    public RectF getBoundingBox() {
		return boundingBox;
	}

	public float getCaretLength() {
        return caretLength;
    }

    /**
     * Returns a reused instance holding the last point, which later calls overwrite; copy it if it
     * must be kept.
     */
    public PointF getEndPointF() {
        endPoint.set(points[points.length-1]);
        return endPoint;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    /**
     * Returns a fresh copy of the caret start, mapped to view coordinates through the view matrix
     * when mapToView is true.
     */
    public PointF getPoistion(boolean mapToView){
        PointF p = new PointF();
        p.set(points[0]);

        if(mapToView)
            Helper.transform(inkCanvas.mViewMatrix, p, p);

        return p;
    }

    /**
     * Hit-tests a point against a box around each segment, so the point must be in the same
     * document coordinates as the points. Each box is widened by a quarter line height left, right
     * and below, and by 1.3 line heights above, so the text line over the caret counts. With line
     * height 20 the margins are 5 and 26.
     */
    public boolean inInputArea(PointF pointF){
        final float lineHeight = getLineHeight();

        final float margin = lineHeight/4;
        final float exMargin = 1.3f * lineHeight;

        float left = points[0].x - margin;
        float top = points[0].y - exMargin;
        float right = points[1].x + margin;
        float bottom = points[1].y + margin;

        boolean result = containsPoint(pointF, left, top, right, bottom);

        if(result)
            return true;

        if(points.length == 4){
            left = points[2].x - margin;
            top = points[2].y - exMargin;
            right = points[3].x + margin;
            bottom = points[3].y + margin;
        }

        return result = containsPoint(pointF, left, top, right, bottom);
    }
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setBoundingBox(float left, float top, float right, float bottom){

        boundingBox.set(left, top, right, bottom);

    }

    /**
     * A changed length re-lays the caret from its current start; that point is already in document
     * coordinates, hence fromView false.
     */
    public void setCaretLength(float caretLength) {
        if(caretLength != this.caretLength){
            this.caretLength = caretLength;

            if(points != null && points.length > 0){
                setPosition(points[0].x, points[0].y, false);
            }
        }

    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    /**
     * The default length is two line heights, for example 40 for a line height of 20.
     */
    public void setDefaultCaretLength() {
        setCaretLength(getLineHeight()*2);
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        setDefaultCaretLength();
    }

    /**
     * Invalidates the area last drawn before dropping the points, so the old caret is erased on
     * the next redraw.
     */
    public void setNullPostion(){
        if(points != null){
            inkCanvas.invalidate(caretBounds);
            caretBounds.setEmpty();
        }

        points = null;
    }
    /**
     * Lays out a selection-style caret from p to endPoint. The call is ignored when the start
     * comes after the end, either on a lower line or further right on the same line, judged with
     * the tolerance.
     */
    public void setPosition(PointF p, PointF endPoint, boolean fromView){
        if(Helper.larger(p.y, endPoint.y, tolerance)||( Helper.equals(p.y, endPoint.y, tolerance) && Helper.larger(p.x, endPoint.x,tolerance))){
            return;
        }

        startPoint.set(p);
        this.endPoint.set(endPoint);
        // The old area is invalidated before the points are replaced, so the previous caret is
        // erased.
        if(points != null){
            inkCanvas.invalidate(caretBounds);
        }

        if(fromView){
            Matrix inverseMatrix = inkCanvas.mInvertMatrix;

            Helper.mapPoint(startPoint.x, startPoint.y, inverseMatrix, startPoint);
            Helper.mapPoint(this.endPoint.x, this.endPoint.y, inverseMatrix, this.endPoint);
        }

        final float boundRight = boundingBox.right;
        // On the same line there is one segment with its end clamped to the right edge. On
        // different lines, the start line runs to the right edge and the end line begins at the
        // left edge.
        if(Helper.equals(startPoint.y,this.endPoint.y, tolerance) ){
            points = new PointF[2];
            points[0]= new PointF();
            points[0].x=startPoint.x;
            points[0].y=startPoint.y;

            points[1]= new PointF();
            points[1].x = Math.min(this.endPoint.x, boundRight);
            points[1].y = this.endPoint.y;
        }else{
            points = new PointF[4];
            points[0]= new PointF();
            points[0].x=startPoint.x;
            points[0].y=startPoint.y;

            points[1]= new PointF();
            points[1].x=boundRight;
            points[1].y=startPoint.y;

            points[2]= new PointF();

            points[2].x=boundingBox.left;
            points[2].y=this.endPoint.y;

            points[3]= new PointF();
            points[3].x=this.endPoint.x;
            points[3].y=this.endPoint.y;
        }

        updateBounds();

    }
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        final boolean suc = super.setVisible(visible, restart);
        if(suc){
            if(visible)
                inkCanvas.addDrawable(3, this);
            else
                inkCanvas.removeDrawable(3, this);
        }
        return suc;
    }

    public void setVisible(boolean visible){
        setVisible(visible, true);
    }
    private static boolean containsPoint(PointF point, float left, float top, float right, float bottom){

        if(point.x >= left && point.x <= right){
            if(point.y >= top && point.y <= bottom)
                return true;
        }

        return false;

    }
    /**
     * Lays out a caret of caretLength starting at (x, y). When x lies within a third of a line
     * height of the right edge, the caret moves to the start of the next line. With line height 20
     * and right edge 300, x = 295 passes the 293.3 threshold, so the caret is drawn from the left
     * edge one line height lower.
     */
    public void setPosition(float x, float y, boolean fromView){

        if(fromView){
            Matrix matrix = inkCanvas.mInvertMatrix;
            Helper.mapPoint(x, y, matrix, mappedPoint);
            x = mappedPoint.x;
            y = mappedPoint.y;
        }

        if(points != null){
            inkCanvas.invalidate(caretBounds);
        }

        final float lineHeight = getLineHeight();
        final float caretLength = getCaretLength();

        final RectF boundingBox = this.boundingBox;
        final float boundRight = boundingBox.right;

        final float endX = x+caretLength;

        if(x>=boundRight-lineHeight/3.0f){
            points = new PointF[2];
            float boundLeft = boundingBox.left;
            points[0] = new PointF(boundLeft,y+lineHeight);
            points[1] = new PointF(boundLeft+caretLength,y+lineHeight);
        }else{
            final float spare = endX - boundRight;
            final float HalfOfLineHeight = lineHeight/2.0f;

            // When the overflow is more than half a line height, the caret is split. The second
            // segment's length is clamped between half a line height and caretLength. For example,
            // with a line height of 20, a caretLength of 40 and a spare of 30, the length is 30.
            if(spare>HalfOfLineHeight){
                points = new PointF[4];

                points[0] = new PointF(x,y);
                points[1] = new PointF(boundRight,y);

                points[2] = new PointF(boundingBox.left,y+lineHeight);
                points[3] = new PointF(boundingBox.left+Math.min(Math.max(HalfOfLineHeight, spare), caretLength), y+lineHeight);
            }else{
                // When the overflow is at most half a line height, one segment is clamped to the
                // right edge: with right edge 300, x 270 and caretLength 40 the spare is 10, so
                // the caret ends at 300.
                points = new PointF[2];
                points[0] = new PointF(x,y);
                points[1] = new PointF(Math.min(endX, boundRight),y);
            }
        }
        updateBounds();
    }
    public void setPosition(PointF pointF, boolean fromView){
        setPosition(pointF.x, pointF.y, fromView);
    }
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
