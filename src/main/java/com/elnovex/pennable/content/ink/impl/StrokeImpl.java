/*
 * Represents one ink stroke as a StrokeNode in the graphics tree. It is tied to its owning
 * InkObject, which decides whether the stroke still exists. Point data comes from the node's
 * stroke data and is cached on first read. move, rotate and scale build a new matrix from the
 * current transform and post-apply the change, with invalidate called before and after the new
 * transform is set. Timing, attributes, hit testing and the general transform methods throw
 * NotImplementedException.
 */
package com.elnovex.pennable.content.ink.impl;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.pennable.content.ink.DrawingAttributes;
import com.elnovex.pennable.content.ink.Ink;
import com.elnovex.pennable.content.ink.Stroke;
import com.elnovex.util.NotImplementedException;
import com.elnovex.widget.inkBrowser.gvt.StrokeNode;

/**
 * 
 * @internal
 */
public class StrokeImpl extends StrokeNode implements Stroke {

    /**
     * Null means the stroke is detached, and isDeleted then reports true.
     */
    protected InkObject mInk;
    /**
     * Null means the points have not been read yet. After the first getPoints call it holds the
     * cached array.
     */
    protected float[] mPoints = null;
    private static final float[] EMPTY_POINTS = new float[0];


    public StrokeImpl(Path path) {
        super(path);
        mInk = null;
    }
    
    public StrokeImpl(Ink ink) {
        // Any ink passed here must be an InkObject, or the cast throws ClassCastException. The
        // same applies to setInk.
        mInk = (InkObject)ink;
    }
    
    public float[] getPoints() {
    	// 需要确保返回一个数组，笔迹可能不包含数据。
    	if (mPoints == null) {
    		if (getStrokeData() == null) {
            	mPoints = EMPTY_POINTS;
            } else {
    			// Only the first result is cached, so stroke data that changes later is not
    			// reflected in what getPoints returns.
    			mPoints = getStrokeData().getPoints();
            }
    	}
    	return mPoints;
        
    }

    public long getDownTime() {
        throw new NotImplementedException();
    }

    public long getUpTime() {
        throw new NotImplementedException();
    }
    
    public DrawingAttributes getDrawingAttributes() {
        throw new NotImplementedException();
    }

    public void setDrawingAttributes(DrawingAttributes da) {
        throw new NotImplementedException();
    }
    
    public Ink getInk() {
        return mInk;
    }

    public void setInk(Ink ink) {
        mInk = (InkObject)ink;
    }

    public boolean isDeleted() {
        if (mInk == null) {
            return true;
        }
        else {
            // The stroke counts as deleted once its ink no longer reports it as present, even
            // though it still refers to that ink.
            return !mInk.exist(this);
        }
    }

    public RectF getBoundingBox() {
        return getGlobalBounds();
    }

    public boolean hitTest(float x, float y, float threshold) {
        throw new NotImplementedException();        
    }

    public void move(float dx, float dy) {

        Matrix mat  = this.getTransform();
        Matrix matres = new Matrix();
        // A null transform means identity, so the new Matrix starts from identity.
        if (mat != null) {
            matres.set(mat);
        }
        
        // invalidate runs once while the old transform is still set and once after the new one is
        // set.
        this.invalidate();
        matres.postTranslate(dx, dy);
        // A new Matrix object is passed instead of changing the one returned by getTransform.
        this.setTransform(matres);
        this.invalidate();
    }

    public void rotate(float degrees, float px, float py) {
        
        Matrix mat  = this.getTransform();
        Matrix matres = new Matrix();
        if (mat != null) {
            matres.set(mat);
        }
        
        this.invalidate();
        // Post-rotation turns the stroke about (px, py) in the coordinates the current transform
        // maps into, after any earlier transform.
        matres.postRotate(degrees, px, py);
        this.setTransform(matres);
        this.invalidate();
    }

    public void scale(float sx, float sy) {

        Matrix mat  = this.getTransform();
        Matrix matres = new Matrix();
        if (mat != null) {
            matres.set(mat);
        }        
        
        this.invalidate();
        // Scaling is about the origin (0, 0), so position scales too. For example, scale(2, 2)
        // moves a stroke at x = 10 to x = 20 and doubles its size.
        matres.postScale(sx, sy);
        this.setTransform(matres);
        this.invalidate();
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

}
