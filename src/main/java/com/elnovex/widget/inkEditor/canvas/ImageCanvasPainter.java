/*
 * Draws an image node's bitmap through an adjustable transform, on top of the ring geometry
 * inherited from AroundCanvasPainter. baseMatrix holds the node's global transform from
 * construction. setTransform and setPosition each rebuild totalMatrix from it, so every call
 * replaces the previous edit instead of adding to it. draw applies the canvas view matrix and then
 * totalMatrix, and both setters invalidate the old and new screen areas.
 */
package com.elnovex.widget.inkEditor.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.gvt.ImageNode;

/**
 * ImageCanvasPainter is the Drawable for ImageNode
 */
public class ImageCanvasPainter extends AroundCanvasPainter {

	/**
	 * Padding added before the view matrix is applied, so it scales with zoom, unlike the base
	 * class inset.
	 */
	private static float inset = 20f;
	private static final Paint bitmapPaint = new Paint();
	
	static {
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
	}
	
	Bitmap bitmap = null;
	private Matrix baseMatrix = new Matrix();
	private Rect bounds = new Rect();

	/**
	 * Node transform plus the current edit; maps bitmap pixels into global coordinates, not view
	 * pixels.
	 */
	protected Matrix totalMatrix = new Matrix();
	/**
	 * Last invalidated area in view pixels; each setter invalidates it first so the previous
	 * position is repainted, and it starts empty.
	 */
	private RectF boundsF = new RectF();
	
	@Override
	public void getRotateItemPoint(PointF outPoint) {
		// Same bottom-left corner as the base class, but mapped through totalMatrix and then the
		// view matrix, so the rotate handle follows the current edit rather than the
		// construction-time matrix.
		outPoint.x = mLeft;
		outPoint.y = mTop + mHeight;
		Helper.transform(totalMatrix, outPoint, outPoint);
		Helper.transform(mInkCanvas.mViewMatrix, outPoint, outPoint);
	}
	
	public ImageCanvasPainter(ImageNode node, InkCanvas inkCanvas) {
		super(node, inkCanvas);
		
		bitmap = node.getBitmap();
		baseMatrix.set(node.getGlobalTransform(false));
		totalMatrix.set(baseMatrix);
	}

	public void setTransform(Matrix transform, boolean isPreConcat) {
		// Starting from baseMatrix makes transform absolute: with isPreConcat it acts in bitmap
		// space before the node transform, otherwise in global space after it.
		totalMatrix.set(baseMatrix);
		if (transform != null) {
			if (!isPreConcat) {
				totalMatrix.postConcat(transform);
			} else {
				totalMatrix.preConcat(transform);
			}
		}
		mInkCanvas.invalidate(boundsF);

		// The Drawable bounds get the transformed image box grown by inset before the view matrix
		// is applied, so they are in global coordinates; only the copy used for invalidation is
		// mapped to view pixels.
		boundsF.set(0, 0, origionWidth, origionHeight);
		totalMatrix.mapRect(boundsF);
		
		boundsF.inset(-inset, -inset);
		boundsF.roundOut(bounds);
		super.setBounds(bounds);
		
		mInkCanvas.mViewMatrix.mapRect(boundsF);
		mInkCanvas.invalidate(boundsF);
	}
	
	public void setPosition(float left, float top) {
		// Moves by the difference from the node's original corner; mLeft and mTop are not updated,
		// and a transform set earlier is dropped because totalMatrix restarts from baseMatrix.
		if( ( mLeft != left ) || ( mTop != top ) ) {
			mInkCanvas.invalidate(boundsF);
			totalMatrix.set(baseMatrix);
			totalMatrix.postTranslate(left-mLeft, top-mTop);
			
			boundsF.set(0, 0, origionWidth, origionHeight);
			totalMatrix.mapRect(boundsF);
			boundsF.inset(-inset, -inset);
			boundsF.roundOut(bounds);
			super.setBounds(bounds);
			
			mInkCanvas.mViewMatrix.mapRect(boundsF);
			mInkCanvas.invalidate(boundsF);
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		if(bitmap != null) {
			int sc = canvas.save();
			canvas.concat(mInkCanvas.mViewMatrix);
			// The bitmap is drawn in its own pixel space through totalMatrix on a canvas already
			// carrying the view matrix, and restoreToCount undoes both.
			canvas.drawBitmap(bitmap, totalMatrix, bitmapPaint);
			canvas.restoreToCount(sc);
		}
	}
}
