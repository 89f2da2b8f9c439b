/*
 * Paints a RootGraphicsNode tree into an offscreen bitmap and copies that bitmap onto a target
 * canvas, optionally shifted by a paragraphs node's scroll offset. The tree reports changes
 * through the invalidate callbacks, which grow a pending dirty region. Each paint repaints only
 * where that region meets the canvas clip, then removes the clip area from the region. The cache
 * bitmap is static, so every instance draws into the same bitmap, and a count kept by
 * onCreateCache and onDestroyCache decides when it is released. Until setGVT has run, draw does
 * nothing.
 */
package com.elnovex.enote.draft.content.impl;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;

import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.enote.ParagraphsNode;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeInvalidateHandler;

public class CacheBrowser implements GraphicsNodeInvalidateHandler {
	protected int mViewWidth = 0;
	protected int mViewHeight = 0;
    /**
     * Area still to repaint; every read and change of it happens while synchronized on this
     * object.
     */
    private Region mPendingDirtyRegion = new Region();
    /**
     * Count of users of the shared bitmap, raised by onCreateCache and lowered by onDestroyCache.
     */
    static int sInstances = 0;
    private RootGraphicsNode mGVT = null;
	/**
	 * Shared by all instances: a resize or onDestroyCache in one instance recycles it for all of
	 * them, and draw recreates it when it finds it null or recycled.
	 */
	static Bitmap mCacheBitmap;
    private Canvas mCacheCanvas;
    /**
     * The bitmap that mCacheCanvas is currently bound to, kept so draw can notice when
     * mCacheBitmap has been replaced.
     */
    private Bitmap mBoundBitmap;
	public CacheBrowser(int width, int height) {
		setCanvasSize(width, height);
	}
	
    /**
     * Only grows: each dimension becomes the larger of the old and new values, capped at 2048. For
     * example, 800x600 followed by 1024x500 gives 1024x600, and a later 3000x100 gives 2048x600. A
     * size that is no larger in either dimension, or that has a side below 1, is ignored, so the
     * 0x0 constructor creates no bitmap until a positive size arrives.
     */
    public void setCanvasSize(int width, int height) {
		if (width <= mViewWidth && height <= mViewHeight) {
			return;
		}
		if (width < 1 || height < 1) {
			return;
		}
		mViewWidth = Math.max(mViewWidth, width);
		mViewHeight = Math.max(mViewHeight, height);
		if(mViewHeight > 2048){
			mViewHeight = 2048;
		}
		if(mViewWidth > 2048){
			mViewWidth = 2048;
		}
		// The shared bitmap is replaced only when its size differs from the new view size.
		if (mCacheBitmap != null && (mCacheBitmap.getWidth() != mViewWidth || mCacheBitmap.getHeight() != mViewHeight)) {
			//当缓存已经存在，但是需要改变缓存的大小时，释放现有的缓存。
			mCacheBitmap.recycle();
			mCacheBitmap = null;
			Log.v(getClass().getSimpleName(), "recycle >> mViewHeight:" + mViewHeight + ",mViewWidth:" + mViewWidth);
		}
		if (mCacheBitmap == null) {
			mCacheBitmap = createBitmap(mViewWidth, mViewHeight);
		}
		// If allocation failed, the canvas keeps its old target and draw tries to allocate again
		// later.
		if(mCacheBitmap != null){
	        if(mCacheCanvas == null){
	        	mCacheCanvas = new Canvas(mCacheBitmap);
	        }else{
	        	mCacheCanvas.setBitmap(mCacheBitmap);
	        }
	        mBoundBitmap = mCacheBitmap;
	        // A freshly bound bitmap starts fully transparent.
	        clearCanvas();
		}
	}
    
