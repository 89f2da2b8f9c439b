/*
 * Draws a shape outline in view pixels and lets callers move, resize or transform it. The path
 * stays in its own coordinates. Every change rebuilds one combined matrix (offset or scale, then
 * shapeMatrix, then viewMatrix) and stores the result in transformedPath, which draw paints
 * without touching the canvas matrix. setShape supplies the path and its reference bounds, and
 * setViewTransform supplies the document-to-view matrix. setPosition, setShapeBounds and
 * setTransform each rebuild the path and the Drawable bounds from those, invalidating before and
 * after so the old and new areas repaint.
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
import android.graphics.drawable.Drawable;

import com.elnovex.util.Helper;

/**
 * ShapeCanvasPainter is the Drawable for shape
 */
public class ShapeCanvasPainter extends Drawable {
	
	/**
	 * Smallest change, in shape units, that setPosition and setShapeBounds act on.
	 */
	static final float UNIT = 1f;
	
    /**
     * Path in shape coordinates and its reference bounds; shapeWidth and shapeHeight are the
     * divisors for the resize ratios in setShapeBounds.
     */
    private Path shapePath;
    private float shapeLeft;
    private float shapeTop;
    private float shapeWidth;
    private float shapeHeight;
    
    /**
     * Current translation in shape coordinates, applied before shapeMatrix, and the current
     * resized size; getShapeBounds rebuilds the moved rectangle from these.
     */
    private float offsetX;
    private float offsetY;
    private float boundsWidth;
    private float boundsHeight;
    
	/**
	 * 进入编辑状态后，为绘制该shape特制的matrix
	 * 作用是将物理坐标系中的shape转换的全局
	 */
	private Matrix shapeMatrix;
    
	private Matrix viewMatrix;
	
	/**
	 * Path already in view pixels, rebuilt after each change and drawn as is.
	 */
	private Path transformedPath;
	
	private int intrinsicWidth;
	private int intrinsicHeight;
	
	/**
	 * Scratch matrix and buffers reused by every rebuild instead of allocating on each call.
	 */
	private Matrix transform = new Matrix();
	private float[] pointBuffer = new float[2];
	/**
	 * Bottom-left corner in view pixels as of the last setTransform; getSouthWestPointF returns
	 * this same object.
	 */
	private PointF southWestPoint = new PointF();
	
	private int color = 0xFF888888;
	private float strokeWidth = 2f;
	
	private Paint paint;
	
	private RectF boundsF = new RectF();
	private Rect boundsRect = new Rect();

	
	public ShapeCanvasPainter() {
	    viewMatrix = new Matrix();
	    
	    shapeMatrix = new Matrix();
	    
	    transformedPath = new Path();
	    
	    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
	}
	
	/**
	 * @param boundsF bounds
	 */
	public void setShape( Path shapePath, RectF boundsF ) {
		setShape( shapePath, boundsF.left, boundsF.top, boundsF.width(), boundsF.height() );
	}
	
	/**
	 * 计算出bounds
	 */
    public void setShape(Path shapePath) {
        // A null path clears the shape, after which draw outlines the Drawable bounds instead;
        // otherwise boundsF doubles as the buffer for the computed bounds.
        if (shapePath != null) {
            shapePath.computeBounds(boundsF, true);
            setShape(shapePath, boundsF);
        } else {
            this.shapePath = null;
        }
    }

	public void setShape( Path shapePath, float left, float top, float shapeWidth, float shapeHeight ) {
		
		// Resets shapeMatrix to identity and copies the path untransformed, so transformedPath is
		// not in view pixels until setPosition, setShapeBounds or setTransform rebuilds it;
		// offsetX and offsetY keep their previous values.
		this.shapePath = shapePath;
        this.shapeLeft = left;
        this.shapeTop = top;
        
        this.shapeWidth = shapeWidth;
        this.boundsWidth = shapeWidth;
		
        this.shapeHeight = shapeHeight;
		this.boundsHeight = shapeHeight;
		
		transformedPath.set(this.shapePath);
		shapeMatrix.reset();
	}
	
