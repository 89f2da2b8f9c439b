package com.elnovex.widget.inkBrowser.gvt;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Xfermode;

import com.elnovex.util.HaltingThread;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeChangeEvent;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 图元由两部分组成，图元本身和包围图元的矩形。
 * 坐标系有两个，流式坐标系和全局坐标系。
 * 流式坐标系中，图元按层次结构相对于父元素进行变换。
 * 全局坐标系中，图元的位置由图元本身和所有父元素的变换共同决定。
 */
public abstract class GraphicsNode {
    
    /**
     * Lifecycle state. setModified only moves UNCHANGED to CHANGING, so NEW and the delete states
     * are never overwritten there; paint skips a node only when it is DELETED.
     */
    public int mStatus = STATUS_NEW;
    public static final int STATUS_UNCHANGED = 0;
    public static final int STATUS_NEW = 1;
    public static final int STATUS_CHANGING = 2;
    public static final int STATUS_DELETE = 3;
    public static final int STATUS_DELETED = 4;
    
    //图元类型
    public static final int TYPE_UNKNOW = -1;
    public static final int TYPE_STROKE = 0;
    public static final int TYPE_SHAPE = 1;
    public static final int TYPE_TEXT_BOX = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_CANVAS = 4;
    public static final int TYPE_OTHER = 5;
    public static final int TYPE_TEXT_LAYER = 6;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_SPANNED_TEXT = 8;
    public static final int TYPE_PAGE = 9;
    public static final int TYPE_ENOTE_PARAGRAPH = 100;
    public static final int TYPE_ENOTE_PARAGRAPHS = 101;

    //查找类型
    public static final int VISIBLE_PAINTED = 0; //可见（绘制过）
    public static final int VISIBLE_FILL = 1; //可见（填充过）
    public static final int VISIBLE_STROKE = 2; //可见（描边过）
    public static final int VISIBLE = 3; //可见（可填充/描边）
    public static final int PAINTED = 4; //绘制过
    public static final int FILL = 5; //填充
    public static final int STROKE = 6; //描边
    public static final int ALL = 7; //所有
    public static final int NONE = 8; //无
    
    public static final boolean DEFAULT_VISIBILITY = true;
    public static final boolean DEFAULT_READ_ONLY = false;

    /**
     * Cache dirty bits sit in the high byte so subclasses can use the low bits; ImageNode uses
     * 0x02 and 0x04.
     */
    static final int BOUNDS_DIRTY_FLAG               = 0x01000000;
    static final int GLOBAL_BOUNDS_DIRTY_FLAG        = 0x02000000;
    static final int GLOBAL_TRANSFORM_DIRTY_FLAG     = 0x04000000;
    static final int GLOBAL_OUTLINE_DIRTY_FLAG       = 0x08000000;
    static final int REGION_DIRTY_FLAG               = 0x10000000;

    static final int GLOBAL_GEOMETRY_BOUNDS_DIRTY_FLAG = 0x20000000;

    /**
     * Every cache that depends on ancestor transforms. BOUNDS_DIRTY_FLAG is left out because local
     * bounds do not change when only a transform changes.
     */
    static final int GLOBAL_CACHE_DIRTY_MASK =
                         GLOBAL_BOUNDS_DIRTY_FLAG | GLOBAL_TRANSFORM_DIRTY_FLAG |
                         GLOBAL_OUTLINE_DIRTY_FLAG | REGION_DIRTY_FLAG |
                         GLOBAL_GEOMETRY_BOUNDS_DIRTY_FLAG;

    /**
     * Dirty flags of the caches; the low bits are free for use by subclasses.
     */
    protected int mDirtyFlags;

    private boolean editable = true; //图元是否可编辑
    private boolean bottomFlag = false; //放置在整个结构的最底部。
    
    protected Matrix mTransform;
    
    protected Matrix mInverseTransform;

    /**
     * Whether the node is visible.
     */
    protected boolean mVisible = DEFAULT_VISIBILITY;

    /**
     * The node's mutation event listener.
     */
    protected MutationEventListener mEventListener;

    /** The root of the node tree this node belong to **/
    protected RootGraphicsNode mRoot;

    /** The parent node. **/
    protected CompositeGraphicsNode mParent;

