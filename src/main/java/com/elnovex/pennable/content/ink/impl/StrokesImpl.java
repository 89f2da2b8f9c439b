/*
 * Holds an ordered list of Stroke objects that share one InkObject, together with a cached
 * bounding box marked by a dirty bit. Adding through the list's add(Stroke) refuses strokes from a
 * different ink and marks the box dirty. getBoundingBox rebuilds the box only when that bit is
 * set. move, rotate and scale apply to each stroke in list order. getStrokesAt filters by
 * rectangle or region into a new StrokesImpl on the same ink, or returns null when nothing
 * matches. Event, user-data, hit-test and attribute methods throw NotImplementedException.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.ExtendedProperties;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.pennable.content.ink.Strokes;
import com.elnovex.pennable.content.ink.StrokesEventListener;
import com.elnovex.pennable.content.ink.UserData;
import com.elnovex.util.NotImplementedException;
import com.elnovex.widget.inkBrowser.gvt.GraphicsNode;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @internal
 */
public class StrokesImpl implements Strokes {

	/**
	 * It is a non-static inner class, so add can read the enclosing mInk and set the enclosing
	 * dirty flag.
	 */
	private class StrokeList extends ArrayList<Stroke> {
		private static final long serialVersionUID = 2041915955570396032L;
		private static final int INITIAL_CAPACITY = 8;
        /**
         * ArrayList's copy constructor does not go through add, so copied strokes skip the ink
         * check and do not mark the box dirty. The callers mark it themselves.
         */
        public StrokeList(ArrayList<Stroke> s){
            super(s);
        }
        public StrokeList(){
            super(INITIAL_CAPACITY);
        }
		@Override
		public boolean add(Stroke s) {
            // Rejects a stroke only when both inks are non-null and different. A null ink on
            // either side is accepted.
            if (mInk != s.getInk()  && mInk != null && s.getInk() != null)
			    throw new RuntimeException("can not add to Stokres because of different InkObject!");
            // Only this single-element add marks the box dirty. Changes through other list
            // methods, or through the list from getStrokeData, leave the cached box as it is.
            markBoundingBoxDirty();
			return super.add(s);
		}
		
	}

    private final static int BOUNDING_BOX_DIRTY_FLAG = 0x1;
    protected InkObject mInk;
    protected StrokeList mStrokes;
    /**
     * Starts as (0,0,0,0), the empty rectangle, which is the correct box for an empty collection.
     */
    protected RectF mBoundingBoxF = new RectF();
    /**
     * The bit flags that remember if cached values are invalid such as:
     * {@link #BOUNDING_BOX_DIRTY_FLAG}
     */
    protected int mDirtyFlags;

    // create a copy of the given list when creating a new Strokes object
    public StrokesImpl(Ink inkObject, ArrayList<Stroke> list){
        this.mInk = (InkObject)inkObject;
        // A null list gives an empty collection whose box is already correct, so no dirty mark is
        // needed.
        if(list == null){
            mStrokes = new StrokeList();
        }else{
            // The list itself is copied, but the Stroke objects are shared with the caller.
            mStrokes = new StrokeList(list);
            markBoundingBoxDirty();
        }        
    }

    /**
     * Clone strokes
     */
    private StrokesImpl(StrokesImpl strokes) {
        // The copy shares the ink and the Stroke objects but gets its own list, dirty flags and
        // box. The cached box is copied only while it is valid.
        mInk = strokes.mInk;
        mStrokes = new StrokeList(strokes.mStrokes);
        this.mDirtyFlags = strokes.mDirtyFlags;
        if((mDirtyFlags & BOUNDING_BOX_DIRTY_FLAG) == 0) {
            mBoundingBoxF.set(strokes.mBoundingBoxF);
        }
    }
    public StrokesImpl() {
    	this(null, null);
    }
    public StrokesImpl(Ink inkObject){
        this(inkObject, null);
    }

    public void dispose() {
        // Afterwards mStrokes is null, so any method that reads the list throws
        // NullPointerException.
        mInk = null;
        mStrokes = null;
    }

