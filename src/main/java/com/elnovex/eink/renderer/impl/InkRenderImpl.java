/*
 * Renders a document node tree onto Android canvases and keeps the screen view in sync with it.
 * setInkData builds the root renderer, shares the node-to-renderer map with it and subscribes to
 * the tree's events. Each event updates the renderer tree, measures the affected area in screen
 * space and hands that rectangle to onInvalidate, which passes it to the cache or the listener.
 * Drawing goes through the cache, whose callback calls drawRoot, or applies viewTransform
 * directly, and setExportDrawTransform arms a one-shot mode that the next sized exportBitmap
 * consumes.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.cache.Cache;
import com.elnovex.cache.impl.CacheFactory;
import com.elnovex.eink.data.CanvasGraphicsNode;
import com.elnovex.eink.data.CompositeGraphicsNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.NodeSequence;
import com.elnovex.eink.data.RootGraphicsNode;
import com.elnovex.eink.data.draft.ParagraphNode;
import com.elnovex.eink.data.draft.TextBlockNode;
import com.elnovex.eink.data.event.AttributeEvent;
import com.elnovex.eink.data.event.BeforeChangedEvent;
import com.elnovex.eink.data.event.Event;
import com.elnovex.eink.data.event.EventListener;
import com.elnovex.eink.data.event.EventTarget;
import com.elnovex.eink.data.event.MutationEvent;
import com.elnovex.eink.data.impl.CanvasGraphicsNodeImpl;
import com.elnovex.eink.data.impl.event.MutationEventImpl;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.InkRenderer;
import com.elnovex.eink.renderer.LayoutInfo;
import com.elnovex.eink.renderer.OnInvalidateListener;
import com.elnovex.eink.renderer.Selection;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.util.NotImplementedException;
import com.elnovex.utils.latest.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * This represents the scenario of InkRenderer.
 * 
 * This class maintains all data which needed by InkRenderer.
 */
public class InkRenderImpl implements InkRenderer {
    
    /**
     * Document tree being rendered; setInkData attaches eventListener to it and detaches it from
     * the previous tree, and dispose detaches it before dropping the reference.
     */
    protected RootGraphicsNode rootNode;
    private RootGraphicsNodeRI rootRenderer;
    private Selection selection;
    private Cache cache;
    private OnInvalidateListener invalidateListener;
    /**
     * Lookup from node to renderer; the same map object is handed to the root renderer through
     * setHashMap, and it is cleared whenever the document is replaced or disposed.
     */
    private HashMap<GraphicsNode, GraphicsNodeRenderer> renderers = new HashMap<GraphicsNode, GraphicsNodeRenderer>();
    /**
     * Paint the root renderer draws with; exportBitmap swaps exportPaint in for one export and
     * then restores this one.
     */
    private InkPaint paint = new InkPaint(Paint.ANTI_ALIAS_FLAG);
    private InkPaint exportPaint = new InkPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Document-to-screen mapping; move, rotate and scale mutate it in place and then pass it to
     * setViewTransform so the selection is reset.
     */
    private Matrix viewTransform = new Matrix();
    private Matrix inverseTransform = new Matrix();
    private Matrix exportTransform  = new Matrix();
    private Matrix drawTransform = new Matrix();
    private InkPaint savedPaint;
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    /**
     * One-shot flag set by setExportDrawTransform and cleared by the next exportBitmap(Rect, int,
     * int); exportBitmapToFile ignores it.
     */
    private boolean exporting = false;
    private float savedDensity  = 2.0f;

    /**
     * Static, so a search export on any instance replaces these values for every instance.
     */
    public static String mNoteText;
    public static String mKeyword;
    /**
     * Turns each tree event into a dirty rectangle: the numeric event type picks the collector,
     * and an empty union, for example from an unmatched type, causes no invalidation.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void handleEvent(Event evt) {
            RectF rect = new RectF();
            switch (evt.getEventType()) {
                case 1:
                    collectAttributeChangeBounds((AttributeEvent) evt, rect);
                    break;
                case 2:
                    collectMutationBounds((MutationEvent) evt, rect);
                    break;
                case 4:
                    collectBeforeChangedBounds((BeforeChangedEvent) evt, rect);
                    break;
                case 5:
                    collectAttributeBounds((AttributeEvent) evt, rect);
                    break;
            }
            
            Log.print("refresh", "Start-- InkRenderer handleEvent event.getType = "+evt.getEventType() +", rect = " +rect.toString());
 
            if (!rect.isEmpty()) {
                onInvalidate(rect);
            }
        }
    };

    /**
     * Window size used only by setCacheSize; while it is empty the cache is not resized.
     */
    private Rect windowBound = new Rect();
    /**
     * Whether setInkData builds a cache for a new document; set by setCacheEnable.
     */
    private boolean cacheEnabled = true;