    /**
     * 标记状态，为true时，图元的属性改变之后就发送修改事件
     */
    protected boolean mNotifyEnable = true;

    /** Cache for the currently composited bounds of the node. **/
    private RectF boundsCache;

    /** Cache for the currently composited bounds of the node in global coordinate system. **/
    private RectF globalBoundsCache;

    /** Cache for the currently geometry bounds of the node in global coordinate system. **/
    private RectF globalGeometryBoundsCache;

    /** Cache for the currently global transform of the node. **/
    private Matrix globalTransformCache;

    //为了减少GC的开销而储存成员变量
    private Rect tempRect;
    private RectF tempRectF;
    private Region tempRegion;

    /** cache for the currently composited outline of the node in global coordinate system. **/
    private Path globalOutlineCache;

    /** Cache for the currently composited outline of the node to use with ops. **/
    private Region regionCache;

    private Xfermode xfermode;

    /**
     * The started graphics node change event.
     */
    protected GraphicsNodeChangeEvent mStartedChangeEvent;

    /**
     * The completed graphics node change event.
     */
    protected GraphicsNodeChangeEvent mCompletedChangeEvent;

    /**
     * Whether the node contains just opaque rendering in its rect;
     */
    public boolean isOpaque() {
        return false;
    }
    
    public void setModified() {
        if(mStatus == STATUS_UNCHANGED) {
            mStatus = STATUS_CHANGING;
        }
    }

