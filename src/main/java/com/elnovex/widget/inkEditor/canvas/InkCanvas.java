/*
 * Coordinates painting and view updates for the ink editor around one PennableLayout.
 * paintComponent draws the Drawables registered per layer from BOTTOM_LAYER to TOP_LAYER, each
 * layer in insertion order, and their invalidateSelf calls reach the layout through the callback
 * set on registration. mViewMatrix, copied from the browser by updateViewMatrix, maps document
 * coordinates to view pixels and is read directly by the painters; mInvertMatrix maps back. The
 * constructor only sets up undo/redo and the layer lists. init must run before reset,
 * setCanvasSize or anything else that touches the selection or ink context, and dispose drops the
 * layout reference.
 */
package com.elnovex.widget.inkEditor.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.elnovex.pennable.content.ink.impl.InkObject;
import com.elnovex.pennable.widget.PennableLayout;
import com.elnovex.util.SwingUtilities;
import com.elnovex.widget.inkBrowser.InkBrowser;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;
import com.elnovex.widget.inkEditor.InkContext;
import com.elnovex.widget.inkEditor.selection.Selection;
import com.elnovex.widget.inkEditor.selection.SelectionListener;
import com.elnovex.widget.inkEditor.shapes.ShapeToolkit;
import com.elnovex.widget.inkEditor.undoRedo.UndoRedo;

import java.util.ArrayList;
import java.util.Set;

/**
 * InkCanvas is the central controller of the ink editor
 * This class contains:
 * 1. current selection status
 * 2. current ink document and its hosting environment
 * 3. canvas for all painting (drawing stroke, selection rings, current process painting, etc.)
 */
public class InkCanvas {
	
	private static final boolean DEBUG = false;

    public static final int BOTTOM_LAYER = 0;
    
    public static final int SELECTION_LAYER = 1;
    
    public static final int DRAW_LAYER = 2;
    
    public static final int TOP_LAYER = 3;
    
	/**
	 * Drawing order; each entry's value equals its index, and the array length sizes
	 * layerPainters.
	 */
	protected static int[] layers = new int[] { BOTTOM_LAYER, SELECTION_LAYER, DRAW_LAYER, TOP_LAYER };

    
	public Matrix mViewMatrix = new Matrix();
	public Matrix mInvertMatrix = new Matrix();
	
	public boolean mCache = false;
	
	protected UndoRedo undoRedo = null;
	
	protected Selection selection = null;
	protected InkContext mInkContext = null;

	private PennableLayout pennableLayout = null;
	
	//pure Document reference
	protected InkObject mInk = null;
	
	/**
	 * One list per layer id, so an id outside 0..3 indexes out of range.
	 */
	private ArrayList<Drawable>[] layerPainters;
	
	private static int counter;
	
	
	public InkCanvas(PennableLayout pennableLayout) {
		undoRedo = new UndoRedo(this);
        
		this.pennableLayout = pennableLayout;
		
		//painters
		layerPainters = new ArrayList[layers.length];
		layerPainters[0] = new ArrayList<Drawable>();
		layerPainters[1] = new ArrayList<Drawable>();
		layerPainters[2] = new ArrayList<Drawable>();
		layerPainters[3] = new ArrayList<Drawable>();
	}
	
	public void init() {
		// Selection and InkContext receive this canvas in their constructors, so they are created
		// here rather than in the constructor; the context's default shape module is then notified
		// of drawing mode.
		mInkContext = new InkContext(this) ;
		selection = new Selection(this);
		mInkContext.mDefaultShapeModule.notifyDrawingMode();
	}
	
	public void reset() {
		onCanvasSizeChanged();

		//全清空
		undoRedo.reset();
		
		selection.clearSelection();
	}
	
	public void clear() {
		// Drops every painter without clearing their callbacks, and removes all child views from
		// the layout.
		layerPainters[0].clear();
		layerPainters[1].clear();
		layerPainters[2].clear();
		layerPainters[3].clear();
		pennableLayout.removeAllViews();
	}
	
	public void updateInk() {
		mInk = (InkObject) pennableLayout.getInk();
	}
	
	public PennableLayout getPennableLayout() {
		return pennableLayout;
	}
	