    public List<Stroke> getStrokeData(){
        // Returns the live list, not a copy.
        return mStrokes;
    }

    public RectF getBoundingBox(){
        if((mDirtyFlags & BOUNDING_BOX_DIRTY_FLAG) != 0) {
            // RectF.union replaces an empty rectangle with its argument, so the result does not
            // stretch to the origin. For example, (10,10,20,20) and (30,5,40,15) give
            // (10,5,40,20).
            mBoundingBoxF.setEmpty();
            for(Stroke s: mStrokes) {
            	mBoundingBoxF.union(s.getBoundingBox());
            }
            mDirtyFlags &= ~BOUNDING_BOX_DIRTY_FLAG;
        }
        // A copy is returned so that callers cannot change the cache.
        return new RectF(mBoundingBoxF);
    }

    public Ink getInk() {
        return mInk;
    }

    //region StrokesEventListener
    public StrokesEventListener getStrokesEventListener() {
        throw new NotImplementedException();
    }
    
    public StrokesEventListener setStrokesEventListener(StrokesEventListener listener) {
        throw new NotImplementedException();
    }
    //endregion

    //region UserData
    public ExtendedProperties getPersistentUserData(){
        throw new NotImplementedException();
    }

    public UserData getTemporaryUserData(){
        throw new NotImplementedException();
    }
    //endregion

    //region ITransform
    public void move(float dx, float dy) {
        // Each stroke transforms itself, and this collection's dirty flag is left as it is.
        for (int i=0 ; i<mStrokes.size() ; i++) {
            mStrokes.get(i).move(dx, dy);
        }
    }

    public void rotate(float degrees, float px, float py) {
        for (int i=0 ; i<mStrokes.size() ; i++) {
            mStrokes.get(i).rotate(degrees, px, py);
        }
    }

    public void scale(float sx, float sy) {
        for (int i=0 ; i<mStrokes.size() ; i++) {
            mStrokes.get(i).scale(sx, sy);
        }
    }

    public void scaleToRect(RectF rect) {
        throw new NotImplementedException();
    }

    public void transform(Matrix tr) {
        throw new NotImplementedException();
    }

    public void transform(Matrix tr, boolean isSave) {
        throw new NotImplementedException();
    }
    //endregion
    public boolean hitTest(float x, float y, float threshold) {
        throw new NotImplementedException();
    }

    /**
     * Get a copy of the {@link Strokes}
     */
    public Strokes getCopy(){
        // Uses the private copy constructor, so a valid cached box carries over without being
        // recomputed.
        return new StrokesImpl(this);
    }

    public Strokes getStrokesAt(RectF rectF) {
    	ArrayList<Stroke> newStrokes = new ArrayList<Stroke>(mStrokes.size());
    	for (Stroke s : mStrokes) {
    		// Each stroke must also be a GraphicsNode, or this cast throws ClassCastException.
    		GraphicsNode gn = (GraphicsNode)s;
            // Uses mostlyInArea, not plain intersection, so a stroke only partly inside the
            // rectangle may be left out.
            if(gn.mostlyInArea(rectF)){
    			newStrokes.add(s);
    		}
    	}
    	// Returns null, not an empty collection, when nothing matches. A non-empty result comes
    	// from the list constructor, so its box starts dirty.
    	return newStrokes.isEmpty() ? null : new StrokesImpl(mInk, newStrokes);
    }

    public Strokes getStrokesAt(Region region) {
        ArrayList<Stroke> newStrokes = new ArrayList<Stroke>(mStrokes.size());
        for (Stroke s : mStrokes) {
            GraphicsNode gn = (GraphicsNode)s;
            // Here any intersection with the region is enough to select the stroke.
            if (gn.intersects(region)) {
                newStrokes.add(s);
            }
        }
        return newStrokes.isEmpty() ? null : new StrokesImpl(mInk, newStrokes);
    }

    public void modifyDrawingAttributes(DrawingAttributes da) {
        throw new NotImplementedException();
    }

    private void markBoundingBoxDirty() {
        mDirtyFlags |= BOUNDING_BOX_DIRTY_FLAG;
    }

	
}
