/*
 * Holds one ink document and one renderer, and keeps them, an optional drawing cache and a
 * listener in step as the view changes. The setters for ink, renderer, canvas size and viewport
 * push each new value into the cache when the draw mode is Cache, and build the cache on first use
 * through setCacheStyle. Changes end in flush, which maps a screen rectangle into document
 * coordinates with the renderer's screen-to-document matrix and invalidates that area of the ink.
 * Point and rectangle hit tests also convert screen input to document space, while path selection
 * instead maps node bounds and outlines to screen space. draw paints from the cache when one
 * exists, and otherwise paints the graphics tree directly under the document-to-screen matrix.
 */
package com.elnovex.widget.inkBrowser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Renderer;
import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.pennable.widget.PennableLayout;
import com.elnovex.util.Helper;
import com.elnovex.widget.inkBrowser.cache.Cache;
import com.elnovex.widget.inkBrowser.cache.FullCache;
import com.elnovex.widget.inkBrowser.gvt.CompositeGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InkBrowser{
	protected InkObject mInkObject = new InkObject();
	protected RendererImpl mRenderer = new RendererImpl();
	protected int mViewWidth = 0;
	protected int mViewHeight = 0;
	
	/**
	 * setViewport copies into this Rect rather than replacing it, and a cache built later by
	 * setCacheStyle is given its current value.
	 */
	private Rect viewport = new Rect(); // viewport inside canvas
	
	protected InkBrowserListener mInkBrowserListener = null;	
	
	/**
	 * The setters create or update mCache only in Cache mode; draw paints the tree directly
	 * whenever mCache is null.
	 */
	private PennableLayout.DrawMode drawMode = PennableLayout.DrawMode.Cache;
	
	public void setDrawMode(PennableLayout.DrawMode drawMode) {
		this.drawMode = drawMode;
	}
	
	public InkObject getInk() {
		return mInkObject;
	}
	
	/**
	 * Accepts only InkObject instances and does nothing when the current object is passed again.
	 * Listeners hear of the swap before the new ink is prepared. A new ink that is not ready gets
	 * an empty document sized to the current view, and the ink's canvas rect is set to the view
	 * size. In Cache mode the cache is created if needed and pointed at the new ink, and flush
	 * then invalidates the whole view.
	 */
	public void setInk(Ink ink) {
		final InkObject oldInk = mInkObject;
		if(oldInk != ink) {
			if(ink instanceof InkObject) {
				mInkObject = (InkObject)ink;
			} else {
				throw new RuntimeException("Incorrect instance of Ink.");
			}
			fireInkChange(oldInk, mInkObject);
			// Locking on the new ink keeps document creation and canvas sizing together against
			// other code that synchronizes on the same ink object.
			synchronized (mInkObject) {
				if (!mInkObject.isReady()) {
					newDocument(mViewWidth, mViewHeight);
				}
				if (mInkObject.getGVTTree() != null) {
					mInkObject.getGVTTree().getSVGNode().setCanvasRect(0, 0, mViewWidth, mViewHeight);
				}
			}
			if (drawMode == PennableLayout.DrawMode.Cache) {
				setCacheStyle(cacheStyle);
				if (mCache != null) {
					mCache.setData(mInkObject);
				}
			}
			flush();
		}
	}
	
	public float getWidth() {
		return mViewWidth;
	}
	
	public float getHeight() {
		return mViewHeight;
	}
	
	public RendererImpl getRenderer() {
		return mRenderer;
	}
	
	/**
	 * Like setInk, this rejects any Renderer that is not a RendererImpl and ignores the current
	 * one. The transform listener is added to the new renderer, so its transform changes also
	 * notify the listener and flush the view.
	 */
	public void setRenderer(Renderer renderer) {
		final RendererImpl oldRenderer = mRenderer;
		if(oldRenderer != renderer) {
			if(renderer instanceof RendererImpl) {
				mRenderer = (RendererImpl) renderer;
				mRenderer.addListener(mTransformListener);
			} else {
				throw new RuntimeException("Incorrect instance of Renderer.");
			}
			fireRendererChange(oldRenderer, mRenderer);
			if (drawMode == PennableLayout.DrawMode.Cache) {
				setCacheStyle(cacheStyle);
				if (mCache != null) {
					mCache.setRenderer(mRenderer);
				}
			}
		}
	}
	
	/**
	 * The stroke paint is used by getIntersectingNodes to widen a selection path. The default
	 * renderer gets the transform listener here because setRenderer registers it only on a
	 * replacement renderer.
	 */
	public InkBrowser() {
		strokePaint.setStyle(Paint.Style.STROKE);
		mRenderer.addListener(mTransformListener);
	}

	/**
	 * On each transform change, notifies the listener and invalidates the whole view, because
	 * every document point now maps to a different screen position.
	 */
	private final RendererImpl.Listener mTransformListener = new RendererImpl.Listener() {
		public void onTransformChanged() {
			fireRendererModified();
			flush();			
		}
	};
	
	public void newDocument(float width, float height){
		mInkObject.newDocument(width, height);
		mInkObject.invalidate(null);
	}
	
	public void flush() {
		flush(null);
	}
	// rect - Canvas Coordinates.
	public void flush(RectF rect) {
		if(rect == null)
			rect = new RectF(0, 0, mViewWidth, mViewHeight);
		// Invalidate - Document Coordinates.
		final Matrix m = getScreen2DocTransform();
		m.mapRect(rect);
		mInkObject.invalidate(rect);
	}
	
	/**
	 * Hands the bytes to the ink, then invalidates the full view so the parsed content is redrawn.
	 */
	public void parse(byte[] data) {
		mInkObject.parse(data);
		flush();
	}
	
	public byte[] serialize() throws IOException {
		return mInkObject.serialize();
	}
	
	public boolean isReady() {
		return mInkObject != null && mInkObject.isReady();
	}

    public boolean isDocumentEmpty() {
        return mInkObject != null && mInkObject.isDocumentEmpty();
    }
	
	/**
	 * Returns null whenever no cache exists.
	 */
	public Bitmap getBitmap(Rect rect) {
		if (mCache != null) 
			return mCache.exportBitmap(rect);
		return null;
	}
	
	public void showShapeNode(GraphicsNode node, boolean toShow) {
		node.setVisible(toShow);
		node.invalidate();
	}
	
	public GraphicsNode getShapeNode(PointF p) {
		PointF docPoint = new PointF();
		Helper.transform(getScreen2DocTransform(), p, docPoint);
		return mInkObject.getGVTTree().getNode(docPoint);
	}
	
	public GraphicsNode getShapeNodeExceptThat(PointF p, int[] exceptions) {
		PointF docPoint = new PointF();
		Helper.transform(getScreen2DocTransform(), p, docPoint);		
		return mInkObject.getGVTTree().getNodeExceptThat(docPoint, exceptions);
	}
	
	/**
	 * The rect is copied before mapping, so the caller's rect keeps its screen coordinates. The
	 * tree then fills results with the nodes mostly inside the document-space area.
	 */
	public ArrayList<GraphicsNode> getShapeNodes(RectF rect) {
		ArrayList<GraphicsNode> results = new ArrayList<GraphicsNode>();
		RectF dest = new RectF(rect);
		getScreen2DocTransform().mapRect(dest);
		if (results.isEmpty()) {
			mInkObject.getGVTTree().getNodesMostlyInArea(dest, results);
		}		
		return results;
	}
	
	/**
	 * Set to STROKE style in the constructor; getIntersectingNodes sets its width on each call to
	 * the selection tolerance.
	 */
	Paint strokePaint = new Paint();
	
	/**
	 * Widens the screen-space path into a filled outline that is tolerance units wide, turns that
	 * outline into a Region, and walks the graphics tree testing each leaf's screen-space outline
	 * against it. The path's bounds prune whole subtrees whose screen bounds miss them. Example: a
	 * tolerance of 10 gives a band 5 units to each side of the path.
	 */
	public ArrayList<GraphicsNode> getIntersectingNodes(Path path, float tolerance) {
		ArrayList<GraphicsNode> graphNodes = new ArrayList<GraphicsNode>();

		Region selectData = new Region();
		RectF bounds = new RectF();
		Path fillPath = new Path();		
		
		strokePaint.setStrokeWidth(tolerance);
		strokePaint.getFillPath(path, fillPath);
		setRegionFromPath(selectData, fillPath);
		path.computeBounds(bounds, true);

		Matrix m = mRenderer.getDoc2ScreenTransform();
		
		collectIntersectingNodes(mInkObject.getGVTTree(),
				selectData, bounds, m, graphNodes);
		
		return graphNodes;
	}
	
	/**
	 * A Region can take a path only as a clip against another region. So r is first set to the
	 * path's bounds, truncated to int, and then replaced by the path clipped to that rectangle.
	 * Example: bounds from 0.6 to 10.9 become 0 to 10.
	 */
	private void setRegionFromPath(Region r, Path p){
		RectF bounds = tempRect;
		p.computeBounds(bounds, true);
		r.set((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
		r.setPath(p, r);
	}

	/**
	 * Scratch objects are shared across calls and recursion levels. Each value must be used up
	 * before a nested helper call overwrites it.
	 */
	private RectF tempRect = new RectF();
	private Region tempRegion = new Region();
	private Path tempPath = new Path();

	/**
	 * Recurses depth-first, and a node without global bounds is skipped together with its subtree.
	 * Composite nodes are only descended into and are never added themselves. A leaf is added when
	 * the region of its screen-space outline overlaps the selection region.
	 */
	private void collectIntersectingNodes(GraphicsNode n, Region s, 
			RectF b, Matrix m, ArrayList<GraphicsNode> l) {
		if(n.getGlobalBounds() == null) return;
		RectF bounds = tempRect;
		m.mapRect(bounds, n.getGlobalBounds());

		// intersect overwrites tempRect with the overlap; this level does not read it again.
		if(bounds.intersect(b)) {
			if(n instanceof CompositeGraphicsNode) {
				@SuppressWarnings("unchecked")
				List<GraphicsNode> nodes = ((CompositeGraphicsNode)n).getChildren();
				for(GraphicsNode node : nodes) {
					collectIntersectingNodes(node, s, b, m, l);
				}
			} else {
				if(n.getGlobalOutline() == null) return;
				Path outline = tempPath;
				outline.set(n.getGlobalOutline());
				outline.transform(m);
				Region r = tempRegion;
				setRegionFromPath(r, outline);
				// op leaves the intersection in r, the shared tempRegion, and returns true only
				// when that intersection is non-empty.
				if(r.op(s, Region.Op.INTERSECT)) {
					l.add(n);
				}
			}
		}
	}
	
	/**
	 * The listener is cleared, so later cache callbacks no longer reach it.
	 */
	public void dispose() {
		mInkBrowserListener = null;
		if (mCache != null) {
			mCache.dispose();
			mCache = null;
		}
	}

	public static final int CACHE_ALL = 0;
	public static final int CACHE_NEEDED_BLOCKS = 1;
	private int cacheStyle;
	/**
	 * Builds a new cache when the style changes or none exists yet, then feeds it the current ink,
	 * renderer, canvas size and viewport. The field starts at CACHE_ALL, which is 0, so the first
	 * call with 0 still builds a cache because mCache is null.
	 */
	public void setCacheStyle(int cacheStyle) {
		if (cacheStyle != this.cacheStyle || mCache == null) {
			this.cacheStyle = cacheStyle;
			mCache = createCache(cacheStyle);
			mCache.setData(mInkObject);
			mCache.setRenderer(mRenderer);
			mCache.setCanvasSize(mViewWidth, mViewHeight);
			mCache.setViewport(viewport);
		}
	}
	protected Cache mCache;
	/**
	 * The callback reads mInkBrowserListener at call time, so a listener set later still receives
	 * the cache's invalidate requests.
	 */
	protected Cache createCache(int type) {
		Cache cache;
		if (type == CACHE_NEEDED_BLOCKS) {
			throw new IllegalArgumentException();
		} else {
			cache = new FullCache();
		}
		
		cache.setCallback(new Cache.Callback() {
			public void invalidate(RectF rect) {
				if (mInkBrowserListener != null) {
					mInkBrowserListener.invalidate(rect);
				}
			}
		});
		
		return cache;
	}
	
	/**
	 * A size below 1 in either dimension is ignored entirely, and the last valid size is kept.
	 */
	public void setCanvasSize(int w, int h) {
		if (w >= 1 && h >= 1) {
			mViewWidth = w;
			mViewHeight = h;
			if (drawMode == PennableLayout.DrawMode.Cache) {
				setCacheStyle(cacheStyle);
				if (mCache != null) {
					mCache.setCanvasSize(mViewWidth, mViewHeight);
				}
			}
			// The canvas rect goes to the graphics tree only while isReady reports the ink as
			// ready.
			synchronized (mInkObject) {
				if (isReady()) {
					mInkObject.getGVTTree().getSVGNode().setCanvasRect(0, 0, mViewWidth, mViewHeight);
				}
			}
		}
	}

	public void setViewport(Rect viewport) {
		this.viewport.set(viewport);
		if (drawMode == PennableLayout.DrawMode.Cache) {
			setCacheStyle(cacheStyle);		
			if (mCache != null) {
				mCache.setViewport(viewport);
			}
		}
	}
	
	public boolean isOpaque() {
		return false;
	}
	
	/**
	 * Nothing is drawn until the ink has a graphics tree. Without a cache, the tree is painted
	 * with the document-to-screen matrix concatenated between save and restore, so the canvas
	 * transform is left as it was.
	 */
	public void draw(Canvas canvas){
		if(mInkObject.getGVTTree() == null)
			return;
		
		if (mCache != null) {
			mCache.draw(canvas);
		} else if (mInkObject.getGVTTree() != null) {
			canvas.save();
			canvas.concat(mRenderer.getDoc2ScreenTransform());
			mInkObject.getGVTTree().paint(canvas);
			canvas.restore();
		}
	}
	
	/**
	 * Under the ink's lock, sets the document rect and invalidates the tree; the graphics tree
	 * must already exist.
	 */
	public void setDocumentRectF(RectF rect) {
		synchronized (mInkObject) {
			mInkObject.getGVTTree().getSVGNode().setDocumentRect(rect);
			mInkObject.getGVTTree().invalidate();
		}
	}
	
	public RectF getDocumentRectF() {
		return mInkObject.getGVTTree().getSVGNode().getDocumentRect();
	}
	
	public RectF getCanvasRectF() {
		return mInkObject.getGVTTree().getSVGNode().getCanvasRect();
	}
	
	public void copyScale(PointF s){
		mRenderer.copyScale(s);
	}
	
	public void copyViewTransform(Matrix t){
		mRenderer.getViewTransform(t);
	}
	
	public Matrix getViewTransform(){
		return mRenderer.getDoc2ScreenTransform();
	}
	
	public Matrix getScreen2DocTransform() {
		return mRenderer.getScreen2DocTransform();
	}
	
	protected PointF mTempPoint = new PointF();
	
	public void setInkBrowserListener(InkBrowserListener l){
		mInkBrowserListener = l;
	}
	
	protected void fireRendererModified(){ 
		if(mInkBrowserListener != null){ mInkBrowserListener.onRendererModified(this); }
	}
	
	protected void fireInkChange(InkObject oldInk, InkObject newInk) {
		if(mInkBrowserListener != null){
			mInkBrowserListener.onInkChange(this, oldInk, newInk);
		}
	}
	
	protected void fireRendererChange(RendererImpl oldRenderer, RendererImpl newRenderer) {
		if(mInkBrowserListener != null){
			mInkBrowserListener.onRendererChange(this, oldRenderer, newRenderer);			
		}
	}
	
	/**
	 * Repeats all three notifications with null as the old ink and old renderer, so a listener can
	 * set itself up from the current state.
	 */
	public void fireUpdate() {
		fireRendererModified();
		fireInkChange(null, mInkObject);
		fireRendererChange(null, mRenderer);
	}
}