    /**
     * Wipes the cache bitmap to transparent pixels with the CLEAR transfer mode.
     */
    private void clearCanvas(){
        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(Mode.CLEAR)); 
        mCacheCanvas.drawPaint(p);
        p.setXfermode(new PorterDuffXfermode(Mode.SRC));
    }
    
    private Canvas getCacheCanvas(){
    	return mCacheCanvas;
    }

    public void draw(Canvas canvas, ParagraphsNode paragraphsNode) {
    	if (mGVT == null || mViewWidth < 1 || mViewHeight < 1) {
    		return;
    	}
    	
    	// The bitmap is recreated here when another path has released the shared one; if
    	// allocation still fails, the frame is skipped.
    	if (mCacheBitmap == null || mCacheBitmap.isRecycled()) {
        	mCacheBitmap = createBitmap(mViewWidth, mViewHeight);
        	if(mCacheBitmap == null){
        		return;
        	}
        }
        // A replaced bitmap holds none of the earlier drawing, so the canvas is rebound and the
        // whole plane is marked dirty for a full repaint below.
        if (mBoundBitmap != mCacheBitmap) {
        	if (mCacheCanvas == null) {
        		mCacheCanvas = new Canvas(mCacheBitmap);
        	} else {
        		mCacheCanvas.setBitmap(mCacheBitmap);
        	}
        	mBoundBitmap = mCacheBitmap;
        	synchronized (mPendingDirtyRegion) {
        		invalidate();
        	}
        }
        // Repaints only the dirty part of the cache before the bitmap is copied out.
        paint(getCacheCanvas(), true);
        // restore undoes the scroll translation, so the caller's canvas state is left as it was.
        if(paragraphsNode != null){
        	canvas.save();
			canvas.translate(0, paragraphsNode.getScrollOffset());
        }
        canvas.drawBitmap(mCacheBitmap, 0, 0, null);
        if(paragraphsNode != null){
        	canvas.restore();
        }
    }

    public void draw(Canvas canvas) {
    	this.draw(canvas, null);
    }
    
    /**
     * Allocates at the current mViewWidth and mViewHeight. On OutOfMemoryError it requests garbage
     * collection and retries once, and returns null if the retry also fails.
     */
    private Bitmap createBitmap(int viewWidth, int viewHeight){
    	Config config;
    	// Non-opaque content needs the alpha channel of ARGB_8888; RGB_565 is used only when
    	// isOpaque, which subclasses can override, returns true.
    	if(isOpaque()){
    		config = Config.RGB_565;
    	}else{
    		config = Config.ARGB_8888;
    	}
    	Bitmap bitmap;
    	try {
    		bitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, config);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = null;
			System.gc();
			try {
				bitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, config);
			} catch (OutOfMemoryError e2) {
				e2.printStackTrace();
				bitmap = null;
			}
		}
    	return bitmap;
    }

    public boolean isOpaque(){
    	return false;
    }
    
    /**
     * Region.op returns whether the intersection is non-empty. Example: a clip of 0,0,800,600 and
     * a pending region of 100,100,200,200 give a repaint area of 100,100,200,200, and the pending
     * region becomes empty because the whole clip rectangle is subtracted from it.
     */
    public void paint(Canvas g, boolean clear) {

        Rect canvasRect = g.getClipBounds();
        Region region = new Region(canvasRect);
        boolean rc;

        synchronized(mPendingDirtyRegion){
            rc = region.op(canvasRect, mPendingDirtyRegion, Region.Op.INTERSECT);
            mPendingDirtyRegion.op(canvasRect, Region.Op.DIFFERENCE);
        }
        
        // Without hardware acceleration the clip is narrowed to the dirty region, so the clear and
        // the tree paint touch only that region. With acceleration they cover the full clip
        // bounds.
        if (rc) {
            g.save();
            
            //检查是否硬加速
            if(!g.isHardwareAccelerated()){
            	g.clipPath(region.getBoundaryPath());
            }
            
            if (clear) {
            	g.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            }
            
            mGVT.paint(g);
            g.restore();
        }
    }
    
	public void dispose() {
		// do nothing
	}

	/*************************** set GVT action **************************/
    public void setGVT(RootGraphicsNode gvt) {
    	// Registering as the tree's invalidate handler sends its dirty areas into the pending
    	// region; this happens only when a different tree is set.
    	if (mGVT != gvt) {
    		mGVT = gvt;
    		mGVT.setInvalidateHandler(this);
    	}
    }
 
    @Override
    public void invalidate(GraphicsNode n) {
    }

    /**
     * A null area marks everything dirty. Otherwise roundOut widens the area to whole pixels
     * before it is added, so 1.2,3.7,5.1,6.0 becomes 1,3,6,6.
     */
    @Override
    public void invalidate(RectF dirtyArea) {
        if (dirtyArea == null){
            invalidate();
        }else{
            Rect rect = new Rect();
            dirtyArea.roundOut(rect);
            invalidate(rect);
        }
    }

    private void invalidate(Rect dirtyArea){
        synchronized (mPendingDirtyRegion) {
        	if(dirtyArea == null) {
        		invalidate();
			} else {
				mPendingDirtyRegion.union(dirtyArea);
			}
        }
    }

    private void invalidate(){
        // Marks the whole plane dirty so the next paint repaints everything within the clip.
        // half the int range: a region wider than an int holds is empty
        mPendingDirtyRegion.set(Integer.MIN_VALUE / 2, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
    }
    
    public static void onCreateCache(){
    	sInstances ++;
    }
    
    /**
     * Once the count falls below 1 it is reset to 0, so extra calls cannot drive it negative. The
     * shared bitmap is then recycled, and the field is cleared even if recycling throws.
     */
    public static void onDestroyCache(){
    	sInstances --;
    	if (sInstances < 1) {
    		sInstances = 0;
    		if (mCacheBitmap != null) {
    			try {
    				mCacheBitmap.recycle();
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					mCacheBitmap = null;
				}
			}
    	}
    }
}
