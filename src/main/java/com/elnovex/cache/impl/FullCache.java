/*
 * Keeps an off-screen ARGB bitmap of part of the view so that draw can copy it out instead of
 * rendering everything again. setCanvasSize fixes the cache size and calls clear, which allocates
 * the bitmap and its canvas. Each draw clips the request to the viewport and slides the cache
 * window to cover it, reusing overlapping pixels through the temp cache. It then repaints only the
 * accumulated dirty region through the callback and copies the bitmap onto the target.
 * Invalidations add to the shared dirty region, which is locked on itself and emptied once per
 * repaint. When the request is larger than the cache, draw renders straight through the callback.
 */
package com.elnovex.cache.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;

import com.elnovex.cache.TempCache;
import com.elnovex.utils.latest.Log;

public class FullCache extends AbstractCache {
	/**
	 * Default viewport size, and the area that a full invalidation marks dirty.
	 */
	private static final int maxWidth = 1536;
	private static final int maxHeight = 1952;
	
	/**
	 * SRC transfer mode makes bitmap copies replace destination pixels, alpha included, instead of
	 * blending them over stale content.
	 */
	private final Paint mPaint;
	/**
	 * Reused on each draw: the canvas clip bounds, narrowed to the viewport.
	 */
	private final Rect requestRect;
	
	private final Rect mCacheRect;
	
	/**
	 * Area of the cache still to repaint, built up by invalidations; every access locks on this
	 * object.
	 */
	private final Region dirtyRegion = new Region();
	
	private Bitmap mCacheBitmap;
	private Canvas mCacheCanvas;
	private int mCacheWidth = 0;
	private int mCacheHeight = 0;
	private int mDocWidth;
	private int mDocHeight;
	/**
	 * View-space position of the cache bitmap's top-left pixel.
	 */
	private int mCacheX;
	private int mCacheY;
	
	private TempCache mTempCache;
	/**
	 * Save count taken on a fresh cache canvas; restoring to it drops the previous render's matrix
	 * and clip.
	 */
	private int mSaveCount;
	private final Rect mViewport;
		
	public FullCache() {
		mPaint = new Paint();
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		
		requestRect = new Rect();
		mViewport = new Rect(0, 0, maxWidth, maxHeight);
		mCacheRect = new Rect();
		mTempCache = TempCache.getTempCache();
	}
	
	private void invalidateRect(Rect sidelineRect) {
		synchronized (dirtyRegion) {
			// A full invalidation covers the default area plus the current cache window, so a
			// window lying outside 0..1536 x 0..1952 is repainted too.
			if (sidelineRect == null) {
				dirtyRegion.set(0, 0, maxWidth, maxHeight);
				dirtyRegion.union(new Rect(mCacheX, mCacheY, mCacheX + mCacheWidth, mCacheY + mCacheHeight));
			} else {
				dirtyRegion.union(sidelineRect);
			}
			RectF rectf = null;
			if (callback != null) {
				// Listeners get the bounds of the whole accumulated region, not just the rectangle
				// added now.
				rectf = new RectF(dirtyRegion.getBounds());
				Log.print("refresh", "FullCache invalidate rectf = "+rectf.toString());
				callback.onInvalidate(rectf);
			}
		}
	}
	
	private void clearCanvas() {
		Paint clear = new Paint();
		clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mCacheCanvas.drawPaint(clear);
		clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}
	
	private Canvas resetCanvas() {
		final Canvas canvas = mCacheCanvas;
		// Restoring and then saving again makes each render start from the identity matrix with no
		// clip.
		canvas.restoreToCount(mSaveCount);
		mSaveCount = canvas.save();
		return canvas;
	}
	
	private void invalidateAll() {
		invalidateRect(null);
	}
		
	private boolean renderCache() {
		if (!shiftCacheWindow()) {
			return false;
		}
		final Canvas canvas = resetCanvas();
		Matrix deviceMatrix = new Matrix();
		transform.getViewTransform(deviceMatrix);	
		// Shifts view coordinates into bitmap coordinates: with mCacheX = 272, view x 500 lands at
		// bitmap x 228.
		deviceMatrix.postTranslate(-mCacheX, -mCacheY);
		canvas.concat(deviceMatrix);
		redrawDirty(canvas);
		return true;
	}