	public void setShape(Path shapePath, Matrix matrix) {
		
        // Takes the path's own bounds as reference, then calls setPosition at the shape's own
        // corner, which targets a zero offset.
        this.shapePath = shapePath;
		this.shapePath.computeBounds(boundsF, true);
		
		this.shapeLeft = boundsF.left;
		this.shapeTop = boundsF.top;

        this.shapeWidth = boundsF.width();
		this.boundsWidth = boundsF.width();
        this.shapeHeight = boundsF.height();
		this.boundsHeight = boundsF.height();
		
		this.shapeMatrix.set( matrix );
		this.shapePath.transform( shapeMatrix, transformedPath );

		setPosition( shapeLeft, shapeTop );
	}
	
	public void setViewTransform( Matrix viewMatrix ) {
	    
		// A null matrix keeps the current view; the stroke width is rescaled for the view, and
		// setTransform(null) rebuilds the path and bounds from the stored offset.
		if( viewMatrix != null ) {
		    this.viewMatrix.set(viewMatrix);
		}
        
		setStrokeWidth( strokeWidth );
		setTransform( null );
	}
	
	public void setPosition( float newX, float newY ) {
		float oldX = this.offsetX;
		float oldY = this.offsetY;
		
		// Offsets are relative to the reference corner, and nothing happens unless either axis
		// moved by at least UNIT. Example: shapeLeft 10, stored offset 0 and newX 10.5 give offset
		// 0.5, under 1, so the call returns.
		float offsetX = newX - shapeLeft;
		float offsetY = newY - shapeTop;
		
		if( !( Math.abs( offsetX - oldX ) >= UNIT ) && !( Math.abs( offsetY - oldY ) >= UNIT ) ) {
            return;
        }
		
        invalidateSelf();

        Matrix matrix = transform;
        
        // Translate first, then shapeMatrix, then viewMatrix, so the offset is applied in shape
        // coordinates before any shape transform.
        matrix.setTranslate( offsetX, offsetY );
        matrix.postConcat( shapeMatrix );
        matrix.postConcat( viewMatrix );
        shapePath.transform(matrix, transformedPath);
		
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        
		// Keeps the current bounds size and only moves its top-left to the view-mapped point, less
		// the stroke width plus one pixel.
		Rect bound = boundsRect;
		copyBounds(bound);
		float offsetBounds = strokeWidth + UNIT;
		
		float[] pt = pointBuffer;
		pt[0] = newX;
		pt[1] = newY;
		
		viewMatrix.mapPoints(pt);
		bound.offsetTo( (int)(pt[0]-offsetBounds), (int)(pt[1]-offsetBounds) );
		super.setBounds(bound);
		
		invalidateSelf();
	}

	public void setShapeBounds( RectF bounds ) {
		setShapeBounds( bounds.left, bounds.top, bounds.right, bounds.bottom );
	}
	
	public void setShapeBounds( float left, float top, float right, float bottom ) {
		float shapeWidth = right-left;
		float shapeHeight = bottom-top;
		
		float offsetX = left-shapeLeft;
		float offsetY = top-shapeTop;
		
		// A size change or offset change of at least UNIT on either axis triggers the rebuild, and
		// smaller changes are ignored.
		boolean changed = false;
		
		if( ( Math.abs( shapeWidth - boundsWidth ) >= UNIT ) 
				|| ( Math.abs( shapeHeight - boundsHeight ) >= UNIT ) ) {
			changed = true;
		}
		
		if( !changed ) {
			if( ( Math.abs( offsetX - this.offsetX ) >= UNIT ) 
					|| ( Math.abs( offsetY - this.offsetY ) >= UNIT ) ) {
				changed = true;
			}
		}
		
		if( changed ) {
            invalidateSelf();
            
			boundsWidth = shapeWidth;
			boundsHeight = shapeHeight;
			
			//for now, no rotate, skew can apply to shape
			Matrix matrix = transform;
			// Scales about the reference corner so that corner stays fixed, then moves it by the
			// offset; the reference width and height must be non-zero. Example: a shape at (10,10)
			// sized 100x50 with new bounds (20,10,220,60) gives scale 2x1 about (10,10), then
			// offset (10,0).
			matrix.setScale(	shapeWidth/this.shapeWidth,
								shapeHeight/this.shapeHeight,
								shapeLeft, shapeTop );
			// Same order as setPosition and setTransform, so the result is in view pixels.
			matrix.postTranslate(offsetX, offsetY);
			matrix.postConcat(shapeMatrix);
			matrix.postConcat(viewMatrix);
			shapePath.transform(matrix, transformedPath);
		    
			this.offsetX = offsetX;
	        this.offsetY = offsetY;
	        
			// Drawable bounds are the requested rectangle mapped to view pixels and widened by the
			// stroke width plus one, floored and ceiled so the stroke is fully covered.
			float offsetBounds = strokeWidth + 1;
			RectF viewBounds = boundsF;
			viewBounds.set(left, top, right, bottom);
			viewMatrix.mapRect(viewBounds);
			left = viewBounds.left;
			top = viewBounds.top;
			right = viewBounds.right;
			bottom = viewBounds.bottom;
			super.setBounds(	(int)Math.floor(left-offsetBounds), 
			                    (int)Math.floor(top-offsetBounds), 
			                    (int)Math.ceil(right+offsetBounds), 
			                    (int)Math.ceil(bottom+offsetBounds) );
			invalidateSelf();
		}
	}
	
