/*
 * Abstract renderer for one GraphicsNode that builds an attribute set from the node's attributes
 * and derives from it a transform (Transform attributes), a paint (CharacterStyle attributes) and
 * visibility. Outline, paint and transform are cached and recomputed lazily; bits in flags mark
 * which caches are dirty, each getter clears its own bit, and every attribute change or setData
 * sets all of them. draw checks both kinds of visibility, lets prepareDraw run, applies the
 * transform and calls the subclass's drawContent unless the bounds are culled. Layout changes and
 * invalidated rectangles travel upward through the parent composite.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.renderer.CompositeGraphicsNodeRenderer;
import com.elnovex.eink.renderer.GraphicsNodeRenderer;
import com.elnovex.eink.renderer.OnInvalidateListener;
import com.elnovex.eink.style.CharacterStyle;
import com.elnovex.eink.style.InkPaint;
import com.elnovex.eink.style.Transform;
import com.elnovex.eink.style.Visibility;
import com.elnovex.eink.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphicsNodeRI implements GraphicsNodeRenderer {
    
    /**
     * Dirty bits sit in bits 24 to 27 of flags, and each one is cleared by the code that rebuilds
     * its cached value.
     */
    static final int FLAG_BOUNDS_DIRTY = 1 << 24;
    static final int FLAG_OUTLINE_DIRTY = 1 << 25;
    static final int FLAG_PAINT_DIRTY = 1 << 26;
    static final int FLAG_TRANSFORM_DIRTY = 1 << 27;
    
    /**
     * Bounds plus outline: the pair markLayoutDirty sets on this node and on every ancestor.
     */
    static final int FLAG_CHILD_DIRTY = FLAG_BOUNDS_DIRTY | FLAG_OUTLINE_DIRTY;
    static final int FLAG_ALL_DIRTY = FLAG_BOUNDS_DIRTY | FLAG_OUTLINE_DIRTY
            | FLAG_PAINT_DIRTY | FLAG_TRANSFORM_DIRTY;

	private GraphicsNode data;
    /**
     * Null until setData receives a non-null node; the attribute methods call it directly, so
     * setData with real data must come first.
     */
    protected AttributeSet attributes = null;
	/**
	 * Result of the last getTransform rebuild; null means the node has no transform.
	 */
	private Matrix transform;
	protected int flags;
    private OnInvalidateListener invalidateListener;
	protected CompositeGraphicsNodeRI parent;
	private InkPaint paint;
	/**
	 * Either a styled copy of paint or paint itself when no character style changed anything;
	 * rebuilt only when FLAG_PAINT_DIRTY is set.
	 */
	private InkPaint cachedPaint;
	private Path outline;
	/**
	 * Set through setVisibleNotByAttribute; only the value 1 allows drawing, separately from the
	 * Visibility attribute.
	 */
	private int visibleState = 1;
	
	GraphicsNodeRI() {
		markAllDirty();
	}

    GraphicsNodeRI(GraphicsNode data) {
        setData(data);
    }

	/**
	 * Returns a new array holding the non-null entries in order; a null input yields an empty
	 * array.
	 */
	private Object[] filterNonNull(Object[] in) {
		List<Object> out = new ArrayList<Object>();
		if (in != null) {
			for (int i=0; i<in.length; i++) {
				if (in[i] != null) out.add(in[i]);
			}
		}
		
		return out.toArray(new Object[0]);
	}
	

	private void clearPaintDirty() {
		flags &= ~FLAG_PAINT_DIRTY;
	}

	/**
	 * Compared by reference, so passing the same InkPaint object again does not mark the paint
	 * dirty; the return value reports whether it was replaced.
	 */
	protected boolean setPaint(InkPaint paint) {
		if (paint != this.paint) {
			this.paint = paint;
			markPaintDirty();
			return true;
		}
		
		return false;
	}

	protected abstract RectF getBounds();
	
	protected void markAllDirty() {
		flags |= FLAG_ALL_DIRTY;
	}

	/**
	 * Recurses up to the root, so every ancestor's bounds and outline are also marked stale.
	 */
	protected void markLayoutDirty() {
	    if (parent != null) {
	        parent.markLayoutDirty();
	    }
	    flags |= FLAG_CHILD_DIRTY;
	}
	
	@Override
	public void dispose() {
		setData(null);
		invalidateListener = null;
		parent = null;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Both the Visibility attribute and visibleState must allow drawing.
		if (!isVisible() || !isVisibleByState()) {
			return;
		}
		
		// Runs before getBounds so a subclass can remeasure and dirty its bounds first.
		prepareDraw();
		
		RectF bounds = getBounds();
		if (bounds == null) {
			return;
		}
		
		Matrix transform = getTransform();
		boolean restore = (transform != null);
		
		if (restore) {
			canvas.save();
			canvas.concat(transform);
		}
		
		// Tested after concat, so bounds are compared in this node's local coordinates.
		if (!canvas.quickReject(bounds, Canvas.EdgeType.BW)) {
			drawContent(canvas, getPaint());
		}
		
		if (restore) {
			canvas.restore();
		}
	}

	@Override
	public void prepareDraw(){
		
	}
	protected void markPaintDirty() {
		flags |= FLAG_PAINT_DIRTY;
	}

	protected void markTransformDirty() {
		flags |= FLAG_TRANSFORM_DIRTY;
	}

	protected boolean isVisible() {
		Visibility v = getAttribute(Visibility.class);
		// Only an explicit VISIBILITY_INVISIBLE value hides the node; no Visibility attribute
		// means visible.
		return (v == null || v.getValue() != Visibility.VISIBILITY_INVISIBLE);
	}

	@Override
	public void removeAttribute(Object value) {
		attributes.remove(value);
		markAllDirty();
	}


	@Override
	public void replaceAttributes(Object[] values) {
	    attributes.replace(values);
	    markAllDirty();
	}

	@Override
	public void setAttribute(Object value) {
		attributes.set(value);
		markAllDirty();
	}
	
	@Override
	public void setAttributes(Object[] values) {
	    if (values == null) {
	        return;
	    }
		Object[] filteredValues = filterNonNull(values);
		// The filtered array only decides whether set is called; the original array is what gets
		// passed, and all caches are marked dirty either way.
		if (filteredValues != null && filteredValues.length > 0) {
		    attributes.set(values);
		}
		markAllDirty();
	}

    @Override
    public <T> T getAttribute(Class<T> type) {
        return attributes.get(type);
    }
    
    @Override
    public <T> T[] getAttributes(Class<T> type) {
        return attributes.getAll(type);
    }

	public GraphicsNode getData() {
		return data;
	}

	@Override
	public Path getOutline() {
		// The outline is the bounds rectangle, rebuilt only when dirty; the Path is rewound and
		// reused, and null bounds give a null outline.
		if ((flags & FLAG_OUTLINE_DIRTY) != 0) {
			RectF bounds = getBounds();
			if (bounds != null) {
				if (outline == null) {
				    outline = new Path();
				} else {
				    outline.rewind();
				}
				outline.addRect(bounds.left, bounds.top, bounds.right, bounds.bottom, Path.Direction.CW);
			} else {
				outline = null;
			}
			
			flags &= ~FLAG_OUTLINE_DIRTY;
		}

		return outline;
	}

	@Override
	public CompositeGraphicsNodeRenderer getParent() {
		return parent;
	}

	protected boolean isVisibleByState() {
		return visibleState == 1;
	}
	
	@Override
	public void invalidate() {
	    invalidate(null);
	}

	@Override
	public RectF measure(boolean flush, boolean applyChild) {
		RectF bounds = getBounds();
		if(bounds == null)
			return null;
		RectF transformedBounds = new RectF(bounds);
		// With applyChild true the result is a copy of the untransformed bounds; with false it is
		// mapped through this node's own transform.
		if (!applyChild) {
			Matrix nodeMatrix = getTransform();

			if (nodeMatrix != null) {
				nodeMatrix.mapRect(transformedBounds);
			}
	
		}
		return transformedBounds;

	}


	@Override
	public void setData(GraphicsNode data) {
		this.data = data;
		// A null node leaves attributes as they were.
		if (this.data != null){
			attributes = new AttributeSet(this.data.getAttributeSet());
		}
		markAllDirty();
	}

	@Override
	public void setDefaultAttributes(Object[] values) {
		
	}

    @Override
    public void setOnInvalidateListener(OnInvalidateListener listener) {
        this.invalidateListener = listener;
    }

	@Override
	public void setVisibleNotByAttribute(int visible) {
		visibleState = visible;
		
	}


	@Override
	public void invalidate(RectF r) {
        if (r == null) {
            r = new RectF(getBounds());
        }
	    // A listener returning true stops propagation; otherwise the rectangle is mapped in place
	    // by this node's transform into parent coordinates before the parent is told.
	    boolean intercept = (invalidateListener != null) ? invalidateListener
                .onInvalidate(r) : false;
        
	    if (!intercept && r != null && parent != null) {
	        Matrix transform = getTransform();
	        if (transform != null) {
	            transform.mapRect(r);
	        }
            
	        parent.invalidateChild(this, r);
	    }
	}

	protected abstract void drawContent(Canvas cavans, InkPaint paint);

	/**
	 * Example: with no paint and no style changes a fresh default InkPaint is returned; with a
	 * paint and no changes the paint object itself is returned; if a style changes it, the
	 * modified copy is returned.
	 */
	protected InkPaint getPaint() {
		if ((flags & FLAG_PAINT_DIRTY) != 0) {
		    cachedPaint = (paint == null) ? new InkPaint() : new InkPaint(paint);
			boolean overridden = applyCharacterStyles(cachedPaint);
			if (!overridden && paint != null) {
				cachedPaint = paint;
			}
			clearPaintDirty();
		}

		return cachedPaint;
	}

	/**
	 * Applies Character Styles to the paint.
	 * 
	 * @return true if any style changed the paint.
	 */
	protected boolean applyCharacterStyles(InkPaint paint) {
		CharacterStyle[] cs = getAttributes(CharacterStyle.class);
		boolean overroote = false;
		if(cs!=null){
			for(int i=0;i<cs.length;i++){
				// updateDrawState is called before the || test, so every style is applied even
				// after one has already reported a change.
				if(cs[i].updateDrawState(paint)||overroote)
					overroote =true;
			}
		}
		return overroote;
	}
	
	protected void replaceData(GraphicsNode data){
		setData(data);
		// Unlike setData, this also marks this node and its ancestors layout dirty.
		markLayoutDirty();
	}
	/**
	 * Transform attributes are combined in order with preConcat, so later entries act on points
	 * first; for example, translate T then scale S gives T·S, scaling before translating. A single
	 * entry's matrix is used as is, and each further step writes into a new Matrix.
	 */
	protected Matrix getTransform() {
		if ((flags & FLAG_TRANSFORM_DIRTY) != 0) {
		    Matrix transform = null;
		    Transform[] transforms = getAttributes(Transform.class);
		    if (transforms != null) {
		        for (int i=0; i<transforms.length; i++) {
		            Matrix innerMatrix = transforms[i].getValue();
		            if (transform==null) {
		                
		                transform =  innerMatrix;
		            }else{
		                
		                transform = new Matrix(transform);
		                transform.preConcat(innerMatrix);
		            
		            }
		        }
		        
            }
		    setTransform(transform);
		    flags &= ~FLAG_TRANSFORM_DIRTY;
		}
		
		return transform;
	}

	private void setTransform(Matrix matrix) {
        // Covers null on either side; equal matrices do not mark the parent's layout dirty.
        boolean different = (matrix != transform) && (matrix == null || !matrix.equals(transform));
        if (different) {
            transform = matrix;
            if (parent != null) {
                parent.markLayoutDirty();
            }
        }
	}	
}
