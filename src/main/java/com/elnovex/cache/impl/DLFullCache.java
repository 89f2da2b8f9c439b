/*
 * Keeps part of a document rendered into an off-screen bitmap window and paints the screen from
 * it. draw clips the request to the viewport; updateBitmap then calls calcCacheRect to slide the
 * window (origin mLeft, mTop) over the request, copying still-valid pixels through the shared
 * TempCache, and repaints only the pending dirty region through the callback. When the window is
 * smaller than the request, draw renders straight through the callback instead. The dirty region
 * is shared with invalidating callers and guarded by synchronizing on it. setTransform and
 * setCallback must precede draw.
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

import java.util.Stack;

public class DLFullCache extends AbstractCache {
    /**
     * Shared by every instance: dispose pushes its bitmap here, and createBitmap pops one for
     * reuse before allocating.
     */
    private static Stack<Bitmap> sRecycleStack;
    private static final int DEFAULT_CANVAS_WIDTH = 768;
    private final Rect mViewport;
    private final Rect mIntersectRect;
    /**
     * Full document size; calcCacheRect clamps the window origin to it.
     */
    private int mTotalHeight;
    private int mTotalWidth;
    /**
     * Size of the cache window, grown by setCanvasSize but capped at maxSize, and zeroed after an
     * allocation failure.
     */
    private int mWidth;
    private int mHeight;
    private Canvas mCacheCanvas;
    private final Rect mRequestRect;
    private final Paint mPaint;
    private static final int DEFAULT_CANVAS_HEIGHT = 1024;
    private TempCache mTempCache;
    /**
     * Document position that the cache bitmap's pixel (0,0) stands for.
     */
    private int mLeft;
    private int mTop;
    private Bitmap mCacheBitmap;
    /**
     * Area still to be repainted into the cache; every access synchronizes on this object.
     */
    private final Region mPendingDirtyRegion;
    /**
     * Save count right after the canvas's base save; restoring to it drops any clip or matrix left
     * by earlier use.
     */
    private int mTopSaveCount;

    private boolean calcCacheRect() {
        Log.print("test", "calcCacheRect() mWidth = " + mWidth + ",mHeight = " + mHeight + ", mRequestRect = " + mRequestRect.toString());
        // Half the slack between window and request, used to center the request when the window
        // has to move; e.g. mWidth 1024 and a 768-wide request give 128.
        int marginX = (mWidth - mRequestRect.width()) / 2;
        int marginY = (mHeight - mRequestRect.height()) / 2;
        // A negative margin means the window cannot hold the request, so draw falls back to direct
        // drawing.
        if (marginX < 0 || marginY < 0) return false;
        int left = mLeft;
        // The window moves only when the request sticks out; e.g. mLeft 500 and request left 300
        // give left = max(0, 300 - 128) = 172, so the window 172..1196 holds request 300..1068
        // with 128 pixels on each side.
        if (mLeft > mRequestRect.left) {
            left = Math.max(0, mRequestRect.left - marginX);
        } else if (mLeft + mWidth < mRequestRect.right) {
            left = Math.min(mTotalWidth, mRequestRect.right - mWidth + marginX);
        }
        int top = mTop;
        if (mTop > mRequestRect.top) {
            top = Math.max(0, mRequestRect.top - marginY);
        } else if (mTop + mHeight < mRequestRect.bottom) {
            top = Math.min(mTotalHeight, mRequestRect.bottom - mHeight + marginY);
        }
        // Nothing to shift when the origin is unchanged.
        if (left == mLeft && top == mTop) return true;
        // mIntersectRect starts as the new window and is then cut down to its overlap with the old
        // one.
        mIntersectRect.set(left, top, left + mWidth, top + mHeight);
        boolean invalidateAll = false;
        Canvas tempCanvas;
        if (mIntersectRect.intersect(mLeft, mTop, mLeft + mWidth, mTop + mHeight)
                && (tempCanvas = mTempCache.prepareTempBitmap(mWidth, mHeight)) != null) {
            // shift the still valid part of the cache to the new origin
            tempCanvas.save();
            tempCanvas.translate(mLeft - left, mTop - top);
            tempCanvas.drawBitmap(mCacheBitmap, 0.0f, 0.0f, mPaint);
            tempCanvas.restore();
            Canvas cacheCanvas = getCacheCanvas();
            cacheCanvas.clipRect(mLeft - left, mTop - top, mLeft - left + mWidth, mTop - top + mHeight);
            cacheCanvas.drawBitmap(mTempCache.getTempBitmap(), 0.0f, 0.0f, mPaint);
            // only the newly exposed area has to be repainted
            Region region = new Region(left, top, left + mWidth, top + mHeight);
            region.op(mIntersectRect, Region.Op.DIFFERENCE);
            invalidateScreen(region);
        } else {
            // No overlap, or no scratch bitmap could be had, so the whole cache is marked dirty.
            invalidateAll = true;
        }
        if (invalidateAll) {
            invalidate();
        }
        // The origin is committed only after the copy, which relied on the old values.
        mLeft = left;
        mTop = top;
        return true;
    }

    @Override
    public void setCanvasSize(int totalWidth, int totalHeight) {
        // A new size lets TempCache try allocating again after an earlier failure.
        mTempCache.resetFlag();
        if (totalWidth < 1 || totalHeight < 1) return;
        // Sizes only grow here and are then capped at maxSize; with maxSize still 0, both become 0
        // and clear returns at once.
        mWidth = Math.max(mWidth, totalWidth);
        mHeight = Math.max(mHeight, totalHeight);
        // The old bitmap is dropped so that clear allocates one of the new size.
        if (mCacheBitmap != null) {
            mCacheCanvas = null;
            mCacheBitmap = null;
        }
        if (mWidth > maxSize) {
            mWidth = maxSize;
        }
        if (mHeight > maxSize) {
            mHeight = maxSize;
        }
        mTotalWidth = totalWidth;
        mTotalHeight = totalHeight;
        // The viewport keeps its left and top and is stretched to the window size.
        mViewport.right = mViewport.left + mWidth;
        mViewport.bottom = mViewport.top + mHeight;
        clear();
    }

    @Override
    public void clear() {
        if (mWidth == 0 || mHeight == 0) return;
        // A bitmap of the wrong size is let go and replaced.
        if (mCacheBitmap != null && (mCacheBitmap.getWidth() != mWidth || mCacheBitmap.getHeight() != mHeight)) {
            mCacheBitmap = null;
        }
        if (mCacheBitmap == null) {
            try {
                mCacheBitmap = createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                // A failed allocation zeroes the size, so later clear calls return at once.
                mHeight = 0;
                mWidth = 0;
            }
        }
        if (mCacheBitmap == null) return;
        if (mCacheCanvas == null) {
            mCacheCanvas = new Canvas(mCacheBitmap);
            // This base save marks the state that getCacheCanvas and clear return to.
            mTopSaveCount = mCacheCanvas.save();
        } else {
            // An existing canvas is reset to its base state, wiped to transparent and saved again.
            mCacheCanvas.restoreToCount(mTopSaveCount);
            clearCanvas();
            mTopSaveCount = mCacheCanvas.save();
        }
        // The whole area is marked dirty so the next draw repaints it.
        invalidate();
    }

    /**
     * Null marks everything dirty, otherwise the rectangle is added; the callback then gets the
     * bounds of all pending dirt and is called while the lock is held.
     */
    private void invalidate(Rect rect) {
        RectF dirtyRect;
        synchronized (mPendingDirtyRegion) {
            if (rect == null) {
                // half the int range: a region wider than an int holds is empty
                mPendingDirtyRegion.set(Integer.MIN_VALUE / 2, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            } else {
                mPendingDirtyRegion.union(rect);
            }
            if (callback != null) {
                dirtyRect = new RectF(mPendingDirtyRegion.getBounds());
                Log.print("refresh", "DLFullCache invalidate rectf = " + dirtyRect.toString());
                callback.onInvalidate(dirtyRect);
            }
        }
    }

    @Override
    public void invalidate(RectF rectF) {
        Log.print("refresh", "DLFullCache onInvalidate(): rectF=" + (rectF == null ? null : rectF.toString()));
        if (rectF == null) {
            invalidate();
        } else {
            Rect rect = new Rect();
            // Rounding outward keeps partial pixels, e.g. (0.5, 1.2, 10.1, 20.9) becomes (0, 1,
            // 11, 21).
            rectF.roundOut(rect);
            invalidate(rect);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Clears no flags and sets flags 3, anti-aliasing and bitmap filtering, for everything
        // drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        // The request is the screen clip trimmed to the viewport; when they do not overlap,
        // nothing is drawn.
        canvas.getClipBounds(mRequestRect);
        if (!mRequestRect.intersect(mViewport)) {
            return;
        }
        if (updateBitmap()) {
            Log.print("cachedraw", "fullcache draw cacheBitmap");
            // The bitmap is placed at (mLeft, mTop), the point its pixel (0,0) stands for.
            canvas.drawBitmap(mCacheBitmap, mLeft, mTop, null);
        } else {
            Log.print("cachedraw", "fullcache draw RendererTree");
            canvas.save();
            // Direct path: the view transform is applied and the callback draws the content,
            // bypassing the cache.
            Matrix matrix = new Matrix();
            transform.getViewTransform(matrix);
            canvas.concat(matrix);
            callback.onDraw(canvas);
            canvas.restore();
        }
    }

    private boolean updateBitmap() {
        if (!calcCacheRect()) {
            return false;
        }
        Canvas cacheCanvas = getCacheCanvas();
        Matrix matrix = new Matrix();
        transform.getViewTransform(matrix);
        // After the view transform, shifting by the window origin puts content into cache pixels,
        // e.g. a point transformed to (600, 400) with mLeft 172 and mTop 0 lands at (428, 400).
        matrix.postTranslate(-mLeft, -mTop);
        cacheCanvas.concat(matrix);
        // Only the pending dirty region is redrawn; the rest of the bitmap is reused.
        paint(cacheCanvas);
        return true;
    }

    @Override
    public void dispose() {
        // The bitmap goes to the shared stack for another instance, and the shared TempCache
        // singleton is emptied too. setCanvasSize and any window shift use mTempCache, so they
        // need an instance that has not been disposed.
        mCacheCanvas = null;
        if (mCacheBitmap != null) {
            sRecycleStack.push(mCacheBitmap);
            mCacheBitmap = null;
        }
        mTempCache.dispose();
        mTempCache = null;
    }

    /**
     * Maps each rectangle of the region with the document transform and adds it to the pending
     * dirt without notifying the callback; paint in the same updateBitmap pass consumes it.
     */
    private void invalidateScreen(Region region) {
        RectF rectF = new RectF();
        Rect rect = new Rect();
        Matrix matrix = new Matrix();
        transform.getDocTransform(matrix);
        RegionIterator iterator = new RegionIterator(region);
        synchronized (mPendingDirtyRegion) {
            while (iterator.next(rect)) {
                rectF.set(rect);
                matrix.mapRect(rectF);
                rectF.roundOut(rect);
                mPendingDirtyRegion.op(rect, Region.Op.UNION);
            }
        }
    }

    private Canvas getCacheCanvas() {
        Canvas cacheCanvas = mCacheCanvas;
        // Restoring to the base save drops the clip and matrix from the last use, such as the
        // shift clip in calcCacheRect or the save left open by paint; saving again lets the next
        // call undo this caller's changes.
        cacheCanvas.restoreToCount(mTopSaveCount);
        mTopSaveCount = cacheCanvas.save();
        return cacheCanvas;
    }

    @Override
    public void setViewport(Rect viewport) {
        mViewport.set(viewport);
    }

    /**
     * Reuses a recycled bitmap when one exists, otherwise allocates mWidth x mHeight, which is
     * what clear passes as width and height.
     */
    private synchronized Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = null;
        if (sRecycleStack.isEmpty()) {
            try {
                bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                mHeight = 0;
                mWidth = 0;
            }
        } else {
            bitmap = sRecycleStack.pop();
        }
        // A bitmap that is too small is replaced by one holding both sizes, e.g. a recycled
        // 1024x768 bitmap and a 768x1024 request give 1024x1024.
        if (bitmap != null && (width > bitmap.getWidth() || height > bitmap.getHeight())) {
            try {
                int newWidth = bitmap.getWidth();
                if (width > newWidth) {
                    newWidth = width;
                }
                int newHeight = bitmap.getHeight();
                if (height > newHeight) {
                    newHeight = height;
                }
                bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                bitmap = null;
                mHeight = 0;
                mWidth = 0;
            }
        }
        if (bitmap == null) return bitmap;
        // Otherwise reconfigure narrows the larger allocation to exactly width x height in the
        // given config.
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) return bitmap;
        bitmap.reconfigure(width, height, config);
        return bitmap;
    }

    public DLFullCache() {
        super();
        if (sRecycleStack == null) {
            sRecycleStack = new Stack<Bitmap>();
        }
        mPendingDirtyRegion = new Region();
        mWidth = 0;
        mHeight = 0;
        mRequestRect = new Rect();
        // The viewport is 768x1024 until setViewport or setCanvasSize changes it.
        mViewport = new Rect(0, 0, 768, 1024);
        mIntersectRect = new Rect();
        mPaint = new Paint();
        // SRC copies pixels, alpha included, instead of blending, so shifted cache content
        // replaces what was there.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // All instances share one TempCache.
        mTempCache = TempCache.getTempCache();
    }

    private void clearCanvas() {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR sets every pixel of the cache to transparent.
        mCacheCanvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    private void invalidate() {
        invalidate((Rect) null);
    }

    private void paint(Canvas canvas) {
        Path boundaryPath = new Path();
        synchronized (mPendingDirtyRegion) {
            // The dirty region is taken and emptied under the lock, so invalidations that arrive
            // during rendering wait for the next pass.
            boundaryPath = mPendingDirtyRegion.getBoundaryPath();
            Log.print("test", " bound = " + mPendingDirtyRegion.getBounds());
            mPendingDirtyRegion.setEmpty();
        }
        // With nothing dirty, nothing is repainted.
        if (boundaryPath.isEmpty()) return;
        // This save is not restored here; getCacheCanvas drops it at the next use.
        canvas.save();
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        canvas.clipPath(boundaryPath);
        Log.print("clear", "DLFullCache clear");
        // Inside the dirty clip, old pixels are wiped to transparent before the callback redraws
        // them.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        callback.onDraw(canvas);
    }
}
