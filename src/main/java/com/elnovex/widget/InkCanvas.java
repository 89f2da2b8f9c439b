/*
 * Keeps four ordered layers of Drawables for an InkView and paints them from BOTTOM_LAYER up to
 * TOP_LAYER, so drawables in later layers cover earlier ones. Adding a drawable makes the InkView
 * its callback, so its invalidateSelf requests reach the view; removing it clears that callback.
 * Child views are placed in the InkView through FrameLayout margins taken from a rounded
 * rectangle, and float dirty rectangles are turned into pixel rectangles before the view is
 * invalidated.
 */
package com.elnovex.widget;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class InkCanvas implements DrawableLayers {
	public static final int BOTTOM_LAYER = 0;   
	public static final int SELECTION_LAYER = 1;
	public static final int DRAW_LAYER = 2;
	public static final int TOP_LAYER = 3;
	
    /**
     * Layer constants double as indexes into layers, so each must stay between 0 and the array
     * length minus one.
     */
    protected static int[] LAYER_IDS = new int[] { BOTTOM_LAYER, SELECTION_LAYER,DRAW_LAYER, TOP_LAYER };
	private InkView inkView;
	private ArrayList<Drawable>[] layers;
	private RectF dirtyRect = new RectF();
	
    public Matrix mInvertMatrix = new Matrix();
    public Matrix mViewMatrix = new Matrix();
	
	public InkCanvas(InkView inkView){
		this.inkView = inkView;
		layers = new ArrayList[LAYER_IDS.length];
		for(int i=0;i<layers.length;i++){
			layers[i] = new ArrayList<Drawable>();
		}
	}
	
	/**
	 * layer must be one of the layer constants or the array access throws; a drawable already in
	 * that layer is not added twice but is still invalidated. The same drawable may sit in several
	 * layers and is then painted once per layer.
	 */
	public void addDrawable(int layer,Drawable drawable){
		if (drawable != null) {
			ArrayList<Drawable> drawables = layers[layer];
			if (drawables != null && drawables.contains(drawable) == false) {
				drawables.add(drawable);
				drawable.setCallback(this.inkView);
			}
			drawable.invalidateSelf();
		}
	}
	public void addView(View view, RectF initialWorldBounds){
		Rect initialBounds = new Rect();
		// round moves each edge to the nearest integer, e.g. left 10.4 and right 50.6 give left 10
		// and width 41, which become the margin and size of a top-left aligned child.
		initialWorldBounds.round(initialBounds);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(initialBounds.width(), initialBounds.height(), Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = initialBounds.left;
        lp.topMargin = initialBounds.top;
        inkView.addView(view, lp);
	}
	
	public void clear() {
		layers[BOTTOM_LAYER].clear();
		layers[SELECTION_LAYER].clear();
		layers[DRAW_LAYER].clear();
		layers[TOP_LAYER].clear();
		inkView.removeAllViews();
	}

	public void dispose() {
		inkView = null;
	}
	
	public InkView getInkView() {
		return inkView;
	}
	
	public void invalidate(float left, float top, float right, float bottom) {
		this.dirtyRect.set(left, top, right, bottom);
		this.invalidate(dirtyRect);
	}

	public boolean needPaint(){
		for(int i=0;i<LAYER_IDS.length;i++){
			if(layers[i].size()>0)
				return true;
		}
		return false;
	}
	
	public void paintComponent(Canvas canvas){
		for(int i=0;i<LAYER_IDS.length;i++){
			ArrayList<Drawable> drawables = layers[i];
			for (final Drawable drawable : drawables) {
				drawable.draw(canvas);
			}
		}
	}
	
	/**
	 * Removes from all four layers, so the caller need not know which one holds the drawable; it
	 * is invalidated before its callback is dropped so that its old area is still redrawn.
	 */
	public void removeDrawable(Drawable drawable){
		if (drawable != null) {
			drawable.invalidateSelf();
			drawable.setCallback(null);
			try {
				layers[BOTTOM_LAYER].remove(drawable);
				layers[SELECTION_LAYER].remove(drawable);
				layers[DRAW_LAYER].remove(drawable);
				layers[TOP_LAYER].remove(drawable);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void removeDrawable(int layerid,Drawable drawable){
        if (drawable != null) {

            drawable.invalidateSelf();
            drawable.setCallback(null);
            try{	
            	layers[layerid].remove(drawable);
			}catch (Exception e) {
			}
		}
	}
	public void removeView(View view) {
		inkView.removeView(view);
	}

	public void invalidate(RectF dirtyRect) {
		if (dirtyRect == null) {
			inkView.invalidate();
		} else {
			Rect invalidRect = new Rect();
			// roundOut grows the rectangle to whole pixels, e.g. 1.2 to 3.7 becomes 1 to 4, so no
			// partly covered pixel is left stale; a null rectangle invalidates the whole view.
			dirtyRect.roundOut(invalidRect);
			inkView.invalidate(invalidRect);
		}
	}

	public void addView(View view) {
		inkView.addView(view);
	}

}