    public void setEditable(boolean editable) {
        if (editable != this.editable) {
            this.editable = editable;
            fireAttrChangedEvent(496);
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public void setBottomFlag(boolean flag) {
        bottomFlag = flag;
    }

    public boolean getBottomFlag() {
        return bottomFlag;
    }
    
    /**
     * Sets the transform on this node.
     * @param newTransform The new transform or null to remove the transform.
     */
    public void setTransform(Matrix newTransform) {
        // No-op when the matrix is equal or both are null, so no change events fire and no caches
        // are dropped.
        if ((newTransform != null && newTransform.equals(mTransform)) || (newTransform == null && mTransform == null)) {
            return;
        }
        
        // Started is fired before any field changes, so listeners see the old state first;
        // fireGraphicsNodeChangeCompleted later copies type and attribute from this started event.
        fireGraphicsNodeChangeStarted(512);

        if (newTransform == null) {
            mTransform = null;
            mInverseTransform = null;
        } else {
            if (mTransform == null)
                mTransform = new Matrix(newTransform);
            else
                mTransform.set(newTransform);

            if (mInverseTransform == null)
                mInverseTransform = new Matrix();
            // For a singular matrix such as a zero scale, the "inverse" is left as a copy of the
            // transform itself, so mInverseTransform is not a true inverse in that case.
            if (!newTransform.invert(mInverseTransform)) {
                mInverseTransform.set(newTransform);
            }
            
            
        }

        // The parent's local bounds include this child's transformed bounds, so the parent and all
        // its ancestors must recompute.
        if (mParent != null) {
            // 父图元的相对坐标系要是变化了，得更新局域缓存。
            mParent.invalidateGeometryCache();
        }

        // Only this node's global caches are marked; descendants keep theirs.
        invalidateGlobleCache();

        fireAttrChangedEvent(512);

        fireGraphicsNodeChangeCompleted();
    }

    /**
     * Returns this node's transform.
     */
    public final Matrix getTransform() {
        return mTransform;
    }
    
    public Matrix getInverseTransform() {
        return mInverseTransform;
    }

    /**
     * Returns the global transform of this node.
     * @return The global transform of this node. Null if no transform in tree.
     */
    public Matrix getGlobalTransform(boolean isLocalCoordinate) {
        // The cache is null when no node in the chain has a transform, so null means identity.
        Matrix currentCache = globalTransformCache;
        if ((mDirtyFlags & GLOBAL_TRANSFORM_DIRTY_FLAG) == 0) {
             // Callers may read the cached matrix directly and must not modify it; the
             // local-coordinate variant is always a new copy.
             if (!isLocalCoordinate || currentCache == null || getTransform() == null) {
                 return currentCache;
             }

            currentCache = new Matrix(currentCache);
            currentCache.preConcat(mInverseTransform);

            return currentCache;
        } else if (currentCache != null) {
            // The cache is reused in place. If the chain now has no transforms, the reset identity
            // matrix is returned instead of null.
            currentCache.reset();
        }

        GraphicsNode node = this;
        // Walking from this node up to the root with postConcat gives root * ... * parent * this.
        // For example, a child translated by (10,0) under a parent scaled by 2 gives a global x =
        // 2*(x+10).
        do {
            Matrix curTransform = node.getTransform();
            if (curTransform != null) {
                if (currentCache == null) {
                    currentCache = new Matrix(curTransform);
                    globalTransformCache = currentCache;
                } else {
                    currentCache.postConcat(curTransform);
                }
            }
            node = node.getParent();
        } while (node != null);

        // Pre-multiplying by the inverse drops this node's own transform, which leaves the
        // transform of its parent space.
        if (isLocalCoordinate && globalTransformCache != null && getTransform() != null) {
            // 返回相对于自身的相对坐标系。
            currentCache = new Matrix(currentCache);
            currentCache.preConcat(mInverseTransform);
        }

        // The flag is cleared only after a full rebuild, so the local-coordinate copies made above
        // never replace the stored cache.
        mDirtyFlags &= ~GLOBAL_TRANSFORM_DIRTY_FLAG;

        return currentCache;
    }

    /**
     * Set whether this node is visible or not.
     * @param newVisible The visibility of this node.
     */
    public void setVisible(boolean newVisible) {
        if (mVisible != newVisible) {
            fireGraphicsNodeChangeStarted(480);
            mVisible = newVisible;
            // Visibility is treated as a geometry change, so the bounds of this node and all its
            // ancestors are recomputed.
            invalidateGeometryCache();
            fireAttrChangedEvent(480);
            fireGraphicsNodeChangeCompleted();
        }
    }

    /**
     * Returns whether this node is visible.
     */
    public final boolean isVisible() {
        return mVisible;
    }

    public final CompositeGraphicsNode getParent() {
        return mParent;
    }

    /**
     * Returns the root of the document tree.
     */
    public RootGraphicsNode getRoot() {
        return mRoot;
    }

    /**
     * Sets the root of the document tree
     */
    protected void setRoot(RootGraphicsNode root) {
        mRoot = root;
    }

    /**
     * Sets the parent of this node.
     */
    protected void setParent(CompositeGraphicsNode p) {
        mParent = p;
    }

    public void setMutationEventListener(MutationEventListener l) {
        mEventListener = l;
    }

    public void fireAttrChangedEvent(int attr) {
        // Attribute events need a listener and a root, and are suppressed while notification is
        // disabled.
        if (mEventListener != null && mRoot != null && mNotifyEnable) {
            MutationEvent mutationEvent = new MutationEvent();
            mutationEvent.initMutationEvent(this,
                    MutationEvent.MODIFICATION, attr, null);
            mEventListener.onMutation(mutationEvent);
        }
    }

    public void setNotifyEnable(boolean notifyEnable) {
        mNotifyEnable = notifyEnable;
    }

    /**
     * Invalidates the entire node.
     */
    public void invalidate() {
        invalidate(null);
    }

    /**
     * repaintArea is in local coordinates. It is mapped through this node's transform into the
     * parent's space before being passed up.
     */
    public void invalidate(RectF repaintArea) {
        if (mParent != null && mRoot != null) {
            if (repaintArea == null) {
                repaintArea = getBounds();
            }

            // When there are no bounds there is nothing to repaint.
            if (repaintArea == null) return;

            // Copied so that the cached bounds, or the caller's rect, are not changed by mapRect.
            repaintArea = new RectF(repaintArea);
            Matrix t = mTransform;
            if (t != null) {
                t.mapRect(repaintArea);
            }
            mParent.invalidateChild(this, repaintArea);
        }
    }

    public void paint(Canvas g) {
        final RectF bounds = getBounds();
        // Every later step depends on bounds that are non-null, so a node without bounds is never
        // painted.
        if (bounds == null || !isVisible() || mStatus == GraphicsNode.STATUS_DELETED) {
            return;
        }

        if (mTransform != null) {
            g.save();
            g.concat(mTransform);
        }

        // Bounds are local, so the test runs after concat. Anything wholly outside the clip is
        // skipped.
        if (!g.quickReject(bounds, Canvas.EdgeType.BW)) {
            primitivePaint(g);
        }

        if (mTransform != null) {
            g.restore();
        }
    }

    /**
     * Paints the node's own content. The canvas has already been transformed
     * into the node's local coordinate system.
     *
     * @param g2d The canvas to paint on.
     */
    protected abstract void primitivePaint(Canvas g2d);

    /**
     * Invalidates information about this node's geometry, including bounding
     * boxes.
     */
    protected void invalidateGeometryCache() {
        // The propagation is recursive toward the root, so each ancestor marks itself dirty too;
        // descendants are not touched.
        if (mParent != null)
            mParent.invalidateGeometryCache(); // calls from leaf to root..
        
        mDirtyFlags |= BOUNDS_DIRTY_FLAG |
                       GLOBAL_BOUNDS_DIRTY_FLAG |
                       GLOBAL_TRANSFORM_DIRTY_FLAG |
                       GLOBAL_OUTLINE_DIRTY_FLAG |
                       REGION_DIRTY_FLAG |
                       GLOBAL_GEOMETRY_BOUNDS_DIRTY_FLAG;
    }

    /**
     * Invalidates information about this node's geometry or transform, including
     * bounding boxes.
     */
    protected void invalidateGlobleCache() {
        mDirtyFlags |= GLOBAL_CACHE_DIRTY_MASK;
    }

    /**
     * Returns the bounds of this node in its local coordinate system.
     *
     * @see #getPrimitiveBounds
     */
    public RectF getBounds() {
        if ((mDirtyFlags & BOUNDS_DIRTY_FLAG) != 0) {
            RectF bounds = getPrimitiveBounds();
            if (bounds != null) {
                if (boundsCache == null) {
                    boundsCache = new RectF(bounds);
                } else {
                    boundsCache.set(bounds);
                }
            } else if (boundsCache != null) {
                boundsCache.setEmpty();
            }
            mDirtyFlags &= ~BOUNDS_DIRTY_FLAG;
            
            // If rendering's been halted mark the bounds as dirty again 
            // so that they'll be in a good state when rendering resumes.
            if (HaltingThread.hasBeenHalted()) {
                invalidateGeometryCache();
            }
        }
        return boundsCache;
    }

    /**
     * Returns the bounds of this node, transformed by this node's transform
     * and then by the specified transform.
     *
     * @see #getPrimitiveBounds
     */
    public RectF getTransformedBounds(Matrix txf) {
        return getTransformedPrimitiveBounds(txf);
    }

    /**
     * Returns the bounds of this node in the global coordinate system.
     *
     * @see #getBounds
     */
    public RectF getGlobalBounds() {
        if ((mDirtyFlags & GLOBAL_BOUNDS_DIRTY_FLAG) != 0) {
            RectF bounds = getBounds();
            if (bounds != null) {
                if (globalBoundsCache == null) {
                    globalBoundsCache = new RectF(bounds);
                } else {
                    globalBoundsCache.set(bounds);
                }
                // The global transform already includes this node's own transform, and the local
                // bounds are mapped through it.
                final Matrix t = getGlobalTransform(false);
                if (t != null) {
                    t.mapRect(globalBoundsCache);
                }
            } else if (globalBoundsCache != null) {
                globalBoundsCache.setEmpty();
            }
            mDirtyFlags &= ~GLOBAL_BOUNDS_DIRTY_FLAG;
        }
        return globalBoundsCache;
    }

    /**
     * Returns the primitive bounds of this node, transformed by this node's
     * transform and then by the specified transform.
     *
     * @see #getPrimitiveBounds
     */
    public RectF getTransformedPrimitiveBounds(Matrix txf) {
        final RectF bounds = getPrimitiveBounds();
        if (bounds == null) {
            return null;
        }

        final RectF primitiveBounds = new RectF(bounds);
        if (mTransform != null) {
            mTransform.mapRect(primitiveBounds);
        }
        if (txf != null) {
            txf.mapRect(primitiveBounds);
        }
        return primitiveBounds;
    }
    
    /**
     * 返回该图元的主要部位的本地边界，跟绘制方式无关。在图元本地坐标系中。
     * @return
     */
    public abstract RectF getPrimitiveBounds();

    /**
     * Returns the bounds of the geometry of this node in its local coordinate
     * system.
     */
    public abstract RectF getGeometryBounds();

    /**
     * Returns the geometry bounds, transformed by this node's transform and
     * then by the specified transform.
     */
    public RectF getTransformedGeometryBounds(Matrix txf) {
        final RectF geometryBounds = getGeometryBounds();
        if (geometryBounds == null) {
            return null;
        }

        final RectF transformedGeometryBounds = new RectF(geometryBounds);
        if (mTransform != null) {
            mTransform.mapRect(transformedGeometryBounds);
        }
        if (txf != null) {
            txf.mapRect(transformedGeometryBounds);
        }
        return transformedGeometryBounds;
    }

    /**
     * Returns the geometry bounds in global coords.
     */
    public RectF getGlobalGeometryBounds() {
        if ((mDirtyFlags & GLOBAL_GEOMETRY_BOUNDS_DIRTY_FLAG) != 0) {
            final Matrix t = getGlobalTransform(false);
            // When the transform can rotate or skew, the mapped rect of local bounds overestimates
            // the shape. In that case the bounds of the transformed outline are used instead.
            if (t == null || t.rectStaysRect()) {
                final RectF geometryBounds = getGeometryBounds();
                if (geometryBounds != null) {
                    if (globalGeometryBoundsCache == null) {
                        globalGeometryBoundsCache = new RectF(geometryBounds);
                    } else {
                        globalGeometryBoundsCache.set(geometryBounds);
                    }
                    if (t != null) {
                        t.mapRect(globalGeometryBoundsCache);
                    }
                } else if (globalGeometryBoundsCache != null) {
                    globalGeometryBoundsCache.setEmpty();
                }
            } else {
                final Path globalOutline = getGlobalOutline();
                if (globalOutline != null) {
                    if (globalGeometryBoundsCache == null) {
                        globalGeometryBoundsCache = new RectF();
                    }
                    globalOutline.computeBounds(globalGeometryBoundsCache, true);
                } else if (globalGeometryBoundsCache != null) {
                    globalGeometryBoundsCache.setEmpty();
                }
            }
            mDirtyFlags &= ~GLOBAL_GEOMETRY_BOUNDS_DIRTY_FLAG;
        }
        return globalGeometryBoundsCache;
    }

    /**
     * Returns the global outline shape.
     */
    public Path getGlobalOutline() {
        if ((mDirtyFlags & GLOBAL_OUTLINE_DIRTY_FLAG) != 0) {
            final Path localOutline = getOutline();
            if (localOutline == null) {
                if (globalOutlineCache != null) {
                    globalOutlineCache.reset();
                }
            } else {
                final Matrix globalTransfrom = getGlobalTransform(false);
                if (globalTransfrom != null) {
                    // When the transform was null on a previous call, the cache was aliased to the
                    // subclass's outline. It must not be overwritten in that case, so a fresh Path
                    // is made.
                    if (globalOutlineCache != null && globalOutlineCache != localOutline) {
                        globalOutlineCache.set(localOutline);
                    } else {
                        globalOutlineCache = new Path(localOutline);
                    }
                    globalOutlineCache.transform(globalTransfrom);
                } else {
                    // With no transform the cache shares the subclass's Path object; callers must
                    // not modify the returned path.
                    globalOutlineCache = localOutline;
                }
            }
            mDirtyFlags &= ~GLOBAL_OUTLINE_DIRTY_FLAG;
        }
        return globalOutlineCache;
    }
    
    /**
     * Returns the outline of the node in local coordinate system.
     * @return
     */
    public abstract Path getOutline();

    /**
     * 返回该图元非透明一面所组成的可操作区域。其所在坐标系为全局坐标系。
     * @return
     */
    public Region getRegion() {
        if ((mDirtyFlags & REGION_DIRTY_FLAG) != 0) {
            final Path globalOutline = getGlobalOutline();
            if (globalOutline == null) {
                if (regionCache != null) {
                    regionCache.setEmpty();
                }
            } else {
                if (regionCache == null) {
                    regionCache = new Region();
                }
                // 得到图元的大致的精确范围
                final RectF globalBounds = getGlobalBounds();
                if (globalBounds != null) {
                    final Rect r = getTempRect();
                    globalBounds.roundOut(r);
                    regionCache.set(r);
                }
                regionCache.setPath(globalOutline, regionCache);
            }
            mDirtyFlags &= ~REGION_DIRTY_FLAG;
        }
        return regionCache;
    }

    /**
     * Fast test to see if point is within the Node's global bounds.
     *
     * @param point - point in global coordinates
     * @return Whether the point is within the node's global bounds
     */
    public boolean contains(PointF point) {
        final RectF bounds = getGlobalBounds();
        return bounds != null && bounds.contains(point.x, point.y);
    }

    /**
     * Check whether the node is entirely in the given {@link RectF}.
     * 
     * @param rect The {@link RectF}
     * @return <code>true</code> if the node is entirely in the given 
     * {@link RectF}, <code>false</code> otherwise 
     */
    public boolean entirelyInArea(RectF rect) {
        RectF bounds = getGlobalBounds();
        if (bounds == null) {
            return false;
        }
        return rect.contains(bounds);
    }
    
    /**
     * Check whether the node is mostly in the given {@link RectF}.
     * 
     * @param rect The {@link RectF}
     * @return <code>true</code> if the node is mostly in the given 
     * {@link RectF}, <code>false</code> otherwise 
     */
    public boolean mostlyInArea(RectF rect) {
        RectF bounds = getGlobalBounds();
        if (bounds == null) {
            return false;
        }
        
        boolean mostly = false;
        
        /* 两个矩形相交的块，计算其面积 */
        RectF intersectionBounds = getTempRectF();
        // When the rectangles do not intersect the result is false, and tempRectF is overwritten
        // by every call.
        if (!intersectionBounds.setIntersect(rect, bounds)) {
            return false;
        }
        float iArea = intersectionBounds.width() * intersectionBounds.height();
        
        /* 当前节点的面积 */
        float nArea = bounds.width() * bounds.height();
        // "Mostly" means more than half of the node's global bounds area is inside rect. For a
        // node of 10x10 (area 100), an overlap of 10x6 (60) counts and 10x5 (50) does not. A
        // zero-area node never counts.
        if (iArea * 2 > nArea) {
            mostly = true;
        }
        
        return mostly;
    }
    
    /**
     * 判断本节点整体或者部分是否被传入的区域选中。
     * @param rgn
     * @return
     */
    public boolean intersects(Region rgn) {
        final RectF bounds = getGlobalBounds();
        if (bounds == null || rgn == null) {
            return false;
        }
        // 快速判断accurateBounds是否在区域内
        final Rect r = getTempRect();
        bounds.roundOut(r);
        // A cheap bounding-box rejection, done before building the outline region.
        if (rgn.quickReject(r)) {
            return false;
        }
        
        final Region ourSelectRegion = getRegion();
        if (ourSelectRegion == null) {
            return false;
        }
        
        // op returns true when the intersection is non-empty. The result is written into the
        // shared tempRegion, so this method is not reentrant.
        return getTempRegion().op(rgn, ourSelectRegion, Region.Op.INTERSECT);
    }

    /**
     * Get the visible node at the given position.
     *
     * @param point - position in global coordinates
     * @return This node if it is visible and contains the point, otherwise null
     */
    public GraphicsNode getNode(PointF point) {
        return getNode(point, -1);
    }

    /**
     * 获取指定类型的图元。
     * @param point
     * @param type 图元的类型。为-1时，为返回所有类型。
     * @return
     */
    public GraphicsNode getNode(PointF point, int type) {
        // A type of -1 matches any node type.
        if (type != -1 && type != getNodeType()) return null;
        
        if (isVisible() && contains(point)) {
            return this;
        }
        return null;
    }

    public GraphicsNode getNodeExceptThat(PointF point, int[] types) {
        // This is an exclusion list: a node whose type is listed is never returned.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == getNodeType()) {
                return null;
            }
        }
        
        if (isVisible() && contains(point)) {
            return this;
        }
        return null;
    }
    
