/*
 * Draws an ink document by keeping a parallel tree of renderers, keyed by data node in
 * mRenderElements, and painting it either directly through the view transform or through a cache
 * that calls back into drawRenderer. An event listener on the node tree turns attribute, mutation,
 * before-change and batch-attribute events into renderer updates and a refresh rectangle, which
 * onInvalidate passes to the cache or the listener. Measurements and outlines map a renderer's
 * local bounds through the node's global transform from the selection and then through
 * mViewTransform. Move, rotate and scale change mViewTransform and invalidate the whole view. The
 * export methods draw the same tree into a new bitmap or a PNG file; setExportDrawTransform arms a
 * one-time export transform and paint swap.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnovex.cache.Cache;
import com.elnovex.cache.impl.DLCacheFactory;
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

public class DLInkRenderImpl implements InkRenderer {
	private Cache mCache;
	protected RootGraphicsNode mNodeTree;
	/**
	 * Data node to renderer map. The root renderer receives this same map through setHashMap in
	 * buildRenderer. measure, getOutline and getLayoutInfo return null for nodes not found here.
	 */
	private HashMap<GraphicsNode, GraphicsNodeRenderer> mRenderElements = new HashMap<GraphicsNode, GraphicsNodeRenderer>();
	private RootGraphicsNodeRI mRendererTree;

	private OnInvalidateListener mInvlidateListener;
	/**
	 * prepareDraw hands this paint to the root renderer before each draw. During one armed export,
	 * exportBitmap swaps mExportDrawPaint into this field and then restores the original.
	 */
	private InkPaint mDrawPaint = new InkPaint(1);
	private InkPaint mExportDrawPaint = new InkPaint(1);
	private Matrix mViewTransform = new Matrix();
	private Matrix mDocTransform = new Matrix();// 右乘
	private Matrix mExportTransform = new Matrix();// 右乘
	private Matrix mExportViewTransform = new Matrix();// 右乘
	private int mViewWidth = 0;
	private int mViewHeight = 0;
	private Selection mSelection;
	private InkPaint mExportInkPaint;
	/**
	 * Set by setExportDrawTransform and cleared by the next exportBitmap call, so the export
	 * transform and paint apply to one export only.
	 */
	private boolean isExportBitmap = false;
	/**
	 * Holds the export paint's density from before setExportDrawTransform changed it; exportBitmap
	 * writes it back afterwards.
	 */
	private float mPaintDensity = 1.0f;

	// 搜索关键字
	public static String mKeyword;
	// 整个笔记的文字
	public static String mNoteText;

	/**
	 * Unions each node's renderer bounds exactly as measure(true, false) returns them, without
	 * applying any global or view transform. Nodes without a renderer, or with null bounds, add
	 * nothing.
	 */
	private void getNodesBounds(RectF retBounds, NodeSequence nodes) {
		if (retBounds == null || nodes == null)
			return;
		int length = nodes.length();
		for (int i = 0; i < length; i++) {
			GraphicsNode node = nodes.nodeAt(i);
			GraphicsNodeRenderer renderer = getGraphicsNodeRenderer(node);
			if (renderer != null) {
				RectF renderBounds = renderer.measure(true, false);
				if (renderBounds != null) {
					retBounds.union(renderBounds);
				}
			}
		}
	}

	private void getNodesBatchBounds(RectF retBounds, NodeSequence changingNodes) {
		if (retBounds == null || changingNodes == null)
			return;
		// Runs before measuring so the renderer tree has its paint and prepared state when the
		// bounds are taken.
		prepareDraw();
		int length = changingNodes.length();
		for (int i = 0; i < length; i++) {
			GraphicsNode node = changingNodes.nodeAt(i);
			GraphicsNodeRI renderer = (GraphicsNodeRI) getGraphicsNodeRenderer(node);
			// The renderer is refreshed with the current node data before measuring; a node without
			// a renderer is skipped.
			if (renderer != null) {
				renderer.replaceData(node);
				// A node whose parent is not a canvas is measured through that parent, so the
				// whole enclosing group is refreshed rather than the single child. measure()
				// returns these bounds in view coordinates.
				GraphicsNode parent = node.getParent();
				if (parent != null && !(parent instanceof CanvasGraphicsNodeImpl)) {
					node = parent;
				}
				RectF renderBounds = measure(node, true);
				if (renderBounds != null) {
					retBounds.union(renderBounds);
				}
			}
		}
	}

	/**
	 * Takes the area that is about to change. Direct children of a canvas add their own
	 * untransformed bounds; under any other parent, the parent's whole view-space bounds are
	 * added.
	 */
	private void handleBeforeChangedEvent(BeforeChangedEvent event, RectF retBounds) {
		GraphicsNode parentNode = event.getParent();
		if (parentNode instanceof CanvasGraphicsNodeImpl) {
			NodeSequence nodes = event.getChangingNodes();
			getNodesBounds(retBounds, nodes);
		} else {
			// 计算该节点的bounds
			RectF renderBounds = measure(parentNode, true);
			// 计算要刷新的范围
			if (renderBounds != null) {
				retBounds.union(renderBounds);
			}
		}
	}

	private void handleBacthAttributeEvent(AttributeEvent event, RectF retBounds) {
		NodeSequence changingNodes = event.getChangingNodes();
		if (changingNodes == null)
			return;
		getNodesBatchBounds(retBounds, changingNodes);
	}

	private void handleAttributeEvent(AttributeEvent event, RectF retBounds) {
		GraphicsNode changeNode = event.getChangeNode();
		if (changeNode == null)
			return;
		// 更新renderer的node
		GraphicsNodeRI renderer = (GraphicsNodeRI) getGraphicsNodeRenderer(changeNode);
		// replaceData must run before prepareDraw and measure so the new attributes are used when
		// the refresh area is computed.
		renderer.replaceData(changeNode);

		prepareDraw();

		GraphicsNode parent = changeNode.getParent();
		// Same rule as the batch path: a child of a non-canvas parent refreshes through its
		// parent's bounds.
		if (parent != null && !(parent instanceof CanvasGraphicsNodeImpl)) {
			changeNode = parent;
		}
		// 计算刷新范围
		RectF renderBounds = measure(changeNode, true);
		if (renderBounds != null) {
			retBounds.union(renderBounds);
		}
	}

	private void handleMutationEvent(MutationEvent event, RectF retBounds) {
		// 获取相关数据
		NodeSequence newChildrenChanged = event.getNewChildrenChanged();
		NodeSequence oldChildrenChanged = event.getOldChildrenChanged();
		GraphicsNode parentNode = event.getParent();
		// When the parent has no composite renderer, every case below is skipped and the refresh
		// rectangle stays empty, so nothing is invalidated.
		CompositeGraphicsNodeRI parentRenderer = getParentRenderer(event);
		short changeType = event.getChangedType();
		// 对每种类型的突变事件处理
		switch (changeType) {
		case 1:
			// 更新renderer树
			if (parentRenderer != null) {
				parentRenderer.addNodes(newChildrenChanged);
				prepareDraw();

				// calculate refresh range
				calRefreshBounds(parentNode, parentRenderer, newChildrenChanged, retBounds);
			}
			break;
		case 2:
			// 更新renderer树
			GraphicsNode next = event.getReferenceNode();
			if (parentRenderer != null) {
				parentRenderer.insertNodes(next, newChildrenChanged);
				prepareDraw();

				// calculate refresh range
				calRefreshBounds(parentNode, parentRenderer, newChildrenChanged, retBounds);
			}

			break;
		case 3:
			// 更新renderer树
			if (parentRenderer != null) {
				// The old area is measured while the removed renderers are still in the tree,
				// before removeNodes runs.
				calRefreshBounds(parentNode, parentRenderer, oldChildrenChanged, retBounds);
				parentRenderer.removeNodes(oldChildrenChanged);
				prepareDraw();
			}
			break;
		case 4:
			if (parentRenderer != null) {
				// The area is taken both before and after the replacement, so the region of the
				// old children and the region of the new ones are repainted together.
				calRefreshBounds(parentNode, parentRenderer, oldChildrenChanged, retBounds);
				parentRenderer.replaceNodes(oldChildrenChanged, newChildrenChanged);
				prepareDraw();
				calRefreshBounds(parentNode, parentRenderer, newChildrenChanged, retBounds);
			}
			break;
		case 5:
			if (parentRenderer != null) {
				parentRenderer.addNodesAt(newChildrenChanged, event.getHashNodes());
				prepareDraw();

				// calculate refresh range
				calRefreshBounds(parentNode, parentRenderer, newChildrenChanged, retBounds);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Returns null unless the parent node's renderer is a CompositeGraphicsNodeRI.
	 */
	private CompositeGraphicsNodeRI getParentRenderer(MutationEvent event) {
		// 根据事件，获取其对应的GraphicsNodeRI
		GraphicsNodeRenderer parentRenderer = getGraphicsNodeRenderer(((MutationEventImpl) event).getParent());
		if (parentRenderer instanceof CompositeGraphicsNodeRI) {
			return (CompositeGraphicsNodeRI) parentRenderer;
		}
		return null;
	}

	/**
	 * Example: bounds (0,0,10,10), an identity global transform and a view scale of 2 give
	 * (0,0,20,20). postConcat applies the view transform after the node's document transform.
	 */
	private void getParentBounds(RectF renderBounds, GraphicsNodeRenderer parentRenderer) {
		Matrix globalTransform = getSelection().getNodeGlobalTransform(parentRenderer, false);
		globalTransform.postConcat(mViewTransform);
		RectF bounds = parentRenderer.measure(true, true);
		RectF ret = new RectF();
		if (bounds != null) {
			ret.set(bounds);
		}
		if (globalTransform != null) {
			globalTransform.mapRect(ret);
		}
		renderBounds.union(ret);
	}

	/**
	 * Children of a canvas add only their own bounds. Otherwise the whole parent is refreshed. For
	 * a ParagraphNode, the renderer one level above the paragraph is used instead.
	 */
	private void calRefreshBounds(GraphicsNode parentNode, GraphicsNodeRenderer parentRenderer, NodeSequence newChidren, RectF refreshBounds) {

		if (!(parentNode instanceof CanvasGraphicsNode)) {
			if (parentNode instanceof ParagraphNode) {
				//根据段落计算bounds
				parentRenderer = parentRenderer.getParent();
			}
			getParentBounds(refreshBounds, parentRenderer);
		} else {
			getNodesBounds(refreshBounds, newChidren);
		}

	}

	@Override
	public void setInkData(RootGraphicsNode inkData) {
		// Setting the same tree again does nothing. For a different tree, the listener moves from
		// the old tree to the new one, and the map is cleared before the rebuild so old nodes no
		// longer resolve.
		if (inkData != mNodeTree) {
			if (mNodeTree != null) {
				((EventTarget) mNodeTree).removeEventListener(mCacheEventListener);
			}
			mRenderElements.clear();
			mNodeTree = inkData;
			buildRenderer();
			if (mNodeTree != null) {// 更新cache底层树
				((EventTarget) mNodeTree).addEventListener(mCacheEventListener, true);
			}
			// The cache is recreated or cleared only while caching is enabled.
			// setCacheEnable(false) leaves mCache null.
			if (mCacheEnable) {
				initCache();
			}
		}
	}

	@Override
	public void setViewPort(Rect viewPort) {
		RectF rect = new RectF(viewPort);
		Rect roundRect = new Rect();
		rect.roundOut(roundRect);
		if (mCache != null) {
			mCache.setViewport(roundRect);
		}
	}

	@Override
	public void setDefaultAttributes(Object[] attrs) {
		mRendererTree.setAttributes(attrs);
	}

	@Override
	public void setCacheSize(int width, int height) {
		// The view size is stored even when the cache is not resized. onInvalidate(null) uses it
		// as the full-view area.
		mViewWidth = width;
		mViewHeight = height;
		if (mCache != null && !mWindowBound.isEmpty()) {
			int maxSize = mWindowBound.height();
			int windowWidth = mWindowBound.width();
			// The cache's max size is the longer side of the window. For example, a 1200x1600
			// window gives 1600.
			maxSize = (maxSize > windowWidth) ? maxSize : windowWidth;
			mCache.setMaxSize(maxSize);
			Log.print("test", "InkRendererImpl setCacheSize(): width = " + width + " ,height = " + height + " ,windowBound = " + mWindowBound.toString() + " ,maxSize = " + maxSize);
			mCache.setCanvasSize(width, height);
		}
	}

	@Override
	public void setDocSize(int width, int height) {
		// Only applies when the focus node is a canvas; any other focus node is left unchanged.
		CompositeGraphicsNode canvas = this.mNodeTree.getFocusNode();
		if (canvas instanceof CanvasGraphicsNode) {
			((CanvasGraphicsNode) canvas).setCanvasSize(width, height);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// With a cache, the cache draws and calls back into drawRenderer through the onDraw
		// callback set in initCache. Without one, the view transform is applied here.
		if (mCache != null) {
			mCache.draw(canvas);
		} else {
			if (mRendererTree != null) {
				canvas.save();
				canvas.concat(mViewTransform);
				drawRenderer(canvas);
				canvas.restore();
			}
		}
	}

	private void drawRenderer(Canvas canvas) {
		// The paint is reset on the root before every draw, which is how an export's swapped paint
		// reaches the renderers.
		prepareDraw();
		mRendererTree.draw(canvas);
	}

	// 不是线程安全的,返回的是一个临时的bounds
	@Override
	public RectF measure(GraphicsNode node, boolean noStroke) {
		// The result is a fresh RectF in view coordinates: the renderer's bounds mapped by the
		// node's global transform and then by the view transform. It is null when there is no
		// renderer, and an empty rect at the origin when the renderer returns null bounds.
		GraphicsNodeRenderer render = mRenderElements.get(node);
		if (render == null) {
			return null;
		}
		Matrix matrix = getSelection().getNodeGlobalTransform(render, false);
		RectF measure = render.measure(true, true);
		RectF ret = new RectF();
		if (measure != null) {
			ret.set(measure);
		}
		if (matrix != null) {
			matrix.mapRect(ret);
		}

		if (mViewTransform != null) {
			mViewTransform.mapRect(ret);
		}
		return ret;
	}

	@Override
	public Selection getSelection() {
		// Created lazily on first use. The measure and outline methods depend on it for global
		// transforms.
		if (mSelection == null) {
			mSelection = new DLSelectionImpl(this);
		}
		return mSelection;
	}

	@Override
	public void setObjectTransform(Matrix transform) {
	}

	@Override
	public void getObjectTransform(Matrix transform) {
		throw new NotImplementedException();
	}

	@Override
	public void getViewTransform(Matrix transform) {
		transform.set(mViewTransform);
	}

	@Override
	public void getDocTransform(Matrix transform) {
		// Recomputed as the inverse of the view transform on every call. If the view matrix cannot
		// be inverted, Matrix.invert leaves mDocTransform holding its previous value.
		mViewTransform.invert(mDocTransform);
		transform.set(mDocTransform);
	}

	@Override
	public void setViewTransform(Matrix transform) {
		// After a view change, the selection object held by DLSelectionImpl is cleared.
		mViewTransform.set(transform);
		if (mSelection != null) {
			((DLSelectionImpl) mSelection).clear();
		}
		Log.print("refresh","setViewTransform() viewTransform = "+transform.toString());
	}

	@Override
	public void setExportTransform(Matrix transform) {
		mExportTransform.set(transform);
		Log.print("refresh","setExportTransform() viewTransform = "+transform.toString());
	}

	@Override
	public void move(float offsetX, float offsetY) {
		Log.v("InkView", "DLInkRenderImpl.........move...offsetX = " + offsetX + ", offsetY = " + offsetY);
		// Zero offsets neither change the transform nor invalidate anything.
		if (offsetX != 0 || offsetY != 0) {
			// postTranslate shifts in screen space after the existing transform, so move(10, 0)
			// shifts the content 10 pixels right at any zoom.
			mViewTransform.postTranslate(offsetX, offsetY);
			setViewTransform(mViewTransform);
			Log.v("InkView", "DLInkRenderImpl.........move...onInvalidate");
			onInvalidate(null);
		}
	}

	@Override
	public void rotate(float deg, float px, float py) {
		if (deg != 0) {
			mViewTransform.postRotate(deg, px, py);
			setViewTransform(mViewTransform);
			onInvalidate(null);
		}
	}

	@Override
	public void scale(float sx, float sy) {
		scale(sx, sy, true);
	}

	@Override
	public void scale(float sx, float sy, boolean reverse) {
		if (reverse) {
			// preScale applies in document space. A document point p maps to M(S·p), so the screen
			// position of the document origin stays fixed. With reverse false, nothing happens.
			mViewTransform.preScale(sx, sy);
			setViewTransform(mViewTransform);
			onInvalidate(null);
		}
	}

	private void initCache() {
		// An existing cache is cleared and reused; otherwise the factory instance 0 is taken. The
		// cache gets this renderer as its transform source and a callback that forwards
		// invalidations and draws through drawRenderer.
		if (mCache == null)
			mCache = DLCacheFactory.getInstance(0);
		else
			mCache.clear();
		mCache.setTransform(this);
		mCache.setCallback(new Cache.Callback() {

			@Override
			public void onInvalidate(RectF bounds) {
				if (DLInkRenderImpl.this.mInvlidateListener != null) {
					DLInkRenderImpl.this.mInvlidateListener.onInvalidate(bounds);
				}

			}

			@Override
			public void onDraw(Canvas canvas) {
				drawRenderer(canvas);
			}
		});
	}

	@Override
	public void dispose() {
		if (mNodeTree != null) {
			((EventTarget) mNodeTree).removeEventListener(mCacheEventListener);
		}
		mRenderElements.clear();
		mNodeTree = null;
		if (mCache != null) {
			mCache.dispose();
			mCache = null;
		}
	}

	@Override
	public void setOnInvalidateListener(OnInvalidateListener onInvalidateListener) {
		mInvlidateListener = onInvalidateListener;
	}

	@Override
	public void prepareDraw() {
		if (mRendererTree != null) {
			mRendererTree.setPaint(mDrawPaint);
			mRendererTree.prepareDraw();
		}
	}

	@Override
	public void setCache(Cache cache) {
		// Null is ignored, so this cannot remove a cache; setCacheEnable(false) does that.
		if (cache != null) {
			mCache = cache;
		}

	}

	@Override
	public Path getOutline(GraphicsNode node) {
		// Without a global transform, only the view transform is applied to the outline. With one,
		// the node transform is applied first and the view transform second.
		GraphicsNodeRenderer render = mRenderElements.get(node);
		if (render == null) {
			return null;
		}
		Matrix matrix = getSelection().getNodeGlobalTransform(render, false);
		Path shape = render.getOutline();
		Path ret = new Path();
		if (matrix == null) {
			shape.transform(mViewTransform, ret);
			return ret;
		}
		if (shape == null)
			return null;
		shape.transform(matrix, ret);
		ret.transform(mViewTransform);
		return ret;
	}

	/**
	 * 得到给定图形节点的渲染器
	 * @param node 给定的图形节点
	 * @return 图形渲染器
	 */
	@Override
	public GraphicsNodeRenderer newGraphicsNodeRenderer(GraphicsNode node) {
		return RendererFactory.newNodeRenderer(node);
	}

	RootGraphicsNodeRI getRendererTree() {
		return mRendererTree;
	}

	/**
	 * Only the root's renderer is created and stored here. The root then receives the shared map
	 * and has its paint-dirty flag cleared.
	 */
	protected void buildRenderer() {
		if (mNodeTree != null) {
			GraphicsNodeRenderer renderer;
			renderer = newGraphicsNodeRenderer(mNodeTree);
			mRenderElements.put(mNodeTree, renderer);
			mRendererTree = (RootGraphicsNodeRI) renderer;
			mRendererTree.setHashMap(mRenderElements);
			mRendererTree.clearPaintDirty();
		}
	}

	@Override
	public GraphicsNodeRenderer getGraphicsNodeRenderer(GraphicsNode node) {
		return mRenderElements.get(node);
	}

	@Override
	public void setGraphicsNodeValue(GraphicsNode node, NodeSequence selectedNodes, Integer value) {
		mRendererTree.setChildValues(node, selectedNodes, value);
	}

	@Override
	public void setGraphicsNodeVisible(NodeSequence changeNodes, Integer visible) {
		mRendererTree.setChildrenVisible(changeNodes, visible);
	}

	@Override
	public Bitmap exportBitmap(Rect params) {
		// The output size equals the rectangle's size, so both export scales are 1.
		return exportBitmap(params, params.width(), params.height());
	}

	@Override
	public Bitmap exportBitmap(Rect params, String keyword, String noteText) {
		mKeyword = keyword;
		mNoteText = noteText;
		// Resets the static CharNodeRI position counters before an export that uses the new
		// keyword and note text.
		CharNodeRI.mcurrentPosition = 0;
		CharNodeRI.mKeyPosition = 0;
		return exportBitmap(params, params.width(), params.height());
	}

	@Override
	public Bitmap exportBitmap(Rect params, int width, int height) {
		if (params == null || params.isEmpty()) {
			return null;
		}
		int left = params.left;
		int right = params.right;
		int top = params.top;
		int bottom = params.bottom;
		if (right <= left || bottom <= top) {
			return null;
		}

		// Example: a 100x50 rectangle exported at 200x200 gives widthScale 2 and heightScale 4.
		float widthScale = width / (float) (right - left);
		float heightScale = height / (float) (bottom - top);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// The draw filter clears the anti-alias and bitmap-filter flags from every paint used on
		// this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// After translating, scaling about (left, top) maps (left, top) to the bitmap origin and
		// (right, bottom) to (width, height).
		canvas.translate(-left, -top);
		canvas.scale(widthScale, heightScale, left, top);

		// When armed, the export transform replaces the view transform, and the export paint is
		// swapped in. drawRenderer then installs it on the tree through prepareDraw.
		if (isExportBitmap) {
			mExportViewTransform.set(mExportTransform);
			mExportInkPaint = mDrawPaint;
			mDrawPaint = mExportDrawPaint;
		} else
			mExportViewTransform.set(mViewTransform);
		if (mRendererTree != null) {
			canvas.save();
			canvas.concat(mExportViewTransform);
			drawRenderer(canvas);
			canvas.restore();
		}
		// Disarms the export, gives the export paint back its earlier density, and puts the normal
		// paint back on the root renderer so later draws do not keep the export paint.
		if (isExportBitmap) {
			isExportBitmap = false;
			mExportDrawPaint.setScreenDensity(mPaintDensity);
			mDrawPaint = mExportInkPaint;
			if (mRendererTree != null) {
				mRendererTree.setPaint(mDrawPaint);
			}
		}
		return bmp;
	}

	@Override
	public boolean exportBitmapToFile(Rect params, int width, int height, File file) {
		if (params == null || params.isEmpty()) {
			return false;
		}
		int left = params.left;
		int right = params.right;
		int top = params.top;
		int bottom = params.bottom;
		if (right <= left || bottom <= top) {
			return false;
		}

		float widthScale = width / (float) (right - left);
		float heightScale = height / (float) (bottom - top);
		Bitmap bmp = null;
		BufferedOutputStream bos = null;
		boolean ret = false;
		try {
			// RGB_565 has no alpha, so the bitmap is filled with white first. This path always
			// uses the view transform, never the export transform.
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);
			canvas.drawColor(Color.WHITE);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.translate(-left, -top);
			canvas.scale(widthScale, heightScale, left, top);

			if (mRendererTree != null) {
				canvas.save();
				canvas.concat(mViewTransform);
				drawRenderer(canvas);
				canvas.restore();
			}
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// ret stays false if any step throws. The stream is closed and the bitmap recycled in
			// every case.
			ret = bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bmp != null) {
				bmp.recycle();
			}
		}
		return ret;
	}

	@Override
	public LayoutInfo getLayoutInfo(TextBlockNode node) {
		GraphicsNodeRenderer renderer = getGraphicsNodeRenderer(node);
		// The renderer of a text block node is cast directly to LayoutInfo.
		if (renderer != null)
			return (LayoutInfo) renderer;
		return null;
	}

	/**
	 * setWindowBound replaces this reference with the caller's Rect. setCacheSize skips resizing
	 * the cache while that Rect is empty.
	 */
	private Rect mWindowBound = new Rect();

	@Override
	public void onInvalidate(RectF bounds) {
		// Null means the whole view. Example: a 1000x800 view with a view scale of 2 maps to
		// (0,0,500,400) in document coordinates.
		if (bounds == null) {
			bounds = new RectF(0, 0, mViewWidth, mViewHeight);
			getDocTransform(mDocTransform);
			mDocTransform.mapRect(bounds);
		}
		if (mCache != null) {
			mCache.invalidate(bounds);
		} else {
			// Without a cache, setOnInvalidateListener must have been called first, because
			// mInvlidateListener is used here without a null check.
			mInvlidateListener.onInvalidate(bounds);
		}
	}

	@Override
	public void setWindowBound(Rect windowBound) {
		mWindowBound = windowBound;
	}

	private EventListener mCacheEventListener = new EventListener() {
		@Override
		public void handleEvent(Event event) {
			// 创建要刷新的范围（不带stroke）
			RectF refreshBounds = new RectF();
			// 根据事件类型对其分类处理
			short eventType = event.getEventType();
			switch (eventType) {
			case 1:
				AttributeEvent afce = (AttributeEvent) event;
				DLInkRenderImpl.this.handleAttributeEvent(afce, refreshBounds);
				break;
			case 2:
				MutationEvent mte = (MutationEvent) event;
				DLInkRenderImpl.this.handleMutationEvent(mte, refreshBounds);
				break;
			case 4:
				BeforeChangedEvent bce = (BeforeChangedEvent) event;
				DLInkRenderImpl.this.handleBeforeChangedEvent(bce, refreshBounds);
				break;
			case 5:
				AttributeEvent bafce = (AttributeEvent) event;
				DLInkRenderImpl.this.handleBacthAttributeEvent(bafce, refreshBounds);
				break;
			default:
				break;
			}
			Log.print("refresh", "Start-- InkRenderer handleEvent event.getType = " + event.getEventType() + ", rect = " + refreshBounds.toString());
			if (!refreshBounds.isEmpty()) {
				DLInkRenderImpl.this.onInvalidate(refreshBounds);
			}
		}

	};

	private boolean mCacheEnable = true;

	@Override
	public void setCacheEnable(boolean enable) {
		// Disabling disposes the cache and keeps it null. Enabling creates a cache or clears the
		// existing one.
		mCacheEnable = enable;
		if (!mCacheEnable) {
			if (mCache != null) {
				mCache.dispose();
			}
			mCache = null;
		} else {
			initCache();
		}
	}

	@Override
	public void setScreenDensity(float density) {
		float[] tmp = new float[9];
		mViewTransform.getValues(tmp);
		// The density is divided by the length of the transformed x axis, hypot(scaleX, skewY), so
		// rotation does not change it. For example, density 2 at a view zoom of 2 becomes 1.
		density = density / (float) Math.hypot(tmp[Matrix.MSCALE_X], tmp[Matrix.MSKEW_Y]);
		mDrawPaint.setScreenDensity(density);
	}
	
	@Override
	public void setExportDrawTransform(float density) {
		float[] tmp = new float[9];
		mExportTransform.getValues(tmp);
		// Unlike setScreenDensity, this divides by MSCALE_X alone. It saves the export paint's
		// current density for exportBitmap to restore, then arms the one-time export.
		density = density / tmp[Matrix.MSCALE_X];
		mPaintDensity = mExportDrawPaint.getScreenDensity();
		mExportDrawPaint.setScreenDensity(density);
		isExportBitmap = true;
	}

}
