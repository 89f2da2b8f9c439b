/*
 * Connects an ink's node tree to a cache and to its screen callback. setData registers the cache
 * as the ink's tree-switch listener and installs a repaint handler on the tree's root. That
 * handler passes whole-node changes to the subclass only. Dirty areas go to the subclass first and
 * then to the callback, mapped from document to screen coordinates. When the ink switches trees,
 * the handler moves to the new root and everything is repainted.
 */
package com.elnovex.widget.inkBrowser.cache;

import android.graphics.RectF;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.content.ink.impl.RendererImpl;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.RootGraphicsNode;
import com.elnovex.widget.inkBrowser.gvt.event.GraphicsNodeInvalidateHandler;

/**
 * Base of the caches: holds the ink and the renderer, takes the repaint requests of the ink's
 * node tree (document coordinates) into {@link #invalidate(RectF)} and passes them on to the
 * callback mapped to the screen, and follows the tree when the ink swaps it.
 */
public abstract class AbstractCache implements Cache {
	protected InkObject mData;
	protected RendererImpl mRendererImpl;
	protected Callback mCallback;

	private final GraphicsNodeInvalidateHandler treeHandler = new GraphicsNodeInvalidateHandler() {
		public void invalidate(GraphicsNode node) {
			AbstractCache.this.invalidate(node);
		}

		public void invalidate(RectF dirtyArea) {
			AbstractCache.this.invalidate(dirtyArea);
			fireInvalidate(dirtyArea);
		}
	};

	public void setData(InkObject data) {
		// Setting the same ink again does nothing, so the cache is never registered twice.
		if (mData == data) {
			return;
		}
		if (mData != null) {
			// The old ink stops reporting switches before the new one is taken.
			mData.removeGVTSwitchListener(this);
		}
		mData = data;
		if (mData != null) {
			mData.addGVTSwitchListener(this);
			attachTree();
		}
		// Any change of ink, including a change to null, marks the whole cache dirty.
		invalidate((RectF) null);
	}

	public void setRenderer(RendererImpl rendererImpl) {
		if (mRendererImpl == rendererImpl) {
			return;
		}
		mRendererImpl = rendererImpl;
		if (mRendererImpl != null) {
			mRendererImpl.addListener(this);
		}
		invalidate((RectF) null);
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void onSwitchStarted() {
	}

	/**
	 * The ink has a new tree: its repaint requests come here from now on, and all of it is dirty.
	 */
	public void onSwitchCompleted() {
		attachTree();
		invalidate((RectF) null);
		fireInvalidate(null);
	}

	private void attachTree() {
		RootGraphicsNode root = mData.getGVTTree();
		if (root != null) {
			root.setInvalidateHandler(treeHandler);
		}
	}

	/**
	 * Tells the callback which screen area to redraw; for null (all of it) that is the canvas
	 * rect of the tree, as the callback's listeners take no null.
	 */
	private void fireInvalidate(RectF dirtyArea) {
		if (mCallback == null) {
			return;
		}
		RectF screen;
		// A full repaint, or having no renderer to map with, falls back to the tree's whole canvas
		// rect. With no tree or no svg node, nothing is sent.
		if (dirtyArea == null || mRendererImpl == null) {
			RootGraphicsNode root = mData == null ? null : mData.getGVTTree();
			if (root == null || root.getSVGNode() == null) {
				return;
			}
			screen = new RectF(root.getSVGNode().getCanvasRect());
		} else {
			// The area is copied before mapping, so the rect that came from the tree is left
			// unchanged.
			screen = new RectF(dirtyArea);
			mRendererImpl.getDoc2ScreenTransform().mapRect(screen);
		}
		mCallback.invalidate(screen);
	}
}
