/*
 * Keeps a bitmap, at most 1024 pixels per side, holding a window of the rendered document at
 * screen offset (offsetX, offsetY), and repaints only a dirty region kept in document coordinates.
 * On each draw the window is first moved to cover the visible clip: still-valid pixels are copied
 * and newly exposed parts are marked dirty. Then the dirty area is cleared and repainted, and the
 * bitmap is blitted. When the clip is larger than the bitmap, the tree is painted straight onto
 * the target canvas. dirtyRegion is the only state accessed under a lock.
 */
package com.elnovex.widget.inkBrowser.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.util.Log;

import com.elnovex.util.TempCache;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

public class FullCache extends AbstractCache {

	private static final String TAG = "Cache";
	private static final int MAX_SIZE = 1024;

	private Bitmap bitmap;
	private Canvas canvas;
	/**
	 * Save count of the clean canvas state; restoreCanvas returns to it, dropping any matrix and
	 * clip left from earlier drawing.
	 */
	private int saveCount;
	
	
	private int offsetX;
	private int offsetY;
	private int cacheWidth;
	private int cacheHeight;
	private int canvasWidth;
	private int canvasHeight;
	
		
	private Matrix matrix = new Matrix();
	private Region dirtyRegion = new Region();
	private Rect clipBounds = new Rect();
	private Rect viewport = new Rect();
	private Rect copyRect = new Rect();
	
	private Paint copyPaint = new Paint();
	private Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG 
            | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	private TempCache tempCache;
	
	public FullCache() {
		super();

		copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		
		tempCache = TempCache.getTempCache();
	}
	
	
	/**
	 * Cached pixels were drawn with the old transform, so all of them are stale.
	 */
	@Override
	public void onTransformChanged() {
		invalidateAll();
	}

	public void setViewport(Rect r) {
		viewport.set(r);
	}
		