	public InkObject getInk() {
		return mInk;
	}
	
	public void dispose() {
		// After this, invalidate and doRepaint return early and getSvgBrowser returns null; the
		// painter lists and the selection are left as they are.
		if (mInkContext != null) {
			mInkContext.dispose();
			mInkContext = null;
		}
		
		if (undoRedo != null) {
			undoRedo.dispose();
		}
		
		pennableLayout = null;
		undoRedo = null;
	}
	
	public void setCanvasSize(int maxWidth, int maxHeight) {
		// The new size reaches the browser before the view matrix is re-read, and the selection is
		// refreshed last, after the new matrix and the flush.
		pennableLayout.getBrowser().setCanvasSize(maxWidth, maxHeight);
		onCanvasSizeChanged();
		pennableLayout.getBrowser().flush();
		selection.refreshSelection(false);
	}
	
	public void paintComponent(Canvas g2) {
		// Later layers paint over earlier ones, so TOP_LAYER content ends up on top.
		int n = layers.length;
		for (int i = 0; i < n; i++) {
			for (Drawable p : layerPainters[i]) {
				p.draw(g2);
			}
		}
    }
    
    public boolean needPaint() {
        // True as soon as any layer holds a painter, so callers can skip paintComponent when all
        // four are empty.
        for(int i = 0, n = layers.length; i < n; i++) {
            if(layerPainters[i].size() > 0) {
                return true;
            }
        }
        return false;
    }
    
    public UndoRedo getUndoRedo() {
    	return this.undoRedo;
    }
    
    public Selection getSelection() {
    	return this.selection;
    }
    
    public Context getContext() {
    	return pennableLayout.getContext();
    }
    
    public InkContext getInkContext() {
		return mInkContext;
	}

    
	public InkBrowser getSvgBrowser() {
		if(pennableLayout == null) {
			return null;
		}
		return pennableLayout.getBrowser();
	}
	
	public void setSelectionListener(SelectionListener listener) {
		// One listener object handles both touch and hover events on the layout.
		pennableLayout.setOnTouchListener(listener);
		pennableLayout.setOnHoverListener(listener);
	}
	
	public void addView(View view, RectF dest) {
		// Rounds dest to whole pixels and places the view by its top-left margins with TOP|LEFT
		// gravity. Example: (10.4, 20.6, 110.4, 70.6) rounds to (10, 21, 110, 71), a 100x50 view
		// at margins 10, 21.
		Rect r = new Rect();
		dest.round(r);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(r.width(),
				r.height(), Gravity.TOP | Gravity.LEFT);
		lp.leftMargin = r.left;
		lp.topMargin = r.top;
		pennableLayout.addView(view, lp);
	}
	
	public void addView(View view) {
		pennableLayout.addView(view);
	}
	
	public void removeView(View view) {
		pennableLayout.removeView(view);
	}
	
	
	public void addLayerPaintListener(int layerId, Drawable painter) {
		// A painter already in the list is not added twice but is still invalidated; the layout as
		// callback receives its invalidateDrawable calls.
		if (painter != null) {
			ArrayList<Drawable> pL = layerPainters[layerId];
			if (pL != null && !pL.contains(painter)) {
				pL.add(painter);
				painter.setCallback(pennableLayout);
			}
			painter.invalidateSelf();
		}
	}
	
    
    public void removePaintListener(Drawable painter ) {
    	if(painter != null) {

    		// Invalidates while the callback is still set, so the area the painter covered is
    		// repainted, then detaches it and removes it from whichever layer holds it.
    		painter.invalidateSelf();
    		painter.setCallback(null);
    		try {
    			layerPainters[BOTTOM_LAYER].remove(painter);
    			layerPainters[SELECTION_LAYER].remove(painter);
    			layerPainters[DRAW_LAYER].remove(painter);
    			layerPainters[TOP_LAYER].remove(painter);
    		} catch(Exception e) {}
    	}
    }
    
    public void removePaintListener(int layerId, Drawable painter ) {
    	if(painter != null) {
    		painter.invalidateSelf();
    		painter.setCallback(null);
    		// An out-of-range layerId throws here and is swallowed, leaving the painter detached
    		// but still listed in its actual layer.
    		try {
    			layerPainters[layerId].remove(painter);
    		} catch(Exception e) {
    		}
    	}
    }
    
