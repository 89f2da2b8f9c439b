/*
 * Paints a stroked gray shape preview during an action, either as a path mapped through the view
 * transform or, in bitmap mode, as a pre-rendered bitmap drawn with the view matrix. setShape
 * stores the path and drops any bitmap. setShowView, setShowType and setShapeBitmap prepare bitmap
 * mode, where the path is rendered once into a bitmap the size of the show view. buildPath updates
 * either the bitmap matrix or the transformed path according to the current mode, and draw uses
 * the same mode flag.
 */
package com.elnovex.widget.ui.painter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.widget.ui.shape.SelectionItem;

public class ShapeActionPainter extends ActionPainter {
    private int color = Color.GRAY;
    private float strokeWidth = 2;

    private Paint paint = null;
    private Path shapePath = new Path();
    private Path transformedPath = new Path();

    private Bitmap shapeBitmap = null;
    private Matrix shapeMatrix = new Matrix();
    /**
     * True selects bitmap drawing; false draws transformedPath.
     */
    private boolean showType = false;
    private Rect showView = new Rect();
    /**
     * Set only after a bitmap has been rendered; draw skips the bitmap while this is false.
     */
    private boolean bitmapReady = false;

    public ShapeActionPainter() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void buildPath(Matrix viewTransform) {
        if(showType){
            shapeMatrix.set(viewTransform);
        }else{
            shapePath.transform(viewTransform,transformedPath);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if(showType){
            if(bitmapReady){
                canvas.drawBitmap(shapeBitmap, shapeMatrix, paint);
            }
        }else{
            canvas.drawPath(transformedPath, paint);
        }

    }
    /**
     * Recycles any previous bitmap, then renders drawPath with the stroke paint into a new
     * ARGB_4444 bitmap the size of showView. Returns false, leaving the bitmap unready, when the
     * show view is empty or memory runs out.
     */
    public boolean prepareShapeBitmap(Path drawPath){
        if(shapeBitmap !=null){
            shapeBitmap.recycle();
            shapeBitmap=null;
        }
        try{
            bitmapReady = false;
            final int width,height;

            if( (showView!=null) && (showView.width() >0) && (showView.height() >0) ){
                width = showView.width();
                height = showView.height();
                shapeBitmap =Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                new Canvas(shapeBitmap).drawPath(drawPath, paint);
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            shapeBitmap = null;
        }
        if(shapeBitmap != null){
            bitmapReady = true;
            return true;
        }
        return false;
    }
    @Override
    public void setActionTransform(SelectionItem actionItem, Matrix transform, boolean pre) {
        // The caller's matrix is changed in place: the view matrix is appended so the action
        // transform ends in view coordinates.
        if(transform != null)
            transform.postConcat(viewMatrix);
        super.setActionTransform(actionItem, transform, pre);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColor(int color){
        paint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public void setShape(Path shape){
        if(shapeBitmap !=null){
            shapeBitmap.recycle();
            shapeBitmap=null;
            bitmapReady = false;
        }
        this.shapePath.set(shape);
        updateTransform(false);
    }

    public void setShapeBitmap(Path path,boolean ready){
        if(!ready){
            // A ready value of true reuses the existing bitmap without rendering it again.
            prepareShapeBitmap(path);
        }
        updateTransform(false);
    }
    public void setShapeRecycle(){
        if(shapeBitmap !=null){
            shapeBitmap.recycle();
            shapeBitmap=null;
            bitmapReady = false;
        }
    }

    public void setShowType(boolean showByBitmap){
        showType = showByBitmap;
    }
    public void setShowView(Rect showView){
        this.showView.set(showView);
    }

    @Override
    protected void updateTransform(boolean single) {
        // After the superclass update, the bounds are mapped through the inverse view matrix and
        // rounded outward. The area is invalidated both before and after setBounds so the old and
        // new regions redraw.
        super.updateTransform(single);

        final Rect bounds = getBounds();
        final Matrix matrix = new Matrix();
        viewMatrix.invert(matrix);
        final RectF temp = new RectF(bounds);
        matrix.mapRect(temp);
        temp.roundOut(bounds);

        invalidateSelf();
        setBounds(bounds);
        invalidateSelf();

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