    /**
     * Returns all nodes entirely in the given area.
     * @param rect The {@link RectF}
     * @param children The list to store the entirely-in-area children
     */
    public void getNodesEntirelyInArea(RectF rect, ArrayList<GraphicsNode> children) {
        if (entirelyInArea(rect)) {
            children.add(this);
        }
    }

    /**
     * Returns all nodes mostly in the given area.
     * @param rect The {@link RectF}
     * @param children The list to store the mostly-in-area children
     */
    public void getNodesMostlyInArea(RectF rect, ArrayList<GraphicsNode> children) {
        if (mostlyInArea(rect)) {
            children.add(this);
        }
    }
    
    /**
     * 获得节点树中所有与rgn区域相交的节点。
     * @param rgn
     * @param intersectingNodes
     */
    public void getIntersectingNodes(Region rgn, ArrayList<GraphicsNode> intersectingNodes) {
        if (intersects(rgn)) {
            intersectingNodes.add(this);
        }
    }

    /**
     * Return the type of this node.
     * @return The type of this node.
     */
    public abstract int getNodeType();

    public Xfermode getXfermode() {
        return xfermode;
    }

    public void setXfermode(Xfermode xfermode) {
        if (this.xfermode != xfermode) {
            this.xfermode = xfermode;
            invalidateGlobleCache();
        }
    }

