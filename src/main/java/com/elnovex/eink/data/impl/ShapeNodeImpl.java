/*
 * Shape leaf node that keeps stroke data, an outline path and an ISF byte array in plain fields.
 * Its setters fire no events and do no online checks. getPoints reads through to the strokes, and
 * clone deep-copies the strokes through the Strokes copy constructor.
 */
package com.elnovex.eink.data.impl;

import android.graphics.Path;

import com.elnovex.eink.data.ShapeNode;
import com.elnovex.epen.Strokes;

public class ShapeNodeImpl extends GraphicsNodeImpl implements ShapeNode {
	protected Strokes strokes;
	private Path outline;
	private byte[] isf;

	public ShapeNodeImpl() {
	}

	/** {@inheritDoc} */
	@Override
	public byte[] getIsf() {
		return isf;
	}

	/** {@inheritDoc} */
	@Override
	public Path getOutline() {
		return outline;
	}

	/** {@inheritDoc} */
	@Override
	public float[] getPoints() {
		// With no strokes set, this returns null instead of an empty array.
		return strokes != null ? strokes.getPoints() : null;
	}

	/** {@inheritDoc} */
	@Override
	public Strokes getStrokeData() {
		return strokes;
	}

	/** {@inheritDoc} */
	@Override
	public void setIsf(byte[] isf) {
		this.isf = isf;
	}

	/** {@inheritDoc} */
	@Override
	public void setOutline(Path outline) {
		this.outline = outline;
	}

	/** {@inheritDoc} */
	@Override
	public void setStrokeData(Strokes strokes) {
		// Assigning the same instance again returns early, leaving the field as it was.
		if (strokes == this.strokes) return;
		this.strokes = strokes;
	}

	/** {@inheritDoc} */
	@Override
	public ShapeNodeImpl clone() {
		ShapeNodeImpl clone = (ShapeNodeImpl) super.clone();
		// Only the strokes are rebuilt. The outline is the same Path object, and the isf array
		// reference is shared through the shallow copy.
		clone.setStrokeData(new Strokes(this.strokes));
		clone.setOutline(this.outline);
		return clone;
	}

}