	public void getShapeBounds(RectF outBounds) {
		// Reports the moved and resized rectangle in shape coordinates, before shapeMatrix and the
		// view; transforms from setTransform are not reflected.
		float newLeft = this.offsetX+shapeLeft;
		float newTop = this.offsetY+shapeTop;
		outBounds.set( newLeft, newTop, newLeft+boundsWidth, newTop+this.boundsHeight );
	}
	
	public PointF getSouthWestPointF() {
		return southWestPoint;
	}
	
	public void setTransform(Matrix transform, boolean isPreConcat) {
		// Rebuilds from the stored offset and shapeMatrix, so a scale from setShapeBounds is
		// dropped. With isPreConcat the extra transform acts on the raw path points before the
		// offset; otherwise it acts after shapeMatrix, in global coordinates.
		if (shapePath == null) {
			return;
		}
		float offsetX = this.offsetX;
		float offsetY = this.offsetY;

		Matrix matrix = this.transform;
		matrix.setTranslate(	offsetX, 
								offsetY );
		matrix.postConcat(shapeMatrix);
		if (transform != null) {
			if (!isPreConcat) {
				matrix.postConcat(transform);
			} else {
				matrix.preConcat(transform);
			}
		}
		matrix.postConcat(viewMatrix);

		invalidateSelf();
		
		shapePath.transform(matrix, transformedPath);

		// The reference bottom-left corner goes through the same full matrix, so it ends up in
		// view pixels.
		southWestPoint.x = shapeLeft;
		southWestPoint.y = shapeTop+shapeHeight;
		Helper.transform(matrix, southWestPoint, southWestPoint);

		// Bounds come from the transformed path itself, which keeps a rotated shape covered, plus
		// the stroke width and one pixel of margin.
		RectF bounds = boundsF;
		transformedPath.computeBounds( bounds, true );
		
		float inset = (-strokeWidth - UNIT);
		bounds.inset(inset, inset);
		bounds.roundOut(boundsRect);
		super.setBounds(boundsRect);
        
        invalidateSelf();
	}

	
    public void setTransform(Matrix transform) {
        setTransform(transform, false);
    }
	
	public void setColor( int color ) {
		this.color = color;
		this.paint.setColor(color);
	}
	
	public int getColor() {
	    return color;
	}
	
	public void setStrokeWidth( float width ) {
		this.strokeWidth = width;
		// The path is already in view pixels and draw leaves the canvas untransformed, so the
		// width is scaled by the view matrix: a view scale of 2 turns width 2 into 4 pixels, while
		// getStrokeWidth returns the unscaled value.
		float scaleWidth = viewMatrix.mapRadius(width);
		paint.setStrokeWidth(scaleWidth);
	}
	
	public float getStrokeWidth() {
	    return strokeWidth;
	}
	
	public Paint getPaint() {
	    return paint;
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		// Without a path it outlines the Drawable bounds with the same paint.
		if( shapePath != null ) {
			canvas.save();
			canvas.drawPath(transformedPath, paint);
			canvas.restore();
		} else{
			canvas.drawRect(getBounds(), paint);
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	/**
	 * Intrinsic sizes stay 0 until set; nothing here derives them from the shape.
	 */
	public void setIntrinsicWidth(int width) {
		this.intrinsicWidth = width;
	}
	
	public void setIntrinsicHeight(int height) {
		this.intrinsicHeight = height;
	}

	@Override
	public int getIntrinsicWidth() {
		return intrinsicWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}
	
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
