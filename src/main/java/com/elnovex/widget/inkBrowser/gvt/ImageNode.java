/*
 * Displays a bitmap with its top-left corner at the local origin and its size in bitmap pixels.
 * Placement comes only from the inherited transform. Bounds and outline are built lazily from the
 * bitmap size. They are guarded by two dirty bits kept in the low bits of mDirtyFlags, which the
 * base class leaves to subclasses. Hit testing uses the global region rather than the bounding
 * box.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;

import com.elnovex.util.Helper;

/**
 * 图片图元
 */
public class ImageNode extends GraphicsNode {

    /**
     * Low-bit flags, so they cannot collide with the base class's cache flags in the high bits.
     */
    private static final int PRIMITIVE_BOUNDS_DIRTY_FLAG = 0x02;
    private static final int OUTLINE_DIRTY_FLAG          = 0x04;
    private static final int GEOMETRY_DIRTY_MASK         = PRIMITIVE_BOUNDS_DIRTY_FLAG | OUTLINE_DIRTY_FLAG;

    /**
     * Shared by every image node that has no xfermode, so it must never be changed per node.
     */
    private static final Paint defaultPaint = new Paint();
    
    static {
        defaultPaint.setAntiAlias(true);
        defaultPaint.setFilterBitmap(true);
    }
    
    private Bitmap bitmap;

    private RectF primitiveBounds;
    private Path outline;

    private Paint paint;
    
    public void setBitmap(Bitmap bitmap) {
        // The cached rectangle and path are kept and refilled on the next read, once the flags
        // below are set.
        this.bitmap = bitmap;
        invalidateGeometryCache();
    }
    
    public Bitmap getBitmap() {
        return this.bitmap;
    }
    
    /**
     * Sets the position of this image node.
     * 
     * @param np The new position to set.
     */
    public void setPosition(RectF np) {
        // The target is mapped from the bitmap's own rectangle, not from where the node currently
        // sits. If there is no bitmap, the call does nothing. It also does nothing when
        // Helper.equals, with a tolerance of 1, matches np to the untransformed bitmap rectangle.
        RectF pb = getPrimitiveBounds();
        if (pb == null || Helper.equals(np, pb, 1f)) {
            return;
        }

        Matrix at = new Matrix();
        // FILL scales each axis separately. For example, a 100x50 bitmap with np (10,10,210,110)
        // gives scale 2,2 and translate 10,10.
        at.setRectToRect(pb, np, Matrix.ScaleToFit.FILL);
        
        // This replaces any earlier transform rather than composing with it.
        setTransform(at);
    }
    
    @Override
    protected void primitivePaint(Canvas g) {
        if (bitmap == null) {
            return;
        }

        g.drawBitmap(bitmap, 0, 0, (paint == null) ? defaultPaint : paint);
    }
    
    @Override
    public void setXfermode(Xfermode xfermode) {
        // A node-owned Paint is created so the shared default paint is left untouched. It starts
        // as a plain new Paint.
        if (paint == null) {
            paint = new Paint();
        }
        paint.setXfermode(xfermode);
        super.setXfermode(xfermode);
    }

    @Override
    protected void invalidateGeometryCache() {
        super.invalidateGeometryCache();
        // The base flags alone would leave the stale bitmap-sized rectangle and path cached.
        mDirtyFlags |= GEOMETRY_DIRTY_MASK;
    }

    @Override
    public RectF getPrimitiveBounds() {
        // The null check comes before the cache check, so a removed bitmap yields null even while
        // an old rectangle is still cached.
        if (bitmap == null) return null; 
        
        if ((mDirtyFlags & PRIMITIVE_BOUNDS_DIRTY_FLAG) != 0) {
            // 获取图片的长宽
            int h = bitmap.getHeight();
            int w = bitmap.getWidth();
            
            if (primitiveBounds == null) {
                primitiveBounds = new RectF(0, 0, w, h);
            } else {
                primitiveBounds.set(0, 0, w, h);
            }

            mDirtyFlags &= ~PRIMITIVE_BOUNDS_DIRTY_FLAG;
        }

        return primitiveBounds;
    }
    
    @Override
    public RectF getGeometryBounds() {
        return getPrimitiveBounds();
    }

    @Override
    public Path getOutline() {
        if (bitmap == null) return null; 
        
        if ((mDirtyFlags & OUTLINE_DIRTY_FLAG) != 0) {
            int h = bitmap.getHeight();
            int w = bitmap.getWidth();
            
            if (outline == null) {
                outline = new Path();
            } else {
                // Rewinding reuses the path's storage instead of allocating a new Path.
                outline.rewind();
            }
            outline.addRect(0, 0, w, h, Path.Direction.CW);

            mDirtyFlags &= ~OUTLINE_DIRTY_FLAG;
        }
        
        return outline;
    }
    
    @Override
    public boolean contains(PointF point) {
        // The region is in global coordinates, so point must be global too. The float-to-int casts
        // truncate toward zero.
        Region ourSelectRegion = super.getRegion();
        return (ourSelectRegion != null) && ourSelectRegion.contains((int) point.x, (int) point.y);
    }

    @Override
    public int getNodeType() {
        return TYPE_IMAGE;
    }
    
}
