/*
 * Draws the text of a HandwritingTextNode's character node as a box that a parent can lay out.
 * measure sizes the box from the paint's text width and text height, and prepareDraw remeasures
 * before each draw, dirtying bounds and outline only when the size changed. layout stores an
 * offset that getTransform appends after the node's own transform, and drawContent places the text
 * at the box's top left, shifted down by a baseline offset.
 */
package com.elnovex.eink.renderer.impl;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.data.HandwritingTextNode;
import com.elnovex.eink.renderer.CompositeGraphicsNodeRenderer;
import com.elnovex.eink.renderer.Layoutable;
import com.elnovex.eink.style.InkPaint;

public class HandwritingWordNodeRI extends CompositeGraphicsNodeRI implements
		Layoutable {
	private float layoutX;
	private float layoutY;
	/**
	 * -1 until measure first runs.
	 */
	private float desiredWidth = -1f;
	private float desiredHeight = -1f;
	private Matrix layoutTransform;
	private boolean needsMeasure;
	private Path outline;
	private RectF bounds;

	HandwritingWordNodeRI(GraphicsNode data) {
		super(data);
	}

	@Override
	protected void replaceData(GraphicsNode data) {
		super.replaceData(data);
		
		// A changed node may change this word's size, so a LayoutGraphicNodeRenderer parent is
		// told to redo its layout.
		CompositeGraphicsNodeRenderer gnr = this.getParent();
		if(gnr instanceof LayoutGraphicNodeRenderer)
			((LayoutGraphicNodeRenderer)gnr).invalidateLayout();
	}
	@Override
	protected Matrix getTransform() {
		if ((flags & FLAG_TRANSFORM_DIRTY) != 0) {
			Matrix nodeMatrix = super.getTransform();
			if (nodeMatrix != null) {
				layoutTransform = new Matrix(nodeMatrix);
			} else {
				layoutTransform = new Matrix();
			}
			
			// Applied after the node's own matrix; for example, an attribute translate of (5, 0)
			// with layout(10, 20) gives a total translation of (15, 20).
			layoutTransform.postTranslate(layoutX, layoutY);
			flags &= ~FLAG_TRANSFORM_DIRTY;
		}
		
		return layoutTransform;
	}
	
	@Override
	public RectF getBounds() {
		if ((flags & FLAG_BOUNDS_DIRTY) != 0) {
			final RectF bounds = new RectF();
			// The box starts at the local origin and has the last measured size.
			bounds.set(0, 0, desiredWidth, desiredHeight);
			this.bounds = bounds;
			flags &= ~FLAG_BOUNDS_DIRTY;
		}
		
		return bounds;
	}

	@Override
	public float getDesiredHeight() {
		return desiredHeight;
	}

	@Override
	public float getDesiredWidth() {
		return desiredWidth;
	}

	@Override
	public Path getOutline() {
		if ((flags & FLAG_OUTLINE_DIRTY) != 0) {
			RectF self = getBounds();
			if (self != null) {
				if (outline == null) {
					outline = new Path();
				} else {
					outline.rewind();
				}
				outline.addRect(self.left, self.top, self.right, self.bottom, Path.Direction.CW);
			} else {
				outline = null;
			}
			
			flags &= ~FLAG_OUTLINE_DIRTY;
		}
		
		return outline;
	}

	@Override
	public void layout(float x, float y) {
		layoutX = x;
		layoutY = y;
		markTransformDirty();
	}

	@Override
	public void measure() {
		final InkPaint textPaint=this.getPaint();
		final HandwritingTextNode data = (HandwritingTextNode) getData();
		final String str = data.getCharNode().getText();
		// Null text measures as a 0 by 0 box.
		if(str!=null){
			desiredWidth=textPaint.measureText(str);
			desiredHeight=textPaint.getTextHeight();
		}else{
			desiredHeight=0;
			desiredWidth=0;
		}
	}

	@Override
	public void prepareDraw() {
		final float oldWidth = desiredWidth;
		final float oldHeight = desiredHeight;
		measure();
		needsMeasure = false;
		// Bounds and outline are rebuilt only when the measured size differs from the previous
		// one.
		if (oldWidth != desiredWidth || oldHeight != desiredHeight) {
			flags |= FLAG_BOUNDS_DIRTY | FLAG_OUTLINE_DIRTY;
		}
	}

	@Override
	public void setData(GraphicsNode data) {
		super.setData(data);
		needsMeasure = true;
	}

	@Override
	protected void drawContent(Canvas canvas, InkPaint paint) {
		HandwritingTextNode data = (HandwritingTextNode) getData();
		String s = data.getCharNode().getText();
		if (s == null || s.isEmpty()) {
			return;
		}
		// Example: a text spacing bottom of 0.2 and a text height of 30 give 0.8 × 30 = 24, so the
		// baseline is drawn 24 below the box's top.
		float lineSpacingBottom = 1F - paint.getTextSpacingBottom();
		float textLineHeight = paint.getTextHeight();
		float bottomSpace=lineSpacingBottom*textLineHeight;
		// Reads the bounds field, which draw has already filled through getBounds before calling
		// drawContent.
		canvas.drawText(s, bounds.left, bounds.top+bottomSpace,  paint);
	}
}
