/*
 * Draws a stroked rectangle around a graphics node on screen, padded by a fixed number of view
 * pixels at any zoom, and reports where its corner handles sit. The constructor does all the
 * geometry once. It combines the node's global transform with the canvas view matrix, measures how
 * long the node's edges appear in view pixels, widens the node-space rectangle so the padding
 * comes out in pixels, and sets the Drawable bounds. The handle getters, contains and draw all
 * reuse that matrix and rectangle, and nothing in this class recomputes them after construction.
 */
package com.elnovex.widget.inkEditor.canvas;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

/**
 * AroundCanvasPainter paints the shadow-ring of the graphics of any GraphicsNode.
 *
 */
public class AroundCanvasPainter extends Drawable {

	static final float UNIT = 1f;
	
    public static final float MIN_SIZE = 16f * UNIT;

	/**
	 * One buffer shared by all instances, holding the two coordinates that mapPoint passes to
	 * Matrix.mapPoints.
	 */
	static float[] mapPointBuffer = new float[2];

	private int strokeColor = 0xFF888888;
	private float strokeWidth = 2f;
	
	public GraphicsNode mNode = null;
	private Paint paint = null;
	private Matrix matrix = null;
	
	/**
	 * Rectangle of the ring in the node's own coordinates; after construction the width and height
	 * include the padding converted into node units.
	 */
	protected float mWidth = 1;
	protected float mHeight = 1;
	protected float mLeft = 0;
	protected float mTop = 0;
	
	/**
	 * Unpadded size of the node's primitive bounds, kept so subclasses can rebuild their bounds
	 * from it.
	 */
	protected float origionWidth;
	protected float origionHeight;
	
	private Region region = null;

    protected InkCanvas mInkCanvas = null;
    private Path path;
    
	public AroundCanvasPainter(GraphicsNode node, InkCanvas inkCanvas) {
		this(node, inkCanvas, 5);
	}
	
	/**
	 * inset is the padding in view pixels on each side of the node; the two-argument constructor
	 * passes 5.
	 */
	public AroundCanvasPainter(GraphicsNode node, InkCanvas inkCanvas, float inset) {
		this.mNode = node;
		this.matrix = new Matrix();
		this.mInkCanvas = inkCanvas;

		 paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		 paint.setStyle(Paint.Style.STROKE);
		 paint.setStrokeJoin(Paint.Join.ROUND);
		 paint.setStrokeCap(Paint.Cap.ROUND);
		 paint.setColor(strokeColor);
		 paint.setStrokeWidth(strokeWidth);
		

		RectF bounds = new RectF(node.getPrimitiveBounds());
		
		origionWidth = bounds.width();
		origionHeight = bounds.height();
		mWidth = origionWidth;
		mHeight = origionHeight;
		mLeft = bounds.left;
		mTop = bounds.top;
		
        // Node to global, then global to view: after postConcat, itemMatrix maps node coordinates
        // straight to view pixels, and a null global transform counts as identity.
        Matrix itemMatrix = new Matrix();
        Matrix m = node.getGlobalTransform(false);
        if( null != m ) {
            itemMatrix.set(m);
        }
        itemMatrix.postConcat(this.mInkCanvas.mViewMatrix);

        // Bottom-right, bottom-left and top-left corners; once mapped, p2 to p1 is the on-screen
        // bottom edge and p2 to p3 the left edge, measured as distances so rotation does not
        // change them.
        PointF p1 = new PointF(mLeft + mWidth, mTop + mHeight);
        PointF p2 = new PointF(mLeft, mTop + mHeight);
        PointF p3 = new PointF(mLeft, mTop);
        
        mapPoint( itemMatrix, p3 );
        mapPoint( itemMatrix, p2 );
        mapPoint( itemMatrix, p1 );
        
        float hx_2 = (p1.x-p2.x) * (p1.x-p2.x);
        float hy_2 = (p1.y-p2.y) * (p1.y-p2.y);
        float lx_2 = (p3.x-p2.x) * (p3.x-p2.x);
        float ly_2 = (p3.y-p2.y) * (p3.y-p2.y);
        
        float h = (float)Math.sqrt(hx_2+hy_2);
        float l = (float)Math.sqrt(lx_2+ly_2);
        
        // View pixels per node unit along each edge, which assumes a non-zero node width and
        // height.
        float scaleX = h/mWidth;
        float scaleY = l/mHeight;
		
        // Adds inset pixels per side and converts back to node units. Example: width 100 shown as
        // 200 px gives scaleX 2, and with inset 5 mWidth = (200 + 10) / 2 = 105, which is 2.5
        // units or 5 px on each side.
        float inset2 = (inset * 2);
		mWidth = (h + inset2)/scaleX;
		mHeight = (l + inset2)/scaleY;
        
		path = new Path();
		path.addRect(mLeft, mTop, mLeft + mWidth, mTop + mHeight, Path.Direction.CW);
		
		matrix.set(itemMatrix);
		
		// mLeft and mTop stay at the node's corner, so this pre-translation shifts the whole
		// rectangle up and left by inset pixels and centres the padding.
		matrix.preTranslate(-inset/scaleX, -inset/scaleY);
		// Bounds are in view pixels: the padded rectangle mapped through the full matrix, grown by
		// another inset for the stroke, and rounded outward to whole pixels.
		bounds.set( mLeft, mTop, mLeft + mWidth, mTop + mHeight);
        matrix.mapRect(bounds);
        Rect r = new Rect();
        bounds.inset(-inset, -inset);
        bounds.roundOut(r);
        setBounds(r);
        
        invalidateSelf();
	}
	