    public void doRepaint(RectF region) {
    	if (pennableLayout == null) {
			return;
		}
    	// On the event-dispatch thread it invalidates directly and elsewhere it posts the
    	// invalidation; a null region repaints the whole layout, and any other region is rounded
    	// outward to whole pixels.
    	if(region == null) {
    		if(SwingUtilities.isEventDispatchThread()) {
    			pennableLayout.invalidate();
    		} else {
    			pennableLayout.postInvalidate();
    		}
    	} else {
    		Rect rect = new Rect();
    		region.roundOut(rect);
    		if(SwingUtilities.isEventDispatchThread()) {
    			pennableLayout.invalidate(rect);
    		} else {
    			pennableLayout.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
    		}
    	}
    }
    
    /**
     * Scratch rectangle reused by the four-float overload.
     */
    private RectF invalidRect = new RectF();
    public void invalidate(float l, float t, float r, float b) {
    	invalidRect.set(l, t, r, b);
    	invalidate(invalidRect);
    }
    
    /**
     * Unlike doRepaint it never checks the thread, and Android's View.invalidate must be called on
     * the UI thread.
     */
    public void invalidate(RectF region) {
    	if(pennableLayout == null) {
    		return;
    	}
    	if(region == null) {
    		pennableLayout.invalidate();
    	} else {
    		Rect rect = new Rect();
    		region.roundOut(rect);
    		pennableLayout.invalidate(rect);
    	}
    }
    
    public void enqueue(final Runnable runnable, final Set<GraphicsNode> targetNodes, boolean delay) {
    	
    	// Without delay, or when already on the event-dispatch thread, the runnable runs at once
    	// in the caller's thread; with delay from another thread it is handed to
    	// SwingUtilities.invokeLater and both run and repaint happen there. A null runnable does
    	// nothing, and targetNodes must not be null.
    	if(runnable != null) {
    		
    		boolean isEDT = SwingUtilities.isEventDispatchThread();
    		
    		if(!delay || isEDT) {
    			if(isEDT) {
    				invalidate(computeDirtyRect(runnable, targetNodes));
    			} else {
    				doRepaint(computeDirtyRect(runnable, targetNodes));
    			}
    		} else {
    			SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						invalidate(computeDirtyRect(runnable, targetNodes));
					}
    			});
    			
    		}
    	}
    }
    
    private RectF computeDirtyRect(Runnable r, Set<GraphicsNode> targetNodes) {
    	// Unions each node's bounds before and after running r, so both the vacated and the newly
    	// covered area repaint, then maps the union into view pixels. Example: a node moved from
    	// (10,10,50,50) to (60,10,100,50) gives (10,10,100,50), and a view scale of 2 turns that
    	// into (20,20,200,100). Starting empty works because RectF.union copies the first
    	// non-empty bound, and null bounds are skipped.
    	RectF dirtyBounds = new RectF();
    	for (GraphicsNode node : targetNodes) {
    		node.invalidate();
    		RectF bound = ShapeToolkit.getNodeBounds(node);
    		if (bound != null) {
    			dirtyBounds.union(bound);
    		}
    	}

		r.run();

    	for (GraphicsNode node : targetNodes) {
    		RectF bound = ShapeToolkit.getNodeBounds(node);
    		if (bound != null) {
    			dirtyBounds.union(bound);
    		}
    	}
    	mViewMatrix.mapRect(dirtyBounds);
    	
    	return dirtyBounds;
	}
	
	public float mScaleX;
	public float mScaleY;

	private PointF scalePoint = new PointF();
	
	public void updateViewMatrix() {
	    // Copies scale and view transform from the browser; if the view matrix cannot be inverted,
	    // invert returns false and mInvertMatrix keeps its previous value.
	    pennableLayout.getBrowser().copyScale(scalePoint);
	    mScaleX = scalePoint.x;
        mScaleY = scalePoint.y;
        
        pennableLayout.getBrowser().copyViewTransform(mViewMatrix);
        mViewMatrix.invert(mInvertMatrix);
	}

	protected void onCanvasSizeChanged() {
		updateViewMatrix();
	}
}