	/**
	 * The bitmap only grows on each axis, capped at MAX_SIZE. Example: at 1024x1024, a request for
	 * 1200x900 keeps that size, so the bitmap is reused and just cleared. If allocation runs out
	 * of memory, both sizes drop to 0 and no bitmap exists.
	 */
	public void setCanvasSize(int w, int h) {
		tempCache.resetFlag();
		
		if((w <= cacheWidth && h <= cacheHeight) || w < 1 || h < 1) {
			return;
		}
		cacheWidth = Math.max(cacheWidth, w);
		cacheHeight = Math.max(cacheHeight, h);
		
		if(cacheWidth > MAX_SIZE) {
			cacheWidth = MAX_SIZE;
		}
		
		if(cacheHeight > MAX_SIZE) {
			cacheHeight = MAX_SIZE;
		}
		
		if(bitmap != null && 
				(bitmap.getWidth() != cacheWidth || bitmap.getHeight() != cacheHeight)) {
			bitmap.recycle();
			bitmap = null;
			canvas = null;
		}

		canvasWidth = w;
		canvasHeight = h;
		if(bitmap == null) {
			try {
				bitmap = Bitmap.createBitmap(cacheWidth, cacheHeight, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				cacheWidth = 0;
				cacheHeight = 0;
			}
		}
		if(bitmap == null) {
			return;
		}
		
		// A reused canvas still holds the old state and pixels, so it is reset and cleared before
		// everything is marked dirty.
		if(canvas == null) {
			canvas = new Canvas(bitmap);
			saveCount = canvas.save();
		} else {
			this.restoreCanvas();
			this.clearCanvas();
		}
		
		this.invalidateAll();
	}
	
	
	private void clearCanvas() {
		
		Paint clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(clearPaint);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}
	
	/**
	 * A null rectangle marks everything dirty; otherwise the rectangle is rounded outward so
	 * partly covered pixels are repainted too.
	 */
	@Override
	public void invalidate(RectF r) {
		if(r == null) {
			invalidateAll();
		} else {
			Rect tmp = new Rect();
			r.roundOut(tmp);
			this.addDirtyRect(tmp);
		}
	}

	public void draw(Canvas canvas) {
		if(mData == null || !mData.isReady()) {
			return;
		}
		// clipBounds keeps the visible part inside the viewport, which updateOffset then uses.
		canvas.getClipBounds(clipBounds);
		if(!clipBounds.intersect(viewport)) {
			return;
		}
		
		if (this.renderToCache()) {
			canvas.drawBitmap(bitmap, offsetX, offsetY, drawPaint);
			return;
		}

		canvas.save();
		canvas.concat(mRendererImpl.getDoc2ScreenTransform());
		mData.getGVTTree().paint(canvas);
		canvas.restore();
	}

	
	@Override
	public Bitmap exportBitmap(Rect r) {
		this.renderToCache();
		
		if(r == null) {
			return Bitmap.createBitmap(bitmap);
		}
		
		return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
	}
	
	public void dispose() {
		canvas = null;
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		
		tempCache.dispose();
		tempCache = null;
	}
	
	
	
	private void invalidateAll() {
		this.addDirtyRect((Rect)null);
	}

	
	private void addDirtyRect(Rect r) {
		synchronized (dirtyRegion) {
			if(r == null) {
				// A rectangle over half the int range stands for everything dirty, so the next
				// render repaints the whole cache (a region wider than an int holds is empty).
				dirtyRegion.set(Integer.MIN_VALUE / 2, Integer.MIN_VALUE / 2,
						Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			} else {
				dirtyRegion.union(r);
			}
		}
	}
	
	/**
	 * Takes rectangles in screen coordinates and maps each with the getScreen2DocTransform matrix,
	 * because dirtyRegion is compared with the document-space clip in drawDirtyRegion.
	 */
	private void addDirtyRegion(Region r) {
		RectF tmpRect2 = new RectF();
		Rect tmpRect = new Rect();
		
		Matrix doc2Screen = mRendererImpl.getScreen2DocTransform();
		RegionIterator iter = new RegionIterator(r);
		
		synchronized (dirtyRegion) {
			while(iter.next(tmpRect)) {
				tmpRect2.set(tmpRect);
				doc2Screen.mapRect(tmpRect2);
				tmpRect2.roundOut(tmpRect);
				dirtyRegion.op(tmpRect, Region.Op.UNION);
			}
		}
	}
	
	private Canvas restoreCanvas() {
		canvas.restoreToCount(saveCount);
		saveCount = canvas.save();
		return canvas;
	}
	
	/**
	 * Returns false when the clip is wider or taller than the cache. Otherwise, if the clip has
	 * left the window on one side, the window moves so the clip sits about equally far from both
	 * edges. Example: cache width 1024, clip 900 to 1500, offsetX 0 gives a margin of 212 and
	 * offsetX1 = 1500 - 1024 + 212 = 688.
	 */
	private boolean updateOffset() {
		int marginX = (cacheWidth - clipBounds.width()) / 2;
		int marginY = (cacheHeight - clipBounds.height()) / 2;
		if(marginX < 0 || marginY < 0) {
			return false;
		}

		int offsetX1 = this.offsetX;
		int offsetY1 = this.offsetY;


		if(offsetX > clipBounds.left) {
			offsetX1 = Math.max(0, clipBounds.left - marginX);
		} else if(offsetX + cacheWidth < clipBounds.right) {
			offsetX1 = Math.min(canvasWidth, clipBounds.right - cacheWidth + marginX);
		}
		
		if(offsetY > clipBounds.top) {
			offsetY1 = Math.max(0, clipBounds.top - marginY);
		} else if(offsetY + cacheHeight < clipBounds.bottom) {
			offsetY1 = Math.min(canvasHeight, clipBounds.bottom - cacheHeight + marginY);
		}
		
		if(offsetX1 != offsetX || offsetY1 != offsetY) {
			boolean invalidateAll = false;
		
			// copyRect becomes the overlap of the new and old windows: the pixels that can be
			// reused.
			copyRect.set(offsetX1, offsetY1, offsetX1 + cacheWidth, offsetY1 + cacheHeight);
			if(!copyRect.intersect(offsetX, offsetY, offsetX + cacheWidth, offsetY + cacheHeight)) {
				invalidateAll = true;
			} else {
				Log.v(TAG, "copy " + copyRect + " to (" + 
						(offsetX - offsetX1) + ", " + (offsetY - offsetY1)+ ")");
			
				// The copy goes through a temporary bitmap, shifted by old minus new offset, so
				// the cache bitmap is not read and written in the same draw.
				Canvas tempCanvas = tempCache.prepareTempBitmap(cacheWidth, cacheHeight);
				if(tempCanvas == null) {
					invalidateAll = true;
				} else {
					tempCanvas.save();
					tempCanvas.translate(offsetX - offsetX1, offsetY - offsetY1);
					tempCanvas.drawBitmap(bitmap, 0, 0, copyPaint);
					tempCanvas.restore();
					
					Canvas canvas = this.restoreCanvas();
					canvas.clipRect(offsetX - offsetX1, offsetY - offsetY1, offsetX - offsetX1 + cacheWidth, 
							offsetY - offsetY1 + cacheHeight);
					canvas.drawBitmap(tempCache.getTempBitmap(), 0, 0, copyPaint);

					// The new window minus the reused overlap must be painted fresh.
					Region r = new Region(offsetX1, offsetY1, offsetX1 + cacheWidth, offsetY1 + cacheHeight);
					r.op(copyRect, Region.Op.DIFFERENCE);

					addDirtyRegion(r);
				}
			}
			
			if(invalidateAll) {
				invalidateAll();
			}

			offsetX = offsetX1;
			offsetY = offsetY1;
		}
		return true;
	}
	
	/**
	 * 
	 * @return 是否已更新cache
	 */
	private boolean renderToCache() {
		if(!updateOffset()) {
			return false;
		}
		
		Canvas canvas = this.restoreCanvas();
		// Document coordinates go to screen and then shift by the offset, so screen point
		// (offsetX, offsetY) lands on bitmap pixel (0, 0).
		matrix.set(mRendererImpl.getDoc2ScreenTransform());
		matrix.postTranslate(-offsetX, -offsetY);
		canvas.setMatrix(matrix);
		this.drawDirtyRegion(canvas);
		
		return true;
	}

	/**
	 * Takes and empties the dirty region under the lock, so later invalidations wait for the next
	 * render. It then clears that area to transparent and repaints the tree inside it.
	 */
	private void drawDirtyRegion(Canvas canvas) {
		Path path = new Path();
		synchronized (dirtyRegion) {
			path = dirtyRegion.getBoundaryPath();
			dirtyRegion.setEmpty();
		}
		
		if(!path.isEmpty()) {
			canvas.save();
			canvas.clipPath(path);
			canvas.drawColor(0x0, PorterDuff.Mode.CLEAR);
			mData.getGVTTree().paint(canvas);
			canvas.restore();
		}
	}

    public void invalidate(GraphicsNode node) {
    }
}