	/**
	 * retrieve the graphics node
	 * @return GraphicNode
	 */
	public GraphicsNode getNode() {
		return mNode;
	}
	
	/**
	 * retrieve the matrix that transform the paint shape to the global object coordinate
	 * @return Matrix
	 */
	public Matrix getMatrix() {
		return matrix;
	}
	
	/**
	 * Built from the Drawable bounds on first use and never rebuilt, so later setBounds calls do
	 * not reach it; it stays null while there is no path.
	 */
	private Region getRegion() {
		if(region == null && path != null) {
			region = new Region();
			Rect r = getBounds();
			region.set(r);
		}
		return region;
	}
	
	/**
	 * retrieve the shadow-ring delete-icon location
	 */
	public void getDeleteItemPoint(PointF outPoint) {
		// Top-left corner of the padded rectangle, mapped into view pixels.
		outPoint.x = mLeft;
		outPoint.y = mTop;
		mapPoint( matrix, outPoint );
	}
	
	/**
	 * retrieve the shadow-ring translate-icon location
	 */
	public void getTranslateItemPoint(PointF outPoint) {
		// Bottom-right corner of the padded rectangle, mapped into view pixels.
		outPoint.x = mLeft + mWidth;
		outPoint.y = mTop + mHeight;
		mapPoint( matrix, outPoint );
	}
	
	/**
	 * retrieve the shadow-ring drag-icon location
	 */
	public void getDragItemPoint(PointF outPoint) {
		// Top-right corner of the padded rectangle, mapped into view pixels.
		outPoint.x = mLeft + mWidth;
		outPoint.y = mTop;
		mapPoint( matrix, outPoint );
	}
	
	public boolean contains(int x, int y) {
		// Tests against the axis-aligned view-pixel bounds, so for a rotated node a point inside
		// the bounding box but outside the drawn ring also counts.
		Region r = getRegion();
		if(r != null) {
			return r.contains(x, y);
		}
		return false;
	}
	
	/**
	 * retrieve the shadow-ring rotate-icon location
	 */
	public void getRotateItemPoint(PointF outPoint) {
		// Bottom-left corner of the padded rectangle, mapped into view pixels.
		outPoint.x = mLeft;
		outPoint.y = mTop + mHeight;
		mapPoint( matrix, outPoint );
	}
	
	/**
	 * Copies the point into the shared buffer because Matrix.mapPoints works on float arrays, then
	 * writes the result back into the same PointF.
	 */
	private static void mapPoint( Matrix m, PointF point ) {
		mapPointBuffer[0] = point.x;
		mapPointBuffer[1] = point.y;
		
		m.mapPoints(mapPointBuffer);
		
		point.x = mapPointBuffer[0];
		point.y = mapPointBuffer[1];
	}
	@Override
	public void draw(Canvas canvas) {
		// The path is in node coordinates, so the canvas takes the combined matrix only for this
		// draw and is restored so later painters are unaffected.
		if(path != null) {
	        canvas.save();
	        canvas.concat(matrix);
			canvas.drawPath(path, paint);
	        canvas.restore();
		}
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
		return PixelFormat.TRANSLUCENT;
	}
}
