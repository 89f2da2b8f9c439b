/*
 * Editable composite node that adds a canvas size and an optional view box.
 */
package com.elnovex.eink.data.impl;

import android.graphics.RectF;

import com.elnovex.eink.data.CanvasGraphicsNode;

public class CanvasGraphicsNodeImpl extends FlattenableNode implements CanvasGraphicsNode {
	protected RectF viewBox;
	protected float canvasWidth;
	protected float canvasHeight;
	
	public CanvasGraphicsNodeImpl() {
		// Passing true makes getNodeSequence return an EditableImpl.
		super(true);
		canvasWidth = 0;
		canvasHeight = 0;
	}
	
	@Override
	public float getCanvasHeight() {
		return canvasHeight;
	}

	@Override
	public float getCanvasWidth() {
		return canvasWidth;
	}

	@Override
	public RectF getViewBox() {
		return viewBox;
	}

	@Override
	public void setCanvasSize(float width, float height) {
		canvasWidth = width;
		canvasHeight = height;
	}

	@Override
	public void setViewBox(RectF vb) {
		// Copies vb into a RectF owned by this node and reuses that RectF once it exists, so later
		// changes to the caller's rectangle do not reach this node. Null clears the view box, and
		// an equal rectangle changes nothing.
		if (vb != this.viewBox && (vb == null || !vb.equals(this.viewBox))) {
			if(vb == null)
				this.viewBox = null;
			else{
				if(this.viewBox == null)
					this.viewBox = new RectF();
				this.viewBox.set(vb);
			}
		}
	}
}