    /**
     * this method should only be performed when drawing mode is cache enabled.
     */
    private void initCache() {
        // An existing cache is cleared rather than replaced, so the old document's cached content
        // is dropped but the object survives.
        if (cache == null) {
            cache = CacheFactory.getInstance(0);
        } else {
            cache.clear();
        }
        cache.setTransform(InkRenderImpl.this);
        // The cache renders through drawRoot, so cached and uncached drawing share one path, and
        // it reports its own invalidations straight to the listener.
        cache.setCallback(new Cache.Callback() {

            @Override
            public void onDraw(Canvas canvas) {
                drawRoot(canvas);
            }

            @Override
            public void onInvalidate(RectF rect) {
                if (invalidateListener != null) {
                    invalidateListener.onInvalidate(rect);
                }
            }
        });
    }

    @Override
    public void dispose() {
        // The listener is removed while rootNode is still set; nulling the field first would leave
        // it attached to the old tree.
        if (rootNode != null) {
            ((EventTarget) rootNode).removeEventListener(eventListener);
        }
        renderers.clear();
        rootNode = null;
        if(cache != null) {
            cache.dispose();
            cache = null;
        }
  
    }
    
    @Override
    public void draw(Canvas canvas) {
        // With a cache, drawing is delegated entirely; without one, viewTransform is concatenated
        // here and save/restore leaves the caller's canvas matrix unchanged.
        if (cache != null) {
            cache.draw(canvas);
        } else {
            if (rootRenderer != null) {
                canvas.save();
                canvas.concat(viewTransform);
                drawRoot(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public Bitmap exportBitmap(Rect rect) {
        return exportBitmap(rect, rect.width(), rect.height());
    }

    @Override
    public Bitmap exportBitmap(Rect rect, String searchKey, String searchText) {
        // Stores the search strings in the static fields and resets the CharNodeRI position
        // counters to zero before rendering, so each search export starts counting afresh.
        mNoteText = searchText;
        mKeyword = searchKey;
        CharNodeRI.mcurrentPosition = 0;
        CharNodeRI.mKeyPosition = 0;
        return exportBitmap(rect, rect.width(), rect.height());
    }
    
    /**
     * Renders the view-space rect onto an opaque white RGB_565 bitmap using viewTransform, never
     * the export transform, writes it as PNG and recycles the bitmap; the result is true only when
     * compress reports success, and any exception gives false.
     */
    @Override
    public boolean exportBitmapToFile(Rect rect, int width, int height, File file) {
        if (rect == null || rect.isEmpty()) {
            return false;
        }

        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;
        // Rejects inverted rects so the divisions below never use a zero or negative span.
        if (right <= left || bottom <= top) {
            return false;
        }

        // Output size over rect size per axis; a rect 200 units wide exported at width 400 gives
        // sx = 2.
        float sx = (float) width / (float) (right - left);
        float sy = (float) height / (float) (bottom - top);

        boolean result = false;
        Bitmap bitmap = null;
        BufferedOutputStream bos = null;
        
        try {
            bitmap = Bitmap.createBitmap(width, height, Config.RGB_565);
            Canvas cacheCanvas = new Canvas(bitmap);
            cacheCanvas.drawColor(Color.WHITE);
            // The filter's first argument clears no flags and the second sets anti-aliasing and
            // bitmap filtering on every paint drawn here.
            cacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // Translating and then scaling about (left, top) sends (left, top) to (0, 0) and
            // (right, bottom) to (width, height): a point x becomes sx * (x - left).
            cacheCanvas.translate(-left, -top);
            cacheCanvas.scale(sx, sy, left, top);

            if (rootRenderer != null) {
                cacheCanvas.save();
                cacheCanvas.concat(viewTransform);
                drawRoot(cacheCanvas);
                cacheCanvas.restore();
            }

            bos = new BufferedOutputStream(new FileOutputStream(file));
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing and recycling sit in finally so both run even when drawing or compress
            // throws.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bitmap != null) {
                bitmap.recycle();
            }
            
        }

        return result;
    }
    
    /**
     * Unlike the file export, this bitmap is ARGB_8888 with no background fill, so undrawn pixels
     * stay transparent; the caller receives the bitmap.
     */
    @Override
    public Bitmap exportBitmap(Rect rect, int width, int height) {
        if (rect == null || rect.isEmpty()) {
            return null;
        }

        int left = rect.left;
        int right = rect.right;
        int top = rect.top;
        int bottom = rect.bottom;
        if (right <= left || bottom <= top) {
            return null;
        }

        float sx = (float) width / (float) (right - left);
        float sy = (float) height / (float) (bottom - top);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(bitmap);
        cacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        cacheCanvas.translate(-left, -top);
        cacheCanvas.scale(sx, sy, left, top);

        // When armed, the export draws with exportTransform and exportPaint; drawRoot's
        // prepareDraw hands the swapped paint to the root renderer.
        if (exporting) {
            drawTransform.set(exportTransform);
            savedPaint = paint;
            paint = exportPaint;
        } else {
            drawTransform.set(viewTransform);
        }
        if (rootRenderer != null) {
            cacheCanvas.save();
            cacheCanvas.concat(drawTransform);
            drawRoot(cacheCanvas);
            cacheCanvas.restore();
        }
        if (exporting) {
            exporting = false;
            // Undoes the swap: exportPaint gets back its saved density, and paint is restored and
            // pushed again to the root renderer, which still holds exportPaint from drawRoot.
            exportPaint.setScreenDensity(savedDensity);
            paint = savedPaint;
            if (rootRenderer != null) {
                rootRenderer.setPaint(paint);
            }
        }

        return bitmap;
    }
    @Override
    public void getDocTransform(Matrix docTransform) {
        // Matrix.invert leaves the target untouched when the view cannot be inverted, so the
        // previous inverse is returned in that case.
        viewTransform.invert(inverseTransform);
        docTransform.set(inverseTransform);
    }

    @Override
    public GraphicsNodeRenderer getGraphicsNodeRenderer(GraphicsNode node) {
        return renderers.get(node);
    }

    @Override
    public LayoutInfo getLayoutInfo(TextBlockNode node) {
        GraphicsNodeRenderer renderer = getGraphicsNodeRenderer(node);
        // CharNodeRI and ParagraphNodeRI renderers, and a missing renderer, all yield null; any
        // other renderer is cast to LayoutInfo.
        return (!(renderer instanceof CharNodeRI) 
                && !(renderer instanceof ParagraphNodeRI)
                && null != renderer) ? (LayoutInfo) renderer : null;
    }

    @Override
    public void getObjectTransform(Matrix matrix) {
        throw new NotImplementedException();
    }

    /**
     * Screen-space outline: the renderer's path is mapped through the node's global transform from
     * the selection and then the view transform, into a new Path so the renderer's own path is
     * left as it was.
     */
    @Override
    public Path getOutline(GraphicsNode node) {
        GraphicsNodeRenderer renderer = renderers.get(node);
        if (null == renderer) {
            return null;
        }
        
        Matrix curMatrix = getSelection().getNodeGlobalTransform(renderer,false);
        
        Path nodePath = renderer.getOutline();
        Path tmpPath = new Path();
        // With no global transform, only the view transform is applied.
        if (null == curMatrix) {
            nodePath.transform(viewTransform, tmpPath);
            return tmpPath;
        }
        
        if(null == nodePath) {
            return null;
        }
        nodePath.transform(curMatrix, tmpPath);
        tmpPath.transform(viewTransform);

        return tmpPath;
    }

    @Override
    public Selection getSelection() {
        if (selection == null) {
            selection = new SelectionImpl(this);
        }
        return selection;
    }

    @Override
    public void getViewTransform(Matrix viewTransform) {
        viewTransform.set(this.viewTransform);
    }

    /**
     * Screen-space bounds: the renderer's measure(true, true) is mapped through its global
     * transform and then viewTransform. Null comes back only when the node has no renderer; a
     * renderer that measures null gives an empty rect mapped through the transforms.
     */
    @Override
    public RectF measure(GraphicsNode node, boolean inclusive) {
        GraphicsNodeRenderer renderer = renderers.get(node);
        if (null == renderer) {
            return null;
        }

        Matrix curMatrix = getSelection().getNodeGlobalTransform(renderer, false);

        RectF outRect = renderer.measure(true, true);
        RectF result = new RectF();
        if (null != outRect) {
            result.set(outRect);
        }

        if (null != curMatrix) {
            curMatrix.mapRect(result);
        }

        if (viewTransform != null) {
            viewTransform.mapRect(result);
        }

        return result;
    }

    @Override
    public void move(float dx, float dy) {
        Log.v("InkView" , "InkRenderImpl.........move...offsetX = " +dx + ", offsetY = " + dy);
        
        if (dx != 0 || dy != 0) {
            // postTranslate applies after the existing mapping, so dx and dy are screen pixels at
            // any zoom; passing null then invalidates the whole canvas.
            viewTransform.postTranslate(dx, dy);

            setViewTransform(viewTransform);

            Log.v("InkView" , "InkRenderImpl.........move...onInvalidate");
            
            onInvalidate(null);
        }
    }

    @Override
    public GraphicsNodeRenderer newGraphicsNodeRenderer(GraphicsNode node) {
        return RendererFactory.newNodeRenderer(node);
    }

    @Override
    public void onInvalidate(RectF rect) {
        // Null means the whole canvas, converted to document units through the inverse view: an
        // 800x600 canvas under a 2x view scale becomes (0, 0, 400, 300).
        if (rect == null) {
            rect = new RectF(0, 0, canvasWidth, canvasHeight);
            getDocTransform(inverseTransform);
            inverseTransform.mapRect(rect);
        }
        if (cache != null) {
            cache.invalidate(rect);
        } else {
            invalidateListener.onInvalidate(rect);
        }
    }

    @Override
    public void prepareDraw() {
        // Pushes the current paint to the root renderer and lets the tree flush pending changes;
        // the event collectors call it before measuring so bounds reflect the new state.
        if (rootRenderer != null) {
            rootRenderer.setPaint(paint);
            rootRenderer.prepareDraw();
        }
    }

    @Override
    public void rotate(float degrees, float px, float py) {
        if (degrees != 0) {
            // postRotate turns around a screen-space pivot; zero degrees skips both the update and
            // the redraw.
            viewTransform.postRotate(degrees, px, py);
            setViewTransform(viewTransform);
            onInvalidate(null);
        }
    }

    @Override
    public void scale(float sx, float sy) {
        scale(sx, sy, true);
    }

    @Override
    public void setCache(Cache cache) {
        if (cache != null) {
            this.cache = cache;
        }
    }

    @Override
    public void setCacheEnable(boolean enable) {
        // Disabling disposes and drops the cache; enabling always goes through initCache, which
        // clears an existing cache.
        this.cacheEnabled  = enable;
        if (!enable) {
            if (cache != null) {
                cache.dispose();
            }
            cache = null;
        } else {
            initCache();
        }
    }

    @Override
    public void setCacheSize(int width, int height) {

        // The canvas size is kept even without a cache, because onInvalidate(null) uses it for
        // full-canvas invalidation.
        canvasWidth = width;
        canvasHeight = height;
        if (cache != null) {
           if (!windowBound.isEmpty()) {
              int h = windowBound.height();
              int w = windowBound.width();
              // The max size is the window's longer side, so a 600x800 window gives 800; cache
              // sizing is skipped entirely until setWindowBound provides a non-empty rect.
              h = (h > w) ? h : w;
              cache.setMaxSize(h);
              
              Log.print("test", "InkRendererImpl setCacheSize(): width = " +width +" ,height = "+ height +" ,windowBound = "+ 
                      windowBound.toString() +" ,maxSize = "+h);
              
              cache.setCanvasSize(width, height);
            }
        }
    }

    @Override
    public void setDefaultAttributes(Object[] objects) {
        // Needs a root renderer, so setInkData must first have been given a non-null root.
        rootRenderer.setAttributes(objects);
    }

    @Override
    public void setDocSize(int w, int h) {
        // Only a canvas focus node takes the size; any other focus node leaves this call without
        // effect.
        CompositeGraphicsNode focusNode = rootNode.getFocusNode();
        if (focusNode instanceof CanvasGraphicsNode) {
            ((CanvasGraphicsNode) focusNode).setCanvasSize(w, h);
        }
    }

    @Override
    public void setExportTransform(Matrix m) {
        exportTransform.set(m);
        Log.print("refresh", "setExportTransform() viewTransform = "+m.toString());
    }

    @Override
    public void setGraphicsNodeValue(GraphicsNode compositeNode,
            NodeSequence children, Integer value) {
        rootRenderer.setChildValues(compositeNode, children, value);
    }

    @Override
    public void setGraphicsNodeVisible(NodeSequence childNodes, Integer index) {
        rootRenderer.setChildrenVisible(childNodes, index);
    }

    @Override
    public void setInkData(RootGraphicsNode root) {
        // Passing the current root does nothing; otherwise the old listener is detached, renderers
        // are rebuilt for the new tree, the listener is attached, and the cache is reset when
        // enabled.
        if (root != rootNode) {
            if (rootNode != null) {
                ((EventTarget) rootNode).removeEventListener(eventListener);
            }
            renderers.clear();
            rootNode = root;
            rebuildRootRenderer();
            if (rootNode != null) {
                ((EventTarget) rootNode).addEventListener(eventListener, true);
            }
            if (cacheEnabled) {
                initCache();
            }
        }
    }

    @Override
    public void setObjectTransform(Matrix matrix) {

    }

    @Override
    public void setOnInvalidateListener(OnInvalidateListener listener) {
        invalidateListener = listener;
    }

    @Override
    public void setViewPort(Rect rect) {
        // Rounds the viewport outward to whole pixels; only the cache uses it, and without a cache
        // it is ignored.
        RectF frect = new RectF(rect);
        Rect viewport = new Rect();
        frect.roundOut(viewport);
        if (cache != null) {
            cache.setViewport(viewport);
        }
    }

    @Override
    public void setViewTransform(Matrix m) {
        viewTransform.set(m);
        if (null != selection) {
            ((SelectionImpl)selection).clear();
       }
        
        Log.print("refresh", "setViewTransform() viewTransform = "+m.toString());
    }

    @Override
    public void setWindowBound(Rect windowBound) {
        // Stores the caller's Rect object itself, so later edits the caller makes to it affect
        // setCacheSize.
        this.windowBound = windowBound;
    }
    
    RootGraphicsNodeRI getRootRenderer()
    {
        return this.rootRenderer;
    }

    /**
     * Unions each node's renderer measure(true, false) with no transform applied, so the result
     * stays in the nodes' own coordinates; nodes lacking a renderer or a measurement are skipped.
     */
    private void unionNodeBounds(RectF bounds, NodeSequence nodeSequence) {
        if (bounds == null || nodeSequence == null) {
            return;
        }
        int size = nodeSequence.length();
        for (int i = 0; i < size; i++) {
            GraphicsNode node = nodeSequence.nodeAt(i);
            GraphicsNodeRenderer renderer = getGraphicsNodeRenderer(node);
            if (renderer != null) {
                RectF rect = renderer.measure(true, false);
                if (rect != null) {
                    bounds.union(rect);
                }
            }
        }
    }
    
    @Override
    public void scale(float sx, float sy, boolean immediately) {
        if (immediately) {
            // preScale applies before the existing mapping, so scaling happens in document units
            // about the document origin; with immediately false nothing changes.
            viewTransform.preScale(sx, sy);
            setViewTransform(viewTransform);
            onInvalidate(null);
        }
    }

    @Override
    public void setExportDrawTransform(float destDensity) {
        // Target density over the export transform's x scale: density 2 with an export scale of 4
        // gives exportPaint density 0.5. The old density is saved and the one-shot export is
        // armed.
        float[] v = new float[9];
        exportTransform.getValues(v);
        float s = v[Matrix.MSCALE_X];
        float destScale = destDensity / s;
        savedDensity  = exportPaint.getScreenDensity();
        exportPaint.setScreenDensity(destScale);
        exporting = true;
    }

    @Override
    public void setScreenDensity(float destDensity) {
        float[] v = new float[9];
        viewTransform.getValues(v);
        // This is the length of the transformed x axis, so rotation does not change it: a 2x scale
        // rotated 90 degrees has scaleX 0 and skewY 2, giving s = 2, and a density of 4 sets the
        // paint to 2.
        float s = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
        float destScale = destDensity / s;
        paint.setScreenDensity(destScale);
    }
    
    /**
     * Re-binds each changed node's renderer to its node, then measures the node's parent instead
     * unless that parent is a canvas node, so a nested change invalidates its whole container in
     * screen space.
     */
    private void collectBounds(RectF rect, NodeSequence nodeSequence) {
        if (rect == null || nodeSequence == null) {
            return;
        }
        // flush modifies
        prepareDraw();
        int size = nodeSequence.length();
        for (int i = 0; i < size; i++) {
            GraphicsNode node = nodeSequence.nodeAt(i);
            GraphicsNodeRenderer renderer = getGraphicsNodeRenderer(node);

             if (renderer != null) {
                 ((GraphicsNodeRI)renderer).replaceData(node);
                 GraphicsNode parent = node.getParent();
                 if (parent != null && !(parent instanceof CanvasGraphicsNodeImpl)) {
                     node = parent;
                 }
                 RectF temp = measure(node, true);
                 if (temp != null) {
                     rect.union(temp);
                 }
             }
        }
    }
    private void collectAttributeBounds(AttributeEvent evt, RectF rect) {
        NodeSequence nodeSequence = evt.getChangingNodes();
        if (nodeSequence == null) {
            return;
        }
        
       
        collectBounds(rect, nodeSequence);
    }
    private void collectBeforeChangedBounds(BeforeChangedEvent evt, RectF rect) {
        // Under a canvas node only the changing nodes are unioned, untransformed; otherwise the
        // parent's screen bounds are used.
        GraphicsNode parent = evt.getParent();
        if (parent instanceof CanvasGraphicsNodeImpl) {
            NodeSequence nodeSequence = evt.getChangingNodes();
            unionNodeBounds(rect, nodeSequence);
        } else {
            RectF temp = measure(parent, true);
            if (temp != null) {
                rect.union(temp);
            }
        }
    }
    
    private void collectAttributeChangeBounds(AttributeEvent evt, RectF rect) {
        // Follows the same steps as collectBounds for a single node, except that the renderer is
        // re-bound before prepareDraw.
        GraphicsNode node = evt.getChangeNode();
        if (node == null) {
            return;
        }
        GraphicsNodeRenderer renderer;
        renderer = getGraphicsNodeRenderer(node);
        
        ((GraphicsNodeRI)renderer).replaceData(node);
        prepareDraw();
        
        GraphicsNode parent = node.getParent();
        if (parent != null && !(parent instanceof CanvasGraphicsNodeImpl)) {
            node = parent;
        }
        RectF temp = measure(node, true);
        if (temp != null) {
            rect.union(temp);
        }
    }

    private void collectMutationBounds(MutationEvent evt, RectF rect) {
        // The change type code decides the order: for additions and insertions the renderers are
        // updated first so the new nodes get measured; for removals bounds are taken before
        // removal so the vanished area is covered; a replacement measures both.
        NodeSequence newChildrenChanged = evt.getNewChildrenChanged();
        NodeSequence oldChildrenChanged = evt.getOldChildrenChanged();
        
        // from which the event happens.
        GraphicsNode parent = evt.getParent();  
        // Null when the parent has no composite renderer, in which case every change type is
        // ignored.
        CompositeGraphicsNodeRI compositeNodeRenderer = getParentCompositeRenderer(evt);
        
        switch (evt.getChangedType()) {
            case 1:
            {
                if(null != compositeNodeRenderer) {
                    compositeNodeRenderer.addNodes(newChildrenChanged);
                    prepareDraw();
                    collectNodeBounds(parent, compositeNodeRenderer, newChildrenChanged, rect);
                }
                break;
            }
            case 2:
            {
                GraphicsNode referenceNode = evt.getReferenceNode();
                if(null != compositeNodeRenderer) {
                    compositeNodeRenderer.insertNodes(referenceNode, newChildrenChanged);
                    prepareDraw();
                    collectNodeBounds(parent, compositeNodeRenderer, newChildrenChanged, rect);
                }
                break;
            }
            case 3:
                {
                if(null != compositeNodeRenderer) {
                    collectNodeBounds(parent, compositeNodeRenderer, oldChildrenChanged, rect);
                    
                    compositeNodeRenderer.removeNodes(oldChildrenChanged);
                    prepareDraw();
                }
                break;
            }
            case 4:
            {
                if(null != compositeNodeRenderer) {
                    collectNodeBounds(parent, compositeNodeRenderer, oldChildrenChanged, rect);
                    
                    compositeNodeRenderer.replaceNodes(oldChildrenChanged, newChildrenChanged);
                    prepareDraw();
                    collectNodeBounds(parent, compositeNodeRenderer, newChildrenChanged, rect);
                }
                break;
            }
            case 5:
            {
                if(null != compositeNodeRenderer) {
                    compositeNodeRenderer.addNodesAt(newChildrenChanged, evt.getHashNodes());
                    prepareDraw();
                    collectNodeBounds(parent, compositeNodeRenderer, newChildrenChanged, rect);
                }
                break;
            }
            default:
                break;
        }
    }

    private CompositeGraphicsNodeRI getParentCompositeRenderer(
            MutationEvent evt) {
        MutationEventImpl evtImpl = (MutationEventImpl)evt;
        GraphicsNode parentNode = evtImpl.getParent();
        GraphicsNodeRenderer parentRenderer = getGraphicsNodeRenderer(parentNode);
        
        if(parentRenderer instanceof CompositeGraphicsNodeRI) {
            return (CompositeGraphicsNodeRI) parentRenderer;
        }
        
        return null;
    }
    /**
     * Unions the measurement into rect; the global transform here must be non-null, or the
     * postConcat throws.
     */
    private void measureRendererInto(RectF rect, GraphicsNodeRenderer renderer) {
        // The screen mapping is the global transform followed by the view, combined in curMatrix
        // before the measured rect is mapped.
        Matrix curMatrix = getSelection().getNodeGlobalTransform(renderer, false);
        curMatrix.postConcat(viewTransform);
        
        RectF outRect = renderer.measure(true, true);
        RectF result = new RectF();
        if (null != outRect) {
            result.set(outRect);
        }

        if (null != curMatrix) {
            curMatrix.mapRect(result);
        }

        rect.union(result);
    }
    private void collectNodeBounds(GraphicsNode node,
            GraphicsNodeRenderer composite, NodeSequence children, RectF rect) {
        // Canvas parents union each child's own measure; a paragraph parent measures its
        // composite's parent renderer, and any other parent measures the composite itself.
        if (!(node instanceof CanvasGraphicsNode)) {
            if(node instanceof ParagraphNode)
                measureRendererInto(rect, composite.getParent());
            else
                measureRendererInto(rect, composite);
        } else {
            unionNodeBounds(rect, children);
        }
    }
    
    /**
     * draw the renderer tree.
     */
    private void drawRoot(Canvas canvas) {
        // prepareDraw runs before every draw so the current paint and pending changes reach the
        // tree; rootRenderer must already exist.
        prepareDraw();
        rootRenderer.draw(canvas);
    }

    protected void rebuildRootRenderer() {
        // The root's renderer goes into the map like any other, receives the map, and has its
        // paint dirty state cleared; a null root leaves rootRenderer as it was.
        if (null != rootNode) {
            GraphicsNodeRenderer renderer = newGraphicsNodeRenderer(rootNode);
            renderers.put(rootNode, renderer);
            rootRenderer = (RootGraphicsNodeRI) renderer;
            rootRenderer.setHashMap(renderers);
            rootRenderer.clearPaintDirty();
        }
    }
}