    protected void getAllNodes(ArrayList<GraphicsNode> nodes) {
        nodes.add(this);
    }

    public void fireGraphicsNodeChangeStarted(int type, int attr, GraphicsNode srcNode) {
        // The event object is created once and reused, so a listener must not keep it past the
        // callback.
        if (mStartedChangeEvent == null) {
            mStartedChangeEvent = new GraphicsNodeChangeEvent(this, 9800);
        }

        mStartedChangeEvent.setChangeSrc(srcNode);
        mStartedChangeEvent.setType(type);
        mStartedChangeEvent.setAttrName(attr);
        fireGraphicsNodeChangeEvent(mStartedChangeEvent);
    }

    public void fireGraphicsNodeChangeStarted(int attr) {
        // Type 2 matches MutationEvent.MODIFICATION as a value; the source node is null.
        fireGraphicsNodeChangeStarted(2, attr, null);
    }

    public void fireGraphicsNodeChangeStarted(int type, GraphicsNode srcNode) {
        fireGraphicsNodeChangeStarted(type, 0, srcNode);
    }

    public void fireGraphicsNodeChangeEvent(GraphicsNodeChangeEvent changeEvent) {
        RootGraphicsNode root = getRoot();
        if (root == null) {
            return;
        }

        List<GraphicsNodeChangeListener> graphicsNodeChangeListeners = root.getTreeGraphicsNodeChangeListeners();
        if (graphicsNodeChangeListeners == null) {
            return;
        }

        Iterator<GraphicsNodeChangeListener> it = graphicsNodeChangeListeners.iterator();
        int eventType = changeEvent.getID();
        // 9800: change started, otherwise change completed
        if (eventType == 9800) {
            while (it.hasNext()) {
                GraphicsNodeChangeListener w = it.next();
                w.changeStarted(changeEvent);
            }
        } else {
            while (it.hasNext()) {
                GraphicsNodeChangeListener w = it.next();
                w.changeCompleted(changeEvent);
            }
        }
    }

    public void fireGraphicsNodeChangeCompleted() {
        if (mCompletedChangeEvent == null) {
            mCompletedChangeEvent = new GraphicsNodeChangeEvent(this, 9801);
        }
        // This requires a prior fireGraphicsNodeChangeStarted on the same node; without one,
        // mStartedChangeEvent is null here.
        mCompletedChangeEvent.setChangeSrc(mStartedChangeEvent.getChangeSrc());
        mCompletedChangeEvent.setType(mStartedChangeEvent.getType());
        mCompletedChangeEvent.setAttrName(mStartedChangeEvent.getAttrName());
        fireGraphicsNodeChangeEvent(mCompletedChangeEvent);
    }

    private Rect getTempRect() {
        if (tempRect == null) {
            tempRect = new Rect();
        }
        return tempRect;
    }

    private RectF getTempRectF() {
        if (tempRectF == null) {
            tempRectF = new RectF();
        }
        return tempRectF;
    }

    protected Region getTempRegion() {
        if (tempRegion == null) {
            tempRegion = new Region();
        }
        return tempRegion;
    }

}