	@Override
	public void clear() {
		// There is nothing to allocate before setCanvasSize has given a positive size, or after an
		// allocation failure has zeroed it.
		if (mCacheWidth == 0 || mCacheHeight == 0) {
			return;
		}
		if (mCacheBitmap != null && (mCacheBitmap.getWidth() != mCacheWidth
									|| mCacheBitmap.getHeight() != mCacheHeight)) {
			mCacheBitmap.recycle();
			mCacheBitmap = null;
		}
		if (mCacheBitmap == null) {
			try {
				mCacheBitmap = Bitmap.createBitmap(mCacheWidth, mCacheHeight, 
						Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// Zeroed sizes make later clear calls return early, and they make shiftCacheWindow
				// fail for any request more than one pixel wide or tall, so draw falls back to
				// direct rendering.
				mCacheHeight = mCacheWidth = 0;
				return;
			}
		}
		if (mCacheBitmap == null) {
			return;
		}
		// A new canvas gets its base save; an existing one is unwound and wiped to transparent so
		// stale pixels do not survive.
		if (mCacheCanvas == null) {
			mCacheCanvas = new Canvas(mCacheBitmap);
			mSaveCount = mCacheCanvas.save();
		} else {
			mCacheCanvas.restoreToCount(mSaveCount);
			clearCanvas();
			mSaveCount = mCacheCanvas.save();
		}
		// The whole cache is stale after it is reallocated or wiped.
		invalidateAll();
	}

	@Override
	public void dispose() {
		mCacheCanvas = null;
		if (mCacheBitmap != null) {
			mCacheBitmap.recycle();
			mCacheBitmap = null;
		}
		mTempCache.dispose();
		mTempCache = null;
	}

	@Override
	public void draw(Canvas canvas) {
		// Turns on anti-aliasing and bitmap filtering for everything drawn on the target canvas,
		// and clears no flags.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.getClipBounds(requestRect);
		// intersect overwrites requestRect with the overlap; when there is no overlap, nothing is
		// drawn.
		if (requestRect.intersect(mViewport)) {
			if (renderCache()) {
				Log.print("cachedraw", "fullcache draw cacheBitmap");
				canvas.drawBitmap(mCacheBitmap, mCacheX, mCacheY, null);
			} else {
				Log.print("cachedraw", "fullcache draw RendererTree");
				// Fallback: renders the content straight onto the target with the view transform,
				// then restores the canvas state.
				canvas.save();
				Matrix deviceMatrix = new Matrix();
				transform.getViewTransform(deviceMatrix);
				canvas.concat(deviceMatrix);
				callback.onDraw(canvas);
				canvas.restore();
			}
		}
	}
	@Override
	public void invalidate(RectF rectf) {
		Log.print("refresh", "FullCache onInvalidate(): rectF=" + (rectf == null? rectf :rectf.toString()));
		if (rectf == null) {
			invalidateAll();
		} else {
			Rect sidelineRect = new Rect();
			// roundOut widens to whole pixels: (1.2, 3.7, 10.1, 20.0) becomes (1, 3, 11, 20).
			rectf.roundOut(sidelineRect);
			invalidateRect(sidelineRect);
		}
	}

	@Override
	public void setCanvasSize(int width, int height) {
		mTempCache.resetFlag();
		if (width < 1 || height < 1) {
			return;
		}
		
		// The cache only grows across calls and is then capped at maxSize per side; the old bitmap
		// is dropped so that clear allocates the new size.
		mCacheWidth = Math.max(mCacheWidth, width);
		mCacheHeight = Math.max(mCacheHeight, height);


			if (mCacheBitmap != null) {
				mCacheCanvas = null;
				mCacheBitmap.recycle();
				mCacheBitmap = null;
			}

			if (mCacheWidth > maxSize) {
				mCacheWidth = maxSize;
			}
			if (mCacheHeight > maxSize) {
				mCacheHeight = maxSize;
			}
		
		mDocWidth = width;
		mDocHeight = height;
		// The viewport keeps its top-left corner and takes the cache size.
		mViewport.right = mViewport.left + mCacheWidth;
		mViewport.bottom = mViewport.top + mCacheHeight;
		clear();
	
		
	}

	@Override
	public void setViewport(Rect viewport) {
		mViewport.set(viewport);
	}
	
	/**
	 * Maps each rectangle of the region through the doc transform, widens it to whole pixels and
	 * unions it into the dirty region.
	 */
	private void addDirtyRegion(Region region) {
		RectF bounds = new RectF();
		Rect rect = new Rect();
		Matrix deviceMatrix = new Matrix();
		transform.getDocTransform(deviceMatrix);
		RegionIterator regionIterator = new RegionIterator(region);
		
		synchronized(dirtyRegion) {
			while (regionIterator.next(rect)) {
				bounds.set(rect);
				deviceMatrix.mapRect(bounds);
				bounds.roundOut(rect);
				dirtyRegion.op(rect, Region.Op.UNION);
			}
		}
	}
	
	private boolean shiftCacheWindow() {
		Log.print("test", "calcCacheRect() mWidth = " + mCacheWidth + ",mHeight = " + mCacheHeight + ", mRequestRect = " + requestRect.toString());
		// The margin is half the spare room: a cache width of 1536 and a request width of 1080
		// give 228 pixels on each side.
		int cacheMarginX = (mCacheWidth-requestRect.width())/2;
		int cacheMarginY = (mCacheHeight-requestRect.height())/2;

		// A request bigger than the cache cannot be served from it.
		if (cacheMarginX < 0 || cacheMarginY < 0) {
			return false;
		}
		
		int cacheX = mCacheX;
		int cacheY = mCacheY;

		// The window moves only when the request leaves it, and it lands so the request sits one
		// margin inside its leading edge. For example, a request left of 500 with the cache at 800
		// moves the cache to max(0, 500 - 228) = 272; rightward moves are capped at the document
		// width.
		if (mCacheX > requestRect.left) {
			cacheX = Math.max(0, requestRect.left-cacheMarginX);
		} else if ((mCacheX+mCacheWidth) < requestRect.right) {
			cacheX = Math.min(mDocWidth, requestRect.right - mCacheWidth+cacheMarginX);
		}

		if (mCacheY > requestRect.top) {
			cacheY = Math.max(0, requestRect.top-cacheMarginY);
		} else if ((mCacheY + mCacheHeight) < requestRect.bottom) {
			cacheY = Math.min(mDocHeight, requestRect.bottom - mCacheHeight + cacheMarginY);
		}
		
		boolean needInvalidate = false;
		if (cacheX != mCacheX || cacheY != mCacheY) {		
			// mCacheRect becomes the new window, then the intersect below narrows it to the part
			// shared with the old window.
			mCacheRect.set(cacheX, cacheY, cacheX + mCacheWidth, cacheY + mCacheHeight);
			/*
			 * If the old mCacheRect intersects the new mCacheRect, then we try
			 * to keep the data as much as possible.
			 */
			if (mCacheRect.intersect(mCacheX, mCacheY, mCacheX + mCacheWidth, mCacheY + mCacheHeight)) {
				Canvas tempCanvas = mTempCache.prepareTempBitmap(mCacheWidth, mCacheHeight);
				if (tempCanvas != null) {
					/* Copy the old cache bitmap, shifted, into the temp bitmap. */
					tempCanvas.save();
					// An old bitmap x maps to new bitmap x + (mCacheX - cacheX), so each pixel
					// keeps its view position.
					tempCanvas.translate(mCacheX - cacheX, mCacheY - cacheY);
					tempCanvas.drawBitmap(mCacheBitmap, 0, 0, mPaint);
					tempCanvas.restore();
					/* Copy the temp bitmap to cache bitmap. */
					Canvas cacheCanvas = resetCanvas();
					int translateX = mCacheX - cacheX;
					int translateY = mCacheY - cacheY;
					cacheCanvas.clipRect(translateX, translateY, 
							mCacheWidth + translateX, mCacheHeight + translateY);
					cacheCanvas.drawBitmap(mTempCache.getTempBitmap(), 0, 0, mPaint);
					// Set the new area to be redrawn.
					Region clip = new Region(cacheX, cacheY, cacheX + mCacheWidth, cacheY + mCacheHeight);
					// Only the part of the new window outside the overlap lacks valid pixels and
					// needs repainting.
					clip.op(mCacheRect, Region.Op.DIFFERENCE);
					addDirtyRegion(clip);
				} else {
					// Without a temp bitmap the old pixels cannot be moved, so everything is
					// repainted.
					needInvalidate = true;
				}
				
			} else {
				needInvalidate = true;
			}
			// The origin is updated before invalidateAll so that the full invalidation covers the
			// new window.
			mCacheX = cacheX;
			mCacheY = cacheY;
			if (needInvalidate) {
				invalidateAll();
			}
		}
		return true;
	}
	
	private void redrawDirty(Canvas canvas) {
		Path clipPath = new Path();
		synchronized (dirtyRegion) {
			// Taking the path and emptying the region under one lock keeps invalidations that
			// arrive during the callback for the next pass.
			clipPath = dirtyRegion.getBoundaryPath();
			Log.print("test", " bound = " + dirtyRegion.getBounds());
			dirtyRegion.setEmpty();
		}
		if (!clipPath.isEmpty()) {
			canvas.save();
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.clipPath(clipPath);
			Log.print("clear", "FullCache clear");
			// Dirty pixels are wiped to transparent before the callback draws into them, so
			// removed content does not linger.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			callback.onDraw(canvas);
		}
	}

}
