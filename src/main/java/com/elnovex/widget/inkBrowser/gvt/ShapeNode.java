/*
 * Draws an android Path with a configurable color, stroke width and paint style, and lazily caches
 * two bounding rectangles. Geometry bounds are the path's own extent, and primitive bounds widen
 * them to cover the stroke. Both caches are guarded by bits 16 and 17 of the inherited
 * mDirtyFlags. invalidateGeometryCache sets both bits whenever the path or width changes, and the
 * getters clear them after recomputing. Each path or attribute setter brackets its change between
 * fireGraphicsNodeChangeStarted and fireGraphicsNodeChangeCompleted, with fireAttrChangedEvent in
 * between.
 */
package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class ShapeNode extends GraphicsNode {
    
    /** 默认笔划宽度 */
    public static final float DEFAULT_STROKE_WIDTH = 1.0f;
    /** 默认笔划颜色 */
    public static final int DEFAULT_STROKE_COLOR = 0xFF000000;
    
    /** 边界缓存的脏标志，需要重新计算边界 */
    private static final int DIRTY_PRIMITIVE_BOUNDS = 1 << 16;        
    private static final int DIRTY_GEOMETRY_BOUNDS = 1 << 17;            
    private static final int DIRTY_ALL = DIRTY_PRIMITIVE_BOUNDS | DIRTY_GEOMETRY_BOUNDS;    
    
    /** 默认Style */
    public final static Paint.Style DEFAULT_PAINT_STYLE = Paint.Style.FILL; 
    
    /** 默认的画笔 */
    private static Paint sharedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /** 形状实例 */
    protected Path mPath;

    /** 钢笔宽度 */
    protected float mStrokeWidth = DEFAULT_STROKE_WIDTH;
    
    /** 笔划颜色 */
    protected int mStrokeColor = DEFAULT_STROKE_COLOR;
    
    protected Paint.Style mStyle = DEFAULT_PAINT_STYLE;     // 画笔Style默认FILL
    
    private RectF primitiveBounds;
    private RectF geometryBounds;
    
    public ShapeNode() {
    }
    
    public ShapeNode(Path outline) {
        setShape(outline);
    }
    
    /**
     * 设置填充形状实例。(注意：该方法会拷贝给定的形状实例；传入null时清空当前形状)。
     * @param shape 填充形状实例
     */
    public void setShape(Path shape) {
        fireGraphicsNodeChangeStarted(640);
        
        if (shape != null) {
            if (mPath == null) {
                // The copy keeps later edits to the caller's Path from changing this node; later
                // calls reuse this object through set.
                mPath = new Path(shape);    // 拷贝Path
            } else {
                mPath.set(shape);
            }
        } else {
            if (mPath != null) {
                // A null shape empties an existing Path without dropping it, so the bounds getters
                // then return non-null bounds of an empty path.
                mPath.reset();
            }
        }
        invalidateGeometryCache();
        
        fireAttrChangedEvent(640);
        fireGraphicsNodeChangeCompleted();
    }

    public Path getShape() {
        return mPath;
    }
    
    public void move(float dx, float dy) {
        fireGraphicsNodeChangeStarted(640);

        if (mPath != null) {
            // The path is translated in place; the cached bounds are not shifted but marked dirty
            // below.
            mPath.offset(dx, dy);        // 移动Path
        }
        
        invalidateGeometryCache();
        
        fireAttrChangedEvent(640);
        fireGraphicsNodeChangeCompleted();
    }
    
    /**
     * 设置钢笔宽度
     * @param strokeWidth 钢笔宽度
     */
    public void setStrokeWidth(float strokeWidth) {
        fireGraphicsNodeChangeStarted(656);

        mStrokeWidth = strokeWidth;
        int flags = (mDirtyFlags & DIRTY_GEOMETRY_BOUNDS);// 如果以前有有GeometryBounds没更新的话
        // A new width changes the stroke-widened primitive bounds, so the caches are flagged for
        // recomputation.
        invalidateGeometryCache();
        mDirtyFlags |= flags; // 那么现在也还是没被更新
        
        fireAttrChangedEvent(656);
        fireGraphicsNodeChangeCompleted();
    }

    /**
     * 获取钢笔宽度
     * @return 钢笔宽度
     */
    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    /**
     * 设置点的笔划颜色
     * @param strokeColor 点的笔划颜色
     */
    public void setStrokeColor(int strokeColor) {
        fireGraphicsNodeChangeStarted(256);
        
        mStrokeColor = strokeColor;
        
        fireAttrChangedEvent(256);
        fireGraphicsNodeChangeCompleted();
    }

    /**
     * 获取点的笔划颜色
     * @return 点的笔划颜色
     */
    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void setStyle(Paint.Style style) {
        fireGraphicsNodeChangeStarted(672);
        
        mStyle = style;
        
        fireAttrChangedEvent(672);
        fireGraphicsNodeChangeCompleted();
    }
    
    public Paint.Style getStyle() {
        return mStyle;
    }
    
    @Override
    public int getNodeType() {
        return 1;
    }
    
    @Override
    protected  void primitivePaint(Canvas g2d) {
        // The shared paint is configured and used inside one lock, so another thread cannot change
        // its color, width or style between the setup and drawPath.
        synchronized(sharedPaint) {
            sharedPaint.setColor(mStrokeColor);
            sharedPaint.setStrokeWidth(mStrokeWidth);            
            sharedPaint.setStyle(mStyle);
            g2d.drawPath(mPath, sharedPaint);            
        }        
    }
    
    @Override
    protected void invalidateGeometryCache() {
        super.invalidateGeometryCache();
        
        mDirtyFlags |= DIRTY_ALL;
    }
    
    @Override
    public RectF getGeometryBounds() {
        if (mPath == null) {
            return null;
        }
        // Bounds are recomputed only when flagged, writing into the same RectF each time, so
        // callers receive the cached instance itself.
        if ((mDirtyFlags & DIRTY_GEOMETRY_BOUNDS)!=0) {            
            if (geometryBounds == null) {
                geometryBounds = new RectF();
            }
            mPath.computeBounds(geometryBounds, true);
             mDirtyFlags &= ~DIRTY_GEOMETRY_BOUNDS;
        }
        return geometryBounds;
    }

    @Override
    public Path getOutline() {
        return mPath;
    }

    @Override
    public RectF getPrimitiveBounds() {
        // Null is returned only while no non-null shape has ever been set.
        if (mPath == null) {
            return null;
        }
        if ((mDirtyFlags & DIRTY_PRIMITIVE_BOUNDS) != 0) {
            RectF geoBounds = getGeometryBounds();
            if (primitiveBounds == null) {
                primitiveBounds = new RectF(geoBounds);
            } else {
                primitiveBounds.set(geoBounds);
            }
            // Each side grows by the full stroke width plus one: geometry bounds (10, 10, 50, 30)
            // with width 2 become (7, 7, 53, 33).
            primitiveBounds.inset(-mStrokeWidth - 1, -mStrokeWidth - 1);    // 笔划宽度 + (加一点涵盖锯齿) 
            
            mDirtyFlags &= ~DIRTY_PRIMITIVE_BOUNDS;
        }
        return primitiveBounds;
    }
}
